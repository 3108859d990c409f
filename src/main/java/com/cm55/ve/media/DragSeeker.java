/*
 * Turns mouse input on a pane into seeks and clicks. A press records the pointer x and the current
 * media time, and each drag computes a target time from them. A release with no drag in between
 * counts as a click. Subclasses override onClick and onSeek.
 */
package com.cm55.ve.media;

import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

import com.cm55.ve.playback.Environment;

class DragSeeker {

  protected Environment environment;
  protected boolean dragging;
  protected double dragStartX;
  protected long dragStartTime;
  
  /**
   * ペインにマウスハンドラを設定する。ドラッグでシーク、ドラッグせずに離せばクリックとする。
   */
  DragSeeker(Environment environ, Pane pane) {
    this.environment  =environ;
    pane.setOnMousePressed(e -> {
      onPressed(e);
    });
    
    pane.setOnMouseDragged(e -> {
      onDragged(e);
    });
    
    pane.setOnMouseReleased(e-> {
      onReleased(e);
    });
  }
  
  protected void onPressed(MouseEvent e) {
    dragging = false;
    dragStartX = e.getX();
    dragStartTime = environment.mediaControl.getTime();
  }

  protected void onReleased(MouseEvent e) {
    if (!dragging) onClick();
  }
  
  protected void onClick() {}
  
  protected void onDragged(MouseEvent e) {
    dragging = true;
    // Each pixel moved left adds 20 to the start time and each pixel moved right subtracts 20.
    // Pressing at x=100 and dragging to x=50 gives start+1000. The result is not clamped here.
    long destTime = dragStartTime + (long)((dragStartX - e.getX())*20);
    onSeek(destTime);
  }
  
  protected void onSeek(long destTime) {}
  
}
