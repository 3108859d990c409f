/*
 * Marks objects that expose a TimeRange, the span of time they cover.
 */
package com.cm55.ve.timeline3;

public interface HasRange {
  TimeRange getRange();
    
}
