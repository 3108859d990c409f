package com.cm55.ui;

/**
 * A single-method handler that is passed the event it handles.
 */
public interface Callback<T> {
  void callback(T event);
}
