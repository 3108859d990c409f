/*
 * Builds the media screen sized to the primary screen's visible bounds, lets a file dropped on it
 * be loaded into the player, and starts the playback session whose controller becomes
 * environ.mediaControl. close stops that session.
 */
package com.cm55.ve.main;

import com.cm55.fx.FxFileDropper;
import com.cm55.ve.media.MediaScreen;
import com.cm55.ve.media.MediaSession;
import com.cm55.ve.playback.Environment;
import com.google.inject.Inject;

import java.io.File;

import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;

/**
 * アプリケーションのメイン画面。
 */
public class MainScreen {

  @Inject
  private MediaScreen.Factory mediaFactory;
  @Inject
  private MediaSession.SessionFactory sessionFactory;
 
  private MediaSession session;
  
  MediaScreen mediaScreen;
  
  public void init(Environment environ) {
    // メイン領域
    Rectangle2D vb = Screen.getPrimary().getVisualBounds();
    // The width and height are cast to int, dropping fractions: 1919.5 becomes 1919.
    this.mediaScreen = mediaFactory.create(environ, (int)vb.getWidth(), (int)vb.getHeight());
    

    new FxFileDropper(mediaScreen) {
      @Override
      public void dropped(File file) {
        
        // A drop while the app is busy is ignored; ensureIdle returning false ends the handler
        // before anything loads.
        if (!environ.busyModel.ensureIdle()) return;
        
        environ.mediaControl.load(file);
        // The title shows only the file name, not its full path.
        environ.titleProperty.set(file.getName());
      }
    };
    
    // プレイヤー
    this.session = sessionFactory.create(environ, mediaScreen);
    // The drop handler reads environ.mediaControl when a drop happens, not when the handler is
    // built, so setting it here after creating the dropper still reaches it.
    environ.mediaControl = session.getController();

  }

  /**
   * init must have run, or session is null.
   */
  public void close() {
    this.session.stop();
  }
}
