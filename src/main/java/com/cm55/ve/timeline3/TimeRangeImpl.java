/*
 * Immutable TimeRange holding a start and a non-negative duration. The private constructor means
 * instances come from of (start and duration) or between (start and end). Ranges are half-open:
 * the end instant is outside contains, and ranges that only touch do not overlap.
 */
package com.cm55.ve.timeline3;

/**
 * TimeRange impl
 */
public class TimeRangeImpl implements TimeRange {

  public final long start, duration;
  
  private TimeRangeImpl(long start, long duration) {
    // A negative duration, such as between(500, 200), is rejected here; a zero duration is allowed
    // and contains no instant.
    if (duration < 0) throw new IllegalArgumentException("start:"+TimeFormat.formatMillis(start)+","+duration);
    this.start = start;
    this.duration = duration;
  }
  
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof TimeRangeImpl)) return false;
    TimeRangeImpl that = (TimeRangeImpl)o;
    return start == that.start && duration == that.duration;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(start) * 31 + Long.hashCode(duration);
  }
  
  @Override
  public long getStart() { return start; } 
  
  @Override
  public long getDuration() { return duration; }
  
  @Override
  public long getEnd() {return start+duration; }
  
  @Override
  public boolean contains(long time) {
    // With start 1000 and duration 500, 1000 and 1499 are inside and 1500 is not.
    return start <= time && time < getEnd();    
  }
  
  @Override
  public boolean overlaps(TimeRange that) {
    // Ranges 0–1000 and 1000–2000 share only their boundary, so they do not overlap.
    if (this.getEnd() <= that.getStart()) return false;
    if (that.getEnd() <= this.getStart()) return false;
    return true;
  }
  
  @Override
  public TimeRange shifted(long offset) {
    // Builds a new range through of, leaving this one unchanged.
    return of(start+offset, duration);
  }
  
  @Override
  public String toString() {
    return start+","+duration;
  }
  
  // static

  public static TimeRangeImpl of(long start, long duration) {
    return new TimeRangeImpl(start, duration);
  }
  
  public static TimeRangeImpl between(long start, long end) {
    return new TimeRangeImpl(start, end - start);
  }

}
