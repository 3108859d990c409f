package com.cm55.ve.timeline2;

import com.cm55.ve.media.MediaController;
import com.cm55.ve.playback.Environment;

/**
 * Moves the playback position by dragging the timeline pane.
 */
public class DragHandler<T extends TimelinePanel> {
  
  private com.cm55.ve.timeline3.DragHandler dragger;
  
  protected long startTime;
  protected long seekTime;
  protected ScrubListener listener;
  
  protected T view;
  protected Environment environment;
  protected MediaController playback;
  
  public void attach(T wview, Environment environ) {
    environment = environ;
    playback = environ.mediaControl;
    dragger = new com.cm55.ve.timeline3.DragHandler() {
      @Override
      protected void onPress(double x, double y) {
        startTime = playback.getTime();
        // The press offset from the mark line turns pixels into milliseconds; for example, 10 px
        // right of the mark gives +200 ms. seekTime is not used by the seeker below.
        double offset = (x - view.getMarkX()) * TimelineConstants.MILLIS_PER_PIXEL;
        seekTime = startTime + (long) offset;
        onDragStart(x, y);
      }
      @Override
      protected void onDrag(double moveX, double moveY) {
        onDragMove(moveX, moveY);
      }
      @Override
      protected void onRelease(double moveX, double moveY) {
        onDragEnd(moveX, moveY);
      }
    };
    dragger.install(wview.getPane());
    view = wview;
  }

  /**
   * View drag starts
   * @param x
   * @param y
   */
  protected void onDragStart(double x, double y) {
    // A new seeker is created on each press; before the first press, the listener is null, so
    // moves and releases are ignored.
    listener = new PlaybackSeeker(startTime);
  }
  
  /**
   * View is being dragged
   * @param moveX
   * @param moveY
   */
  protected void onDragMove(double moveX, double moveY) {
    if (listener == null) return;
    listener.onScrub(moveX, moveY);
  }

  /**
   * Dragging ends and view is released
   * @param moveX
   * @param moveY
   */
  protected void onDragEnd(double moveX, double moveY) {
    if (listener == null) return;
    listener.onScrubEnd(moveX, moveY);
  }

  /**
   * Seeks relative to the play time at button press.
   */
  protected class PlaybackSeeker implements ScrubListener
  {
    long startPlayTime;

    public PlaybackSeeker(long buttonPressedPlayTime) {
      this.startPlayTime = buttonPressedPlayTime;
    }

    @Override
    public void onScrub(double moveX, double moveY) {
      // Time (positive) if moved by moveX (rightwards = +)
      long moveTime = (long) (moveX * TimelineConstants.MILLIS_PER_PIXEL); 
      long setTime = startPlayTime - moveTime;
      // The seek target is kept within 0 and the media duration.
      setTime = Math.max(0, setTime);
      setTime = Math.min(setTime, playback.getDuration());
      playback.seek(setTime);
    }

    @Override
    public void onScrubEnd(double moveX, double moveY) {
    }
  }

  /**
   * ドラッグ量を受け取るインタフェース
   */
  protected interface ScrubListener {
    void onScrub(double moveX, double moveY);
    void onScrubEnd(double moveX, double moveY);
  }


}
