/*
 * Holds the timeline row height in pixels, shared by blocks and track.
 */
package com.cm55.ve.slotpanel.timeline;

public interface TimelineDefaults {

  /**
   * タイムライン上での行の高さ
   */
  public static final int ROW_HEIGHT = 30;

}
