/*
 * Draws one slot as a fixed-height rectangle on the timeline, placed and sized by converting the
 * slot's millisecond range with a pixels-per-millisecond scale. Its start and end are reported in
 * pixels, so the timeline can compare blocks with click positions. highlight fills the rectangle
 * yellow and has the injected scheduler restore the cyan fill.
 */
package com.cm55.ve.slotpanel.timeline;

import com.cm55.ve.playback.Colors;
import com.cm55.ve.slot.Slot;
import com.cm55.ve.timeline3.Scheduler;
import com.google.inject.Inject;

import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/**
 * 字幕ブロック
 */
public class SlotBlock extends Group implements TimeSpan {
  
  /**
   * 開始位置と幅(pixel)
   */
  private double startX, width;
  
  // Rectangle
  private Rectangle rect;
  
  // スロット
  private Slot slot;
  
  /**
   * スケジューラ
   */
  @Inject Scheduler scheduler;
  
  /**
   * Each call adds another rectangle child, so a block is configured once. Example: start 30000,
   * duration 5000 and scale 0.002 give startX 60 and width 10, so getEnd returns 70.
   */
  SlotBlock configure(Slot subSlot, double milliToPixel, boolean focused) {
    
    this.slot = subSlot;
    
    // 開始位置
    startX = (subSlot.getRange().getStart()) * milliToPixel;
    setLayoutX(startX);
    
    // 幅
    width = (subSlot.getRange().getDuration()) * milliToPixel;
    
    // 高さ
    double height = TimelineDefaults.ROW_HEIGHT;
    // The clip keeps children from drawing outside width by ROW_HEIGHT.
    setClip(new Rectangle(0, 0, width, height));
    
    drawRect(width, height, focused);
    
    return this;
  }
  
  /**
   * スロットを取得する
   */
  public Slot getSlot() {
    return slot;
  }
  
  /**
   * 長方形を描画する
   */
  private void drawRect(double width, double height, boolean focused) {
    rect = new Rectangle(0, 0, width, height);
    getChildren().add(rect);
    // A blue stroke marks the slot being edited, teal every other slot.
    if (focused) rect.setStroke(Colors.blue);
    else rect.setStroke(Colors.teal);
    unhighlight();
  }
 
  /**
   * スロットを強調表示する。これは一定時間後に解除される
   */
  public void highlight() {
    rect.setFill(Color.LIGHTYELLOW);
    // The reset to cyan is handed to the scheduler with a delay of 300.
    scheduler.schedule(300, ()->unhighlight());
  }
  
  /**
   * 強調表示しない
   */
  private void unhighlight() {
    rect.setFill(Color.LIGHTCYAN);
  }
  
  @Override
  public double getStart() {
    // In pixels, not milliseconds, as is getEnd.
    return startX;
  }
  
  @Override
  public double getEnd() {
    return startX + width;
  }
  

  
}
