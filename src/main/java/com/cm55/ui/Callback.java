package com.cm55.ui;

/**
 * A single-method handler that is passed the object that invoked it.
 */
public interface Callback<T> {
  void callback(T invoker);
}
