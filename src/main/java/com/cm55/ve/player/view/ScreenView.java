/*
 * A timeline used for the screen, built by a singleton factory that gets an injected instance and
 * initialises it with the environment; it ignores view-span changes.
 */
package com.cm55.ve.player.view;

import com.cm55.ve.playback.Environment;
import com.cm55.ve.timeline2.Timeline;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

/**
 * 画面用のタイムライン
 */
public class ScreenView extends Timeline {

  @Singleton
  public static class ScreenViewFactory {
    @Inject private Provider<ScreenView> provider;
    public ScreenView create(Environment environ) {
      ScreenView impl = provider.get();
      impl.initialize(environ);
      return impl;
    }
  }


  @Override
  public void initialize(Environment environ) {
    super.initialize(environ);
  }

  /**
   * Deliberately empty: changes to the view span cause no action in this timeline.
   */
  @Override
  public void onViewSpanChanged() {
  }

}
