/*
 * Builds a vertical panel with the volume slider and speed panel in one row and a play/pause
 * button below it, which toggles pause on the window's MediaController.
 */
package com.cm55.ve.playback;

import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxBox;
import com.cm55.fx.FxButton;
import com.cm55.fx.FxNode;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.media.MediaController;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.scene.Node;

public class PlayerPanel implements FxNode {
	
	private FxBox.Ver layout;

  @Inject private Provider<VolumeSlider> volumeSliderProvider;
	@Inject private SpeedPanel.SpeedPanelFactory speedPanelFactory;
	@Inject private Messages messages;
	
	@Singleton
	public static class PlayerPanelFactory {
	  @Inject private Provider<PlayerPanel> provider;
	  
	  public PlayerPanel create(Environment environ) {
	    PlayerPanel panel = provider.get();
	    panel.build(environ);
	    return panel;
	  }
	}
	
	private void build(Environment environ) {
		// mediaControl is read once here, so it must be set on the environment before create is
		// called.
		MediaController mc = environ.mediaControl;
		
    FxButton playPauseButton = new FxButton(messages.get(Messages.PLAY_PAUSE), (clicked) -> {mc.togglePause();});
    // A large max width lets the button stretch to the box width instead of keeping its preferred
    // size.
    playPauseButton.setMaxWidth(2000);
    
		VolumeSlider volumeSlider = volumeSliderProvider.get();
		volumeSlider.init(environ);
		
		layout = new FxBox.Ver(
		    new FxBorderPane.Hor(
		    null,
		    volumeSlider,
		    speedPanelFactory.create(environ)
		    ),
		    playPauseButton
			);
		
	}

  public Node getPanel() {
    return layout.node();
  }

  @Override
  public Node node() {
    return layout.node();
  }
	
}
