/*
 * Creates trace points for classes and receives the text they write.
 */
package com.a.tracing;

public interface Tracer {
  
  Loggable pointFor(Class<?> clazz) ;
  
  void output(Loggable point, String output);
}
