/*
 * Picks what a drag on the subtitle track does from where it starts: on or below the slot row over
 * a slot, it shifts that slot's whole subtitle file in time; anywhere else it seeks playback. Each
 * move step forwards the offset to the chosen action and then refreshes the current subtitle.
 */
package com.cm55.ve.timeline;

import com.cm55.ve.concatui.model.ConcatController;
import com.cm55.ve.slot.Slot;
import com.cm55.ve.slot.SubFile;
import com.cm55.ve.timeline2.DragHandler;
import com.cm55.ve.timeline2.TimelineConstants;

public class SlotDragHandler extends DragHandler<SubtitleTrack> {

  @Override
  protected void onDragStart(double x, double y) {
    // A y at or past the track height is in the slot row, where SubSlotNode places its boxes.
    if (view.getMetrics().getTrackHeight() <= y) {
      Slot subSlot = view.getSubtitlesModel().findSlot(seekTime);
      if (subSlot != null) {
        listener = new SlotMoveAction(seekTime, subSlot);
        return;
      }
    }
    // Seeking starts from startTime, while slot lookup above uses seekTime.
    listener = new PlaybackSeeker(startTime);
  }

  @Override
  protected void onDragMove(double moveX, double moveY) {
    // A move that arrives with no action chosen does nothing.
    if (listener == null) return;
    listener.onScrub(moveX, moveY);
    // Looks up the current subtitle again after every move step, not only when the drag ends.
    environment.get(ConcatController.class).refreshCurrent();
  }
  
  private class SlotMoveAction implements ScrubListener {

    private long pressedLineTime;
    private SubFile subFile;
    private long baseTime;
    private Slot subSlot;

    SlotMoveAction(long buttonPressedLineTime, Slot subSlot) {
      this.pressedLineTime = buttonPressedLineTime; // マウスが押された位置に対応する字幕線の時間
      this.subSlot = subSlot;
      this.subFile = subSlot.getFile(); // 字幕線の属する字幕ファイル
      // baseTime is captured once, so each step sets the time from the original position plus the
      // whole drag, not by adding up steps.
      this.baseTime = subFile.getTime(); // 元の字幕ファイル時刻
    }

    @Override
    public void onScrub(double moveX, double moveY) {
      
      // moveX is the offset from the drag start. Example at 20 ms per pixel: moveX 15 gives 300
      // ms, and a file at 10000 ms is set to 10300.
      long moveTime = (long)(moveX * TimelineConstants.MILLIS_PER_PIXEL);
      long setTime = baseTime + moveTime;
      
      // ファイルの時間を設定する。これはファイルの持つ各线の時間を相対的に移動する。この操作は実際に時間を変更するというよりは
      // サブファイルの全体的な移動に相当する。
      view.getSubtitlesModel().setOffset(subSlot.getFile(), setTime);
      
      // 時間帯が変化したことを通知
      view.getViewSpan().notifySpanChanged();
    }

    @Override
    public void onScrubEnd(double moveX, double moveY) {
    }
  }
  
}
