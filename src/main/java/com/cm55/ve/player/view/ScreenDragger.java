/*
 * Handles drags on the media panel as seeking: a drag start creates a seeker from the start time,
 * and each move forwards the offsets to it.
 */
package com.cm55.ve.player.view;

import com.cm55.ve.timeline2.DragHandler;

/**
 * 画面上でのドラッグを取り扱う
 */
public class ScreenDragger extends DragHandler<MediaPanel> {

  /**
   * ドラッグが開始されたときの処理。
   * シークを開始する。
   */
  @Override
  protected void onDragStart(double x, double y) {
    listener = new PlaybackSeeker(startTime);
  }

  /**
   * ドラッグの処理。ここではシークのみを行う
   */
  @Override
  protected void onDragMove(double moveX, double moveY) {
    // Moves that arrive before any drag start, while listener is still null, are ignored.
    if (listener == null) return;
    listener.onScrub(moveX,  moveY);
  }

}
