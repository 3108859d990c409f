/*
 * A timeline panel for the player that is built by an injection-aware factory. The factory obtains
 * an instance with its fields injected, then calls initialize with the environment. initialize
 * hands the base class a screen-view timeline created for the same environment and then attaches
 * the drag handler. The panel is not ready until initialize has run, which is why callers go
 * through create.
 */
package com.cm55.ve.player.view;

import com.cm55.ve.playback.Environment;
import com.cm55.ve.timeline2.TimelinePanel;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

/**
 * メディアパネル
 */
public class MediaPanel extends TimelinePanel {

  //////////////////////////////////////////////////////////////////////
  //                                                                  //
  // ファクトリ                                                       //
  //                                                                  //
  //////////////////////////////////////////////////////////////////////

  @Inject
  private PlayerViewFactory panelFactory;

  @Singleton
  public static class MediaPanelFactory {
    @Inject private Provider<MediaPanel> provider;
    public MediaPanel create(Environment environ) {
      var impl = provider.get();
      impl.initialize(environ);
      return impl;
    }

  }

  //////////////////////////////////////////////////////////////////////
  //                                                                  //
  // インスタンス                                                     //
  //                                                                  //
  //////////////////////////////////////////////////////////////////////

  /** ドラッグハンドラ */
  @Inject
  private ScreenDragger dragHandler;

  public MediaPanel() {
  }


  /**
   * 初期化
   */
  public void initialize(Environment environ) {
    // The panel is initialized with a new screen view timeline, whose metrics are the environment's
    // timeline metrics.
    super.initialize(environ, panelFactory.create(environ));
    // Attached after super.initialize so the drag handler works on a panel whose timeline is
    // already set.
    dragHandler.attach(this, environ);
  }

}
