/*
 * Singleton factory that creates the player's screen timeline by delegating to the ScreenView
 * factory with the given environment.
 */
package com.cm55.ve.player.view;

import com.cm55.ve.playback.Environment;
import com.cm55.ve.timeline2.Timeline;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public  class PlayerViewFactory {

  @Inject private ScreenView.ScreenViewFactory panelFactory;

  public Timeline create(Environment environ) { return panelFactory.create(environ); }

}
