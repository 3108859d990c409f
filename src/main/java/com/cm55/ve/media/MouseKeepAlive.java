/*
 * Keeps the system from idling during playback by moving the mouse pointer to where it already is
 * every 30 seconds, on a background thread. The moves happen only while enabled and while the
 * persisted blocking setting is true. The attached controller's Playing and Stopped events switch
 * enabled. SettingsManager reads and writes the setting through SettingsStore and creates bound
 * instances. stop interrupts and joins the thread.
 */
package com.cm55.ve.media;

import com.cm55.miniSerial.Serialized;
import com.cm55.ve.settings.SettingSerializer;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;

/**
 * 動画の再生中に、スクリーンセーバーとスリープにならないよう、30秒ごとにマウスカーソルを現在位置へ動かす。
 * 再生の一時停止・停止・終了で無効になる。
 */
public class MouseKeepAlive {

  private static final boolean DEBUG = false;
  
  private final Thread keepAliveThread;
  
  @Inject private SettingsManager settings;
  
  /** このクラスの動作に関する設定
   */
  @Serialized(key = -7270423042870085809L)
  public static class Settings {  
    /**
     * trueのとき、再生中にマウスカーソルを動かす。基本はtrue。
     */
    public boolean blocking = true;

  }
  
  /** 設定値のマネージャ */
  @Singleton public static class SettingsManager {
    @Inject private SettingsStore store;

    private Settings settings;
    
    public boolean isBlocking() {
      return loadSettings().blocking;
    }
    
    public void setBlocking(boolean value) {
      Settings s = loadSettings();
      // Saves only when the value actually changes.
      if (s.blocking == value) return;
      s.blocking = value;
      saveSettings(s);
    }
    
    private synchronized Settings loadSettings() {
      return store.get();
    }
    
    private synchronized void saveSettings(Settings s) {
      store.put(s);
    }
    
    @Inject private Provider<MouseKeepAlive> provider;
    
    /** コントローラとバインドするインスタンスを作成 */
    public MouseKeepAlive attachController(MediaController mc) {
      MouseKeepAlive keepAlive = provider.get();
      keepAlive.bindController(mc);
      return keepAlive;
    }
  }
  
  @Singleton public static class SettingsStore extends SettingSerializer<Settings> {
    public SettingsStore() {
      super(Settings.class);
    }
  }
  
  /**
   * volatile, because event listeners write it and the keep-alive thread reads it.
   */
  private volatile boolean enabled= false;
  
  public MouseKeepAlive() {

    Robot r;
    try {
      r = new Robot();
    } catch(Exception ex) {
      // Robot creation can fail, for example in a headless environment. No thread runs then, and
      // setEnabled ignores every call.
      keepAliveThread = null;  // 常に無効になる
      return;
    }
    final Robot robot=r;
    
    keepAliveThread = new Thread() {
      @Override
      public void run() {
        while (true) {
          if (isInterrupted()) return;
          try {
            // An interrupt from stop ends the thread, whether it lands here or at the loop check.
            Thread.sleep(1000 * 30);
          } catch (InterruptedException ex) {
            return;
          }
          // Both conditions are read at each 30-second wake-up, so a setting change takes effect
          // at the next one.
          if (shouldMove()) {
            // 動かす
            Point p = MouseInfo.getPointerInfo().getLocation();
            robot.mouseMove(p.x, p.y);
          }
        }
      }
    };
    keepAliveThread.start();
  }
  
  private boolean shouldMove() {
    return settings.isBlocking() && enabled;
  }
  
  private void bindController(MediaController mc) {
    mc.onPlaying(e->setEnabled(true));
    mc.onStopped(e->setEnabled(false));
  }
  
  public void setEnabled(boolean enable) {
    if (enabled == enable) return;
    if (keepAliveThread == null) return;
    enabled = enable;
  }
  
  public boolean isEnabled() {return enabled;}

  public void stop() {
    setEnabled(false);
    if (keepAliveThread != null) keepAliveThread.interrupt();
    try {
      if (keepAliveThread != null) keepAliveThread.join();
    } catch (InterruptedException e1) {
    }
  }
}
