/*
 * Holds a cut time in seconds with the sync-sample times around it, as TrackInfo.findSyncRange
 * computes them.
 */
package com.cm55.ve.mp4.cut;

/**
 * sync範囲をあらわす。
 * 与えられた有効な時間を含む範囲を返す。
 * 
 *
 */
public class SyncRange
{
  public final double previousTime;
  public final double cutTime;
  public final double nextTime;

  public SyncRange(double prev, double spec, double next) {
    this.previousTime = prev;
    this.cutTime = spec;
    this.nextTime = next;
  }
  
  @Override
  public String toString() {
    return previousTime + "," + cutTime + "," + nextTime;
  }

}
