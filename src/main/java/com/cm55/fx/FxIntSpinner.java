/*
 * Wraps an editable integer Spinner whose range and value come from configure. Value changes are
 * reported to a callback, but changes made through setValue are not. A focus flag can make it
 * ignore focus requests.
 */
package com.cm55.fx;

import java.util.function.Consumer;

import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;

public class FxIntSpinner implements FxNode {

  private Spinner<Integer> spinner;
  private SpinnerValueFactory<Integer> valueFactory;
  private Consumer<Integer> callback;
  private boolean updating;
  private boolean focusAllowed = FocusControlPolicy.isDefaultFocusable();

  public FxIntSpinner() {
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
      // The updating flag is set only inside setValue, so values set through it never reach the
      // callback.
      if (callback != null && !updating) callback.accept(newValue);
    });
  }

  public FxIntSpinner(int min, int max, int value) {
    this();
    configure(min, max, value);
  }

  public FxIntSpinner(int min, int max, int value, Consumer<Integer> callback) {
    this(min, max, value);
    setValueChangedCallback(callback);
  }

  public FxIntSpinner setFocusable(boolean allowed) {
    this.focusAllowed = allowed; return this;}

  /**
   * Replaces the value factory on each call; getValue and setValue need it, so the no-argument
   * constructor must be followed by configure. Unlike setValue, this does not hold back the
   * callback.
   */
  public FxIntSpinner configure(int min, int max, int value) {
    valueFactory = new SpinnerValueFactory.IntegerSpinnerValueFactory(min, max);
    spinner.setValueFactory(valueFactory);
    valueFactory.setValue(value);
    return this;
  }

  public FxIntSpinner setValue(int value) {
    updating = true;
    try {
      valueFactory.setValue(value);
    } finally {
      updating = false;
    }
    return this;
  }

  public FxIntSpinner setValueChangedCallback(Consumer<Integer> callback) {
    this.callback = callback;
    return this;
  }

  public int getValue() {
    return valueFactory.getValue().intValue();
  }

  @Override
  public Spinner<Integer> node() { return spinner; }


}
