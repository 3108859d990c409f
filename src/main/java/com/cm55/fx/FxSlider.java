package com.cm55.fx;

import java.util.function.Consumer;

import javafx.geometry.Orientation;
import javafx.scene.control.Slider;

/**
 * Wraps a Slider. The callback gets each position the user moves it to; {@link #setValue(double)}
 * does not reach it.
 */
public class FxSlider implements FxNode {

  private final Slider slider;
  private final boolean focusAllowed = FocusControlPolicy.isDefaultFocusable();
  private Consumer<Double> onPositionChanged;
  /**
   * True while setValue runs, so the listener skips the changes the program makes.
   */
  private boolean updating;

  /** horizontal: true for a horizontal slider, false for a vertical one. */
  public FxSlider(boolean horizontal, double min, double max) {
    // The slider starts at min.
    slider = new Slider(min, max, min) {
      @Override
      public void requestFocus() {
        if (focusAllowed) super.requestFocus();
      }
    };
    slider.setOrientation(horizontal ? Orientation.HORIZONTAL : Orientation.VERTICAL);
    slider.valueProperty().addListener((observable, oldValue, newValue) -> {
      if (updating || onPositionChanged == null) return;
      onPositionChanged.accept(newValue.doubleValue());
    });
  }

  public FxSlider setOnPositionChanged(Consumer<Double> onPositionChanged) {
    this.onPositionChanged = onPositionChanged;
    return this;
  }

  public void setValue(double value) {
    updating = true;
    // finally clears the flag even when setValue throws, so later moves by the user still reach
    // the callback.
    try {
      slider.setValue(value);
    } finally {
      updating = false;
    }
  }

  public void setWidth(double width) {
    slider.setPrefWidth(width);
  }

  @Override
  public Slider node() {
    return slider;
  }
}
