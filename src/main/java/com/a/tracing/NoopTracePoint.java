/*
 * A trace point that does nothing: binding leaves it unbound, both names read null, and suppliers
 * are never called.
 */
package com.a.tracing;

import java.util.function.Supplier;

public class NoopTracePoint extends TracePoint {
  @Override
  public TracePoint bind(Tracer tracer, Class<?> clazz) {
    return this;
  }
  
  @Override
  public String getClassName() { 
    return null;
  }
  
  @Override
  public String getSimpleName() {
    return null;
  }

  @Override
  public void write(Supplier<String> function) {}
}
