/*
 * Wraps a JavaFX CheckBox that can be linked both ways to one SimpleBooleanProperty. A user click
 * sets the bound property first and then calls the callback. A change to the property comes back
 * through listener into setSelected. setSelected raises the updating flag, so the action handler
 * ignores the change. Focus requests are refused while focusAllowed is false; it starts from
 * FocusControlPolicy.
 */
package com.cm55.fx;

import java.util.function.Consumer;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;

public class FxCheckBox implements FxNode {

  private CheckBox checkBox;

  private Consumer<Boolean> callback;
  private boolean focusAllowed = FocusControlPolicy.isDefaultFocusable();
  /**
   * At most one property is bound at a time; bind replaces it.
   */
  private SimpleBooleanProperty boundProperty;
  private boolean updating;

  public FxCheckBox() {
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
        // Changes made by setSelected do not come back as user actions.
        if (updating) return;
        boolean value = checkBox.isSelected();
        // The property is set before the callback. Its listener then finds the box already matches
        // and returns at once.
        if (boundProperty != null) boundProperty.set(value);
        if (callback != null) callback.accept(value);
      }
    });
  }

  public FxCheckBox(String text) {
    this();
    setText(text);
  }

  public FxCheckBox(String text, Consumer<Boolean> callback) {
    this(text);
    setCallback(callback);
  }

  public FxCheckBox setSelected(boolean value) {
    // Returns at once when the value is already the same, so the flag is not touched.
    if (checkBox.isSelected() == value) return this;
    updating = true;
    try {
      checkBox.setSelected(value);
    } finally {
      // Cleared in finally so the flag cannot stay raised if setSelected throws.
      updating = false;
    }
    return this;
  }

  public  boolean isSelected() {
    return checkBox.isSelected();
  }

  public FxCheckBox bind(SimpleBooleanProperty property) {
    if (boundProperty != null) {
      // Unhooks the old property so it no longer drives this box.
      boundProperty.removeListener(listener);
    }

    boundProperty=property;
    // Passing null only unbinds.
    if (boundProperty==null) return this;

    boundProperty.addListener(listener);
    // On bind, the box takes the property's value and not the other way round, and the callback is
    // not called.
    if (boundProperty.get() != checkBox.isSelected()) {
      checkBox.setSelected(boundProperty.get());
    }
    return this;
  }

  public FxCheckBox setEnabled(boolean enabled) {
    checkBox.setDisable(!enabled);
    return this;
  }
  
  public FxCheckBox setFocusAllowed(boolean allowed) {
    this.focusAllowed = allowed;
    return this;
  }

  public FxCheckBox setText(String text) {
    checkBox.setText(text);
    return this;
  }

  public FxCheckBox setCallback(Consumer<Boolean> callback) {
    this.callback = callback;
    return this;
  }

  @Override
  public CheckBox node() {
    return checkBox;
  }

  /**
   * Built before the constructor body runs, so it already exists whenever bind adds it.
   */
  private ChangeListener<Boolean> listener = new ChangeListener<Boolean>() {
    @Override
    public void changed(ObservableValue<? extends Boolean> observable,
      Boolean oldValue, Boolean newValue) {
      // Stops when the box already shows the new value, as happens when the change came from this
      // box's own click.
      if (FxCheckBox.this.isSelected() == newValue) return;
      FxCheckBox.this.setSelected(newValue);
    }
  };

}
