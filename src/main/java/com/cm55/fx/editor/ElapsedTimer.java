/*
 * Records a start time with start(); hasElapsed() then reports whether more than 50 milliseconds
 * have passed since.
 */
package com.cm55.fx.editor;

/**
 * 処理が一定時間以上かかっていないかを判定するためのタイマー。
 *
 */
public class ElapsedTimer {

  
  /** 開始した時間 */
  private long startTime;
  
  /**
   * タイマーを動かす。
   */
  public void start() {
    startTime = System.currentTimeMillis();
  }
  
  public boolean hasElapsed() {
    return System.currentTimeMillis() - startTime > 50;
  }
  
}
