/*
 * A sink for trace text that is built lazily from a supplier.
 */
package com.a.tracing;

import java.util.function.Supplier;

public interface Loggable {
  
  public void write(Supplier<String> function);
}
