package com.cm55.ui;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;

/**
 * Wraps a CheckBox and can keep it in step with a boolean property in both directions.
 */
public class CheckBoxBuilder implements Focusable {

  private CheckBox checkBox;

  private Callback<Boolean> callback;
  private boolean focusAllowed = FocusPolicy.defaultAllowed();
  private SimpleBooleanProperty boundProperty;
  private boolean updating;

  public CheckBoxBuilder() {
    checkBox = new CheckBox() {
      @Override
      public void requestFocus() {
        if (focusAllowed) {
          super.requestFocus();
        }
      }
    };
    checkBox.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        // Changes made by setChecked do not come back as user actions.
        if (updating) return;
        boolean value = checkBox.isSelected();
        if (boundProperty != null) boundProperty.set(value);
        if (callback != null) callback.callback(value);
      }
    });
  }

  public CheckBoxBuilder(String text) {
    this();
    setText(text);
  }

  public CheckBoxBuilder(String text, Callback<Boolean> callback) {
    this(text);
    setCallback(callback);
  }

  public CheckBoxBuilder setChecked(boolean value) {
    // If the value is already the same, nothing is done, so the guard flag is not touched.
    if (checkBox.isSelected() == value) return this;
    updating = true;
    try {
      checkBox.setSelected(value);
    } finally {
      updating = false;
    }
    return this;
  }

  public  boolean isChecked() {
    return checkBox.isSelected();
  }

  /**
   * Only one property is bound at a time, and the previous listener is removed first. Passing null
   * just unbinds. On binding, the box takes the value of the property, not the other way round.
   */
  public CheckBoxBuilder bind(SimpleBooleanProperty property) {
    if (boundProperty != null) {
      boundProperty.removeListener(listener);
    }

    boundProperty=property;
    if (boundProperty==null) return this;

    boundProperty.addListener(listener);
    if (boundProperty.get() != checkBox.isSelected()) {
      // Setting the value here does not fire onAction, so neither the property nor the callback is
      // written back.
      checkBox.setSelected(boundProperty.get());
    }
    return this;
  }

  public CheckBoxBuilder setEnabled(boolean enabled) {
    checkBox.setDisable(!enabled);
    return this;
  }
  
  public CheckBoxBuilder setFocusAllowed(boolean allowed) {
    this.focusAllowed = allowed;
    return this;
  }

  public CheckBoxBuilder setText(String text) {
    checkBox.setText(text);
    return this;
  }

  public CheckBoxBuilder setCallback(Callback<Boolean> callback) {
    this.callback = callback;
    return this;
  }

  public CheckBox getCheckBox() {
    return checkBox;
  }

  private ChangeListener<Boolean> listener = new ChangeListener<Boolean>() {
    @Override
    public void changed(ObservableValue<? extends Boolean> observable,
      Boolean oldValue, Boolean newValue) {
      // This check stops the property and the box from updating each other in a loop.
      if (CheckBoxBuilder.this.isChecked() == newValue) return;
      CheckBoxBuilder.this.setChecked(newValue);
    }
  };

  @Override
  public Object applyFocusAllowed(boolean allowed) {
    return setFocusAllowed(allowed);
  }

}
