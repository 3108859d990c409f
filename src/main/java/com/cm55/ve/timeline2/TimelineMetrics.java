package com.cm55.ve.timeline2;

/**
 * Defines visual height metrics for timeline
 */
public class TimelineMetrics {

  /** Height of scale area */
  public int getScaleHeight() {return 40;}

  /** Height of small tick marks on ruler */
  public int getTickHeight() {return getScaleHeight() / 3;}

  /** Height of track */
  public int getTrackHeight() {return getScaleHeight();}

  /** Height of label area */
  public int getLabelHeight() {return 40;}

  /** Total height of widget including all elements */
  public int getTotalHeight() {return getScaleHeight() + getLabelHeight();}

}
