package com.cm55.fx;

import java.util.function.Consumer;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.ToggleButton;

/**
 * Wraps a ToggleButton and can keep it in step with a boolean property in both directions. The
 * callback gets the new state when the user presses the button.
 */
public class FxToggleButton implements FxNode {

  private final ToggleButton button;
  /**
   * Fixed per instance with no setter, and unlike the text wrappers, being pressed does not lift
   * the check.
   */
  private final boolean focusAllowed = FocusControlPolicy.isDefaultFocusable();
  private Consumer<Boolean> callback;
  private SimpleBooleanProperty boundProperty;

  /** This check stops the property and the button from updating each other in a loop. */
  private final ChangeListener<Boolean> listener = (observable, oldValue, newValue) -> follow(newValue);

  private void follow(boolean value) {
    if (button.isSelected() != value) button.setSelected(value);
  }

  public FxToggleButton(String text) {
    button = new ToggleButton(text) {
      @Override
      public void requestFocus() {
        if (focusAllowed) super.requestFocus();
      }
    };
    // onAction comes from the user only; setSelected does not fire it.
    button.setOnAction(e -> {
      boolean value = button.isSelected();
      // The property is set before the callback runs, so the callback sees it updated; the
      // property's listener then finds the button already in that state.
      if (boundProperty != null) boundProperty.set(value);
      if (callback != null) callback.accept(value);
    });
  }

  public FxToggleButton(String text, Consumer<Boolean> callback) {
    this(text);
    this.callback = callback;
  }

  /**
   * Only one property is bound at a time, and the previous one is released first. On binding, the
   * button takes the value of the property, not the other way round.
   */
  public FxToggleButton bind(SimpleBooleanProperty property) {
    // The old listener goes first, so a property dropped here no longer moves the button; null
    // only unbinds and leaves the state as it is.
    if (boundProperty != null) boundProperty.removeListener(listener);
    boundProperty = property;
    if (boundProperty == null) return this;
    boundProperty.addListener(listener);
    // Per the onAction note, this setSelected does not run the callback.
    button.setSelected(boundProperty.get());
    return this;
  }

  public FxToggleButton setEnabled(boolean enabled) {
    button.setDisable(!enabled);
    return this;
  }

  public boolean isSelected() {
    return button.isSelected();
  }

  @Override
  public ToggleButton node() {
    return button;
  }
}
