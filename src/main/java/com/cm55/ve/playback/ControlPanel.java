/*
 * Builds a control panel showing a titled seek slider in the center and a titled time label on the
 * right, both wired to the same Environment. ControlPanelFactory takes a new instance from a Guice
 * Provider, which injects the sub-factories and messages, and only then calls build. As a result,
 * build never runs on an uninjected instance.
 */
package com.cm55.ve.playback;

import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxTitledBorder;
import com.cm55.ve.i18n.Messages;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * Controlパネル
 * 
 */
public class ControlPanel {

  private FxBorderPane.Hor layout;
  private SeekSlider seekSlider;
  private TimeLabel timeLabel;

  @Inject private SeekSlider.SeekSliderFactory seekSliderFactory;
  @Inject private TimeLabel.TimeLabelFactory timeLabelFactory;
  @Inject private Messages messages;
  
  @Singleton
  public static class ControlPanelFactory {
    @Inject private Provider<ControlPanel> provider;
    
    public ControlPanel create(Environment environ) {
      ControlPanel cp = provider.get();
      cp.build(environ);
      return cp;
    }
  }
  
  private void build(Environment environ) {
    seekSlider = seekSliderFactory.create(environ);
    FxTitledBorder titledPane = new FxTitledBorder(messages.get(Messages.PLAYBACK_POSITION), seekSlider);
    
    timeLabel = timeLabelFactory.create(environ);
    layout = new FxBorderPane.Hor();
    // The right-side title is a literal string rather than a message lookup.
    layout.setRight(new FxTitledBorder("position", timeLabel));
    
    VBox sliders = new VBox();
    sliders.getChildren().addAll(titledPane.node());
    
    layout.setCenter(FxNode.wrap(sliders));
  }

  public Region getRegion() {
    return layout.node();
  }
}
