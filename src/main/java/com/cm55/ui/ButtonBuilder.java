package com.cm55.ui;

import javafx.scene.control.Button;
import javafx.scene.paint.Color;

/**
 * Wraps a Button so that focus requests are ignored while focus is not allowed, and so that clicks
 * go to a callback that can be replaced.
 */
public class ButtonBuilder implements Focusable {

  private Button button;

  private Callback<ButtonBuilder> action;
  private boolean focusAllowed = FocusPolicy.defaultAllowed();

  public ButtonBuilder(String label) {
    button = new Button(label) {
      @Override
      public void requestFocus() {
        // Focus requests are dropped quietly, not deferred, while focus is disallowed.
        if (focusAllowed) {
          super.requestFocus();
        }
      }
    };
    button.setOnAction(event -> {
      // A click with no action set does nothing.
      if (action != null) {
        action.callback(this);
      }
    });
  }

  public ButtonBuilder(String label, Callback<ButtonBuilder> action) {
    this(label);
    setAction(action);
  }

  public ButtonBuilder setPrefWidth(double width) {
    button.setPrefWidth(width);
    return this;
  }

  public ButtonBuilder setFocusAllowed(boolean allowed) {
    focusAllowed = allowed;
    return this;
  }

  public ButtonBuilder setTextColor(Color color) {
    button.setTextFill(color);
    return this;
  }

  public ButtonBuilder setText(String text) {
    button.setText(text);
    return this;
  }

  public ButtonBuilder setAction(Callback<ButtonBuilder> action) {
    this.action = action;
    return this;
  }

  public ButtonBuilder setEnabled(boolean enabled) {
    button.setDisable(!enabled);
    return this;
  }

  public ButtonBuilder setVisible(boolean visible) {
    button.setVisible(visible);
    return this;
  }

  public ButtonBuilder setMaxWidth(double w) {
    button.setMaxWidth(w);
    return this;
  }

  public Button getButton() {
    return button;
  }

  public ButtonBuilder setBaseColor(Color color) {
    // Color.toString gives "0x" followed by RGBA hex, so the first two characters are cut off to
    // make a CSS "#RRGGBBAA" value.
    String s = color.toString();
    styler.set("-fx-base", "#"+s.substring(2));
    return this;
  }
  @Override
  public Object applyFocusAllowed(boolean allowed) {
    return setFocusAllowed(allowed);
  }
  public ButtonBuilder resetBaseColor() {
    styler.remove("-fx-base");
    return this;
  }
  /**
   * Every change to a style key goes through this setter, which replaces the whole inline style of
   * the button.
   */
  private StyleSetter styler = new StyleSetter() {
    @Override
    protected void apply(String set) {
      button.setStyle(set);
    }
  };
}
