/*
 * Contract for a span of time in milliseconds, given by a start and a duration, with membership,
 * overlap and shift queries.
 */
package com.cm55.ve.timeline3;

public interface TimeRange {
    
  /** 開始時間 */
  long getStart();
  
  /** 時間長 */
  long getDuration();
  
  /** 終了時間、(start+duration) */
  long getEnd();
  
  /**
   * 指定時間が範囲内にあるなら
   */
  boolean contains(long time);
    
  /**
   * 範囲の重なりが有るか否か
   */
  boolean overlaps(TimeRange other);
  
  /**
   * 時間をシフトし、新たな範囲を生成
   */
  TimeRange shifted(long dt);
  
  
}
