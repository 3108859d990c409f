package com.cm55.ui;

import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;

/**
 * Editable Integer spinner. configure must run before setValue or getValue, since valueFactory
 * starts null.
 */
public class IntSpinnerBuilder implements Focusable {

  private Spinner<Integer> spinner;
  private SpinnerValueFactory<Integer> valueFactory;
  private Callback<Integer> callback;
  private boolean updating;
  private boolean focusAllowed = FocusPolicy.defaultAllowed();

  public IntSpinnerBuilder() {
    spinner = new Spinner<>() {
      @Override
      public void requestFocus() {
        if (focusAllowed) {
          super.requestFocus();
        }
      }
    };
    spinner.setEditable(true);
    spinner.valueProperty().addListener((observable, oldValue, newValue)->{
      // Changes made in code through setValue do not reach the callback.
      if (callback != null && !updating) callback.callback(newValue);
    });
  }

  public IntSpinnerBuilder(int min, int max, int value) {
    this();
    configure(min, max, value);
  }

  public IntSpinnerBuilder(int min, int max, int value, Callback<Integer> callback) {
    this(min, max, value);
    setCallback(callback);
  }

  public IntSpinnerBuilder setFocusAllowed(boolean allowed) {
    this.focusAllowed = allowed; return this;}

  public IntSpinnerBuilder configure(int min, int max, int value) {
    // The factory starts at min; the value set next is clamped into [min, max].
    valueFactory = new SpinnerValueFactory.IntegerSpinnerValueFactory(min, max);
    spinner.setValueFactory(valueFactory);
    // The callback is not guarded here, so configure will fire it if a callback is already set.
    valueFactory.setValue(value);
    valueFactory.getValue();
    return this;
  }

  public IntSpinnerBuilder setValue(int value) {
    updating = true;
    try {
      valueFactory.setValue(value);
    } finally {
      updating = false;
    }
    return this;
  }

  public IntSpinnerBuilder setCallback(Callback<Integer> callback) {
    this.callback = callback;
    return this;
  }

  public int getValue() {
    return valueFactory.getValue().intValue();
  }

  public Spinner<Integer> getSpinner() { return spinner; }

  @Override
  public Object applyFocusAllowed(boolean allowed) {
    return setFocusAllowed(allowed);
  }

}
