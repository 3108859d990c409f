/*
 * Immutable seconds value, possibly fractional, ordered by value and convertible to a millisecond
 * TimePoint.
 */
package com.cm55.ve.timeline3;

/**
 * 秒
 */
public class TimeSeconds implements Comparable {

  public final double seconds;
  
  public TimeSeconds(double value) {
    this.seconds = value;
  }
  
  public int compareWith(TimeSeconds that) {
    return (int)Math.signum(seconds - that.seconds);
  }
  
  public TimePoint toMillis() {
    // The cast truncates toward zero: 1.2345 seconds becomes 1234 ms.
    return new TimePoint((long)(seconds*1000));
  }
  @Override
  public String toString() {
    return ""+seconds;
  }

  @Override
  public int compareTo(Object o1) {
    // A non-TimeSeconds argument throws ClassCastException.
    return compareWith((TimeSeconds)o1);
  }
}
