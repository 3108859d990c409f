/*
 * An editable Spinner of doubles. configure installs a new DoubleSpinnerValueFactory with the
 * given range, step and starting value. setValue and getValue go through that factory, so
 * configure, or the four-argument constructor, must come first. The listener sits on the spinner's
 * own value property, so it keeps working when configure replaces the factory. Changes made by
 * setValue and configure reach the callback as well.
 */
package com.cm55.fx;

import java.util.function.Consumer;

import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;

public class FxDoubleSpinner implements FxNode {

  private Spinner<Double> spinner;
  private SpinnerValueFactory.DoubleSpinnerValueFactory valueFactory;
  private Consumer<Double> callback;

  private boolean focusAllowed = FocusControlPolicy.isDefaultFocusable();

  public FxDoubleSpinner() {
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
      if (callback != null) callback.accept(newValue);
    });
  }

  public FxDoubleSpinner(double min, double max, double step, double value) {
    this();
    configure(min, max, step, value);
  }

  public FxDoubleSpinner(double min, double max, double step, double value, Consumer<Double> callback) {
    this(min, max, step, value);
    setCallback(callback);
  }

  public FxDoubleSpinner setFocusAllowed(boolean allowed) {
    this.focusAllowed = allowed; return this;}

  public FxDoubleSpinner configure(double min, double max, double step, double value) {
    valueFactory = new SpinnerValueFactory.DoubleSpinnerValueFactory(min, max, value);
    valueFactory.setAmountToStepBy(step);
    spinner.setValueFactory(valueFactory);
    valueFactory.setValue(value);
    return this;
  }

  public FxDoubleSpinner setValue(double value) {
    valueFactory.setValue(value);
    return this;
  }

  public FxDoubleSpinner setCallback(Consumer<Double> callback) {
    this.callback = callback;
    return this;
  }

  public double getValue() {
    // Unboxes the factory's current value.
    return valueFactory.getValue().doubleValue();
  }

  @Override
  public Spinner<Double> node() { return spinner; }

}
