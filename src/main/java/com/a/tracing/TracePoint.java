/*
 * A trace point tied to one tracer and class; write always evaluates the supplier, then hands the
 * text to the tracer, which decides whether to print it.
 */
package com.a.tracing;

import java.util.function.Supplier;

public class TracePoint implements Loggable {
  
  private Tracer tracer;
  private String className;
  private String simpleName;

  public TracePoint bind(Tracer tracer, Class<?> clazz) {
    // bind must run once, before write; otherwise the tracer is null when write is called.
    assert (this.tracer == null && className == null);
    this.tracer = tracer;
    className = clazz.getName();
    
    // For example, "com.x.Outer$Inner" gives "Outer$Inner", and a name with no dot is kept whole.
    int dotIndex = className.lastIndexOf('.');
    if (dotIndex >= 0) simpleName = className.substring(dotIndex + 1);
    else simpleName = className;
    
    return this;
  }

  public String getClassName() {
    return className;
  }
  
  public String getSimpleName() {
    return simpleName;
  }
    
  @Override
  public void write(Supplier<String> function) {
    tracer.output(this, function.get());
  }
  
}
