/*
 * Creates trace points bound to this tracer, and prints their output to standard output as
 * "SimpleName:text" only when that simple name is listed.
 */
package com.a.tracing;

import javax.inject.Singleton;

@Singleton
public class FilteringTracer extends NameFilter {
  public TracePoint createPoint(Class<?> clazz) {
    return new TracePoint().bind(this, clazz);
  }
  
  @Override
  public void output(Loggable point, String output) {
    String name = ((TracePoint)point).getSimpleName();
    if (isNameListed(name)) {
      System.out.println(name + ":" + output);
    }
  }
  
  @Override
  public Loggable pointFor(Class c) {
    return createPoint(c);
  }
}
