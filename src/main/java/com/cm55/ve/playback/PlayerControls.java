/*
 * Builds the titled playback-position panel from per-window parts made by injected factories. The
 * top row puts a precise position slider in the center with range buttons to its right. The bottom
 * row has the seek slider, with the time label and help button on its right separated by a margin.
 * After layout, the precise slider is bound to the range buttons, and left padding separates the
 * right-hand parts.
 */
package com.cm55.ve.playback;

import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxBox;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxTitledBorder;
import com.cm55.ve.i18n.Messages;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.Pane;

/**
 * Playerコントロールズ（位置スライダーと、範囲ボタン群）
 */
public class PlayerControls implements FxNode {
  
  @Inject private SeekSlider.SeekSliderFactory seekSliderFactory;
  @Inject private TimeLabel.TimeLabelFactory timeLabelFactory;
  @Inject private PositionSlider.SliderFactory precisePositionSliderFactory;
  @Inject private RangeButtons.RangeButtonsFactory rangeButtonsFactory;
  @Inject private Messages messages;
  @Inject private HelpButton helpButton;
  
  private FxTitledBorder border;
  
  /**
   * Gets a new instance from Guice, so injected fields are set before build runs.
   */
  @Singleton
  public static class PlayerControlsFactory {
    @Inject private Provider<PlayerControls> provider;
    
    public PlayerControls create(Environment environ) {
      PlayerControls cp = provider.get();
      cp.build(environ);
      return cp;
    }
  }
  
  private void build(Environment environ) {
    PositionSlider precisePositionSlider;
    RangeButtons rangeButtons;
    TimeLabel playPositionLabel;
    
    // Assignments inside the constructor arguments keep references to the parts that are needed
    // after the layout is built; the help slot comes from environ.title.
    border = new FxTitledBorder(
        messages.get(Messages.PLAYBACK_POSITION),
        new FxBox.Ver(
            new FxBorderPane.Hor(
                null,
                precisePositionSlider = precisePositionSliderFactory.create(environ),
                rangeButtons = rangeButtonsFactory.create(environ)
                ),
            new FxBorderPane.Hor(
                null, 
                seekSliderFactory.create(environ)
                , new FxBox.Hor(
                    playPositionLabel = timeLabelFactory.create(environ),
                    helpButton.withEnvironment(environ)
                    ).setSpacing(10)
                ).setRightMargin(new Insets(0, 0, 0, 20))
            )
        );
    precisePositionSlider.bindRangeButtons(rangeButtons);
    
    rangeButtons.getLayout().setPadding(new Insets(0, 0, 0, 20));
    playPositionLabel.getRegion().setPadding(new Insets(0, 0, 0, 20));
  }
  
  public Pane getPane() {
    return border.node();
  }

  @Override
  public Node node() {
    return getPane();
  }
  
}
