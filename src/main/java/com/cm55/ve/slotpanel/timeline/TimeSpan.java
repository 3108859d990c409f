package com.cm55.ve.slotpanel.timeline;

/**
 * 時刻の範囲を表すもの。画面上のものでもそうでないものでも
 */
public interface TimeSpan {

  /**
   * 開始
   */
  public double getStart();
  
  /**
   * 終了
   */
  public double getEnd();
  
}
