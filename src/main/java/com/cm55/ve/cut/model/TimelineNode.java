/*
 * Describes one position on the cut timeline: its start time in seconds and in milliseconds, its
 * index, and at most one attached cut point.
 */
package com.cm55.ve.cut.model;

import com.cm55.ve.timeline3.TimePoint;
import com.cm55.ve.timeline3.TimeSeconds;

public interface TimelineNode {
  
  /** このノードの開始時刻(秒) */
  public TimeSeconds getStartSeconds();
  
  /** このノードの開始時刻 */
  public TimePoint getStartTime();

  /** CutPointを設定する */
  public void setCutPoint(CutPoint cutPoint);
  
  /** CutPointを取得する */
  public CutPoint getCutPoint();
  
  public int getIndex();
}
