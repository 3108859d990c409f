/*
 * Builds the precise-position area: a position slider in a titled border at the centre and the
 * range buttons on the right, with the slider bound to the buttons so that choosing a range
 * resizes the slider.
 */
package com.cm55.ve.playback;

import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxBox;
import com.cm55.fx.FxTitledBorder;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.scene.layout.Region;

/**
 * ＋精密位置調整パネル
 */
public class PositionPanel {
  
  private FxBorderPane.Hor layout;
  
  private PositionSlider slider;
  private RangeButtons rangeButtons;
  
  @Singleton
  public static class PositionPanelFactory {
    @Inject private Provider<PositionPanel> provider;
    /**
     * build needs the Environment, so a usable panel comes from this factory, which runs build
     * once injection has filled sliderFactory and rangeButtonsFactory.
     */
    public PositionPanel create(Environment environ) {
      PositionPanel panel = provider.get();
      panel.build(environ);
      return panel;
    }
  }
  
  private void build(Environment environ) {
    slider = sliderFactory.create(environ);
    FxTitledBorder titledPane = new FxTitledBorder("precise position", slider);
    rangeButtons = rangeButtonsFactory.create(environ);
    slider.bindRangeButtons(rangeButtons);
    layout = new FxBorderPane.Hor();
    layout.setRight(new FxTitledBorder("precise range", rangeButtons));
    FxBox.Ver sliders = new FxBox.Ver();
    sliders.addAll(titledPane);
    layout.setCenter(sliders);
  }
  
  @Inject private PositionSlider.SliderFactory sliderFactory;
  @Inject private RangeButtons.RangeButtonsFactory rangeButtonsFactory;
  
  public Region node() {return layout.node();}
  
}
