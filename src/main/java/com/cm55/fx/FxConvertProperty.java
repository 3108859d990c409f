/*
 * An ObservableValue that stores a value of type S and exposes a value of type T through the
 * subclass's getValue. Listeners are kept in a JavaFX ExpressionHelper. store writes the value and
 * then notifies them. When the property is built with an Accessor, its own get and set throw, so
 * the value can only be read and written through that accessor.
 */
package com.cm55.fx;

import com.sun.javafx.binding.ExpressionHelper;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Property を直接操作したい場合に使用する。
 */
public abstract class FxConvertProperty<S, T> implements ObservableValue<T>{

  public static class Accessor<S> {
    /**
     * Filled in by the constructor that takes this accessor.
     */
    private FxConvertProperty<S, ?> owner;

    public S get() {
      return owner.getStored();
    }

    public void set(S value) {
      owner.store(value);
    }
  }

  private Accessor<S> accessor;

  protected S value;


  public FxConvertProperty() {}
  public FxConvertProperty(Accessor<S> accessor) {
    this.accessor = accessor;
    // Links the accessor back to this property. Passing the same accessor to a second property
    // moves it to that one.
    accessor.owner = this;
  }


  public S get() {
    // Once an accessor is linked, direct access through get and set is refused.
    if (accessor != null) throw new IllegalStateException();
    return getStored();
  }

  public void set(S value) {
    if (accessor != null) throw new IllegalStateException();
    store(value);
  }

  protected S getStored() {
    return value;
  }

  protected void store(S value) {
    this.value = value;
    // Listeners are notified after the value is written, so a listener that reads the value sees
    // the new one.
    fireChange();
  }

  /**
   * Stays null while there are no listeners. Each add or remove call returns the helper to keep
   * from then on.
   */
  private ExpressionHelper<T> helper = null;

  @Override
  public void addListener(ChangeListener<? super T> listener) {
    helper = ExpressionHelper.addListener(helper, this, listener);
  }

  @Override
  public void removeListener(ChangeListener<? super T> listener) {
    helper = ExpressionHelper.removeListener(helper, listener);
  }

  @Override
  public void addListener(InvalidationListener listener) {
    helper = ExpressionHelper.addListener(helper, this, listener);
  }

  @Override
  public void removeListener(InvalidationListener listener) {
    helper = ExpressionHelper.removeListener(helper, listener);
  }

  protected void fireChange() {
    ExpressionHelper.fireValueChangedEvent(helper);
  }

  @Override public abstract T getValue(); // can't handle accessor, must override

}
