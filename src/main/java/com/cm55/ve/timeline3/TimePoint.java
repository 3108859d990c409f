/*
 * Immutable millisecond instant with value equality, ordered by its millis.
 */
package com.cm55.ve.timeline3;

public class TimePoint implements Comparable {

  public final long millis;
  
  public TimePoint(long value) {
    this.millis = value;
  }
  
  public int compareWith(TimePoint that) {
    // signum reduces the difference to -1, 0 or 1, so 500 against 2000 gives -1.
    return (int)Math.signum(millis - that.millis);
  }
  
  @Override
  public int hashCode() {
    // Uses the low 32 bits of millis; equal points always hash alike.
    return (int)millis;
  }
  
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof TimePoint)) return false;
    TimePoint that = (TimePoint)o;
    return millis == that.millis;
  }
  
  @Override
  public String toString() {
    return ""+millis;
  }

  @Override
  public int compareTo(Object o) {
    // The argument is cast, so comparing with a non-TimePoint throws ClassCastException.
    return compareWith((TimePoint)o);
  }
  
}
