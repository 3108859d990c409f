/*
 * Marks a cut position pinned to one timeline node, whose start time it reports in seconds, in
 * milliseconds and as formatted text. It also holds an output flag, a display number, a label and
 * a length. The owning model sets the length with setDuration, which also feeds the millisecond
 * value to the bound timeDisplay property.
 */
package com.cm55.ve.cut.model;

import com.cm55.ve.timeline3.TimeFormat;
import com.cm55.ve.timeline3.TimePoint;
import com.cm55.ve.timeline3.TimeProperty;
import com.cm55.ve.timeline3.TimeProperty.TimeAccessor;
import com.cm55.ve.timeline3.TimeSeconds;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * カットポイント。
 */
public class CutPoint {
  
  public TimelineNode node;
  
  public BooleanProperty enabled = new SimpleBooleanProperty(true);
  
  private TimeSeconds duration;
  
  public CutPoint(TimelineNode node) {
    this.node = node;
  }
  
  public TimeSeconds getNodeSeconds() {
    return node.getStartSeconds();
  }

  public TimePoint getNodeTime() {
    // Seconds are scaled by 1000 and cast to long, which truncates, so 1.2345 s becomes 1234 ms.
    return new TimePoint((long)(node.getStartSeconds().seconds*1000));
  }
  
  public String getTimeText() {

    return TimeFormat.formatMillis((long)(node.getStartSeconds().seconds*1000));
  }
  
  private final TimeAccessor accessor = new TimeAccessor();
  public final TimeProperty timeDisplay = new TimeProperty(accessor);

  /**
   * The argument must be non-null, because it is converted to milliseconds right away for the
   * display accessor.
   */
  public void setDuration(TimeSeconds newDuration) {
    this.duration = newDuration;
    accessor.set(this.duration.toMillis().millis);
  }

  /**
   * Meaningful only after setDuration has run; the model calls it for every point on each
   * renumbering.
   */
  public TimePoint getDuration() {
    return duration.toMillis();
  }

  public TimelineNode getNode() {
    return node;
  }

  /**
   * Holds the 1-based position assigned during renumbering.
   */
  public final SimpleIntegerProperty number = new SimpleIntegerProperty();
  
  public final SimpleStringProperty label = new SimpleStringProperty();


}
