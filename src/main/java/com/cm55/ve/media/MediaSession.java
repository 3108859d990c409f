/*
 * Wires a playback session together. SessionFactory obtains a DefaultMediaSession from the
 * injector and calls setup. setup gives the controller its clock from the environment's tick
 * relay, creates the MediaPlayerHost that binds the controller to the player, and attaches a
 * MouseKeepAlive to the controller. stop ends the keep-alive thread and releases the video
 * surface.
 */
package com.cm55.ve.media;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxButton;
import com.cm55.ve.playback.Environment;
import com.google.inject.ImplementedBy;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import uk.co.caprica.vlcj.player.direct.DirectMediaPlayer;

@ImplementedBy(MediaSession.DefaultMediaSession.class)
public interface MediaSession {
  MediaController getController();
  void stop();
     
  @Singleton static class SessionFactory {
    @Inject
    private Provider<DefaultMediaSession> provider;
    
    public MediaSession create(Environment env, MediaScreen mediaScreen) {
      DefaultMediaSession m = provider.get();
      m.setup(env, mediaScreen);
      return m;
    }
  }
    
  static class DefaultMediaSession implements MediaSession {
    
    @Inject
    private MouseKeepAlive.SettingsManager keepAliveSettings;
  
    private MouseKeepAlive keepAlive;
  
    @Inject
    private MediaController controller;
    
    private MediaPlayerHost videoHost;
   
    private void setup(Environment env, MediaScreen screen) {
      
      // In development mode the hidden button is shown, and pressing it throws a RuntimeException
      // that wraps others.
      if (env.develMode) {
        // 開発用：押すと意図的に例外を発生させる
        FxButton devButton=env.devButton;
        devButton.setVisible(true);
        devButton.setAction(e->{
          try {
            try {
              throw new RuntimeException("exception on purpose");
            } catch (Exception ex) {
              throw new RuntimeException(ex);
            }
          } catch (Exception ex) {
            throw new RuntimeException(ex);
          }
        });
      }
      
      // mediaControlに対してカスタムの時間補正クロックを提供。環境で提供しているクロックを利用
      controller.initClock(env.tickRelay);
      
      videoHost = new MediaPlayerHost(screen, controller);
  
      // キープアライブを準備
      keepAlive = keepAliveSettings.attachController(controller);
    }
  
    @Override
    public MediaController getController() {
      return controller;
    }
  
    private void resetSubtitles() {
      DirectMediaPlayer mp = controller.getPlayer();
      // Shows the current subtitle track in an info alert, then turns subtitles off.
      FxAlerts.info(null, ""+mp.getSpu());
      mp.setSpu(-1);
    }
  
    @Override
    public void stop() {
      // The keep-alive stops first; its stop waits for the thread to end.
      keepAlive.stop();
      videoHost.releaseVideo();
    }
  
  }

}
