package com.cm55.ve.playback;

/**
 * 処理中のタスク
 */
public interface OngoingTask {
  /**
   * 人間が読める形でこのタスクを表すメッセージ表示用文字列を返す
   */
  public String describe();
}
