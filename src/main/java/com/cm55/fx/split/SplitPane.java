/*
 * A Pane that lays out parts along one axis with dividers between them, and forwards its mouse
 * events to the DividerMouseHandler that has been set. layoutChildren() uses the DragLayouter
 * while one is set and the WholeLayouter otherwise, so the WholeLayouter must be set before the
 * first layout pass when no drag is active. moveDivider() only stores the offset and requests a
 * layout; the resize itself happens in layoutChildren(). The min, max and preferred size methods
 * sum the children's sizes plus every divider thickness along the main axis, and take the largest
 * child value across it.
 */
package com.cm55.fx.split;

import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.scene.layout.Pane;

public class SplitPane extends Pane {

  /** 複数のパーツ（コンテンツ）からなる。水平方向の場合には左から右、垂直方向の場合には上から下の順番 */
  List<Part> parts;
  
  /** パーツ間に配置されるディバイダー */
  List<Divider> dividers;
  
  /** 水平方向の場合にはaxisはX、垂直方向の場合にはaxisはY */
  private boolean horizontal;
  
  /** ディバイダの太さ */
  private IntegerProperty dividerThickness;
  
  private WholeLayouter layouter;
  
  private DragLayouter dragLayouter;
  
  /** レイアウターをセットする */
  public void setLayouter(WholeLayouter layouter) { this.layouter = layouter; }

  /** マウスハンドラ */
  private DividerMouseHandler mouseHandler;
  
  /** マウスハンドラをセットする */
  public void setMouseHandler(DividerMouseHandler mouseHandler) { this.mouseHandler = mouseHandler; }
  
  /**
   * Passing null returns layout to the WholeLayouter.
   */
  public void setDragLayouter(DragLayouter dragLayouter) { this.dragLayouter = dragLayouter; }

  public void moveDivider(double move) {
    dragLayouter.setMove(move);
    // The layout is deferred, so several drag events can collapse into one layout pass that uses
    // the latest offset.
    requestLayout();
  }
    
  /** コンストラクタ */
  public SplitPane(boolean horizontal, List<Part> parts, List<Divider> dividers, IntegerProperty dividerThickness) {

    this.horizontal = horizontal;
    this.parts = parts;
    this.dividers = dividers;
    this.dividerThickness = dividerThickness;
    
    // Mouse events are ignored until a handler arrives, which a Divider supplies through its
    // listener when hovered.
    setOnMousePressed(me->{if (mouseHandler != null) mouseHandler.onPress(me);});
    setOnMouseDragged(me->{if (mouseHandler != null) mouseHandler.onDrag(me);});
    setOnMouseReleased(me->{if (mouseHandler!= null) mouseHandler.onRelease(me);});
  }
  
  /** 
   * レイアウト実行。ドラッグ中はDragLayouterで、それ以外はWholeLayouterで配置を計算する。
   */
  protected void layoutChildren() {
    // A set DragLayouter takes precedence over the WholeLayouter.
    if (dragLayouter != null) dragLayouter.apply();
    else layouter.apply();
  }
 
  @Override
  protected double computeMinWidth(double height) {
    if (horizontal) {
      // Example: min widths 50 and 80 with one divider of thickness 5 give 135.
      return parts.stream().mapToDouble(part->part.node.minWidth(height)).sum() + dividers.size()*dividerThickness.get();      
    }
    else {
      // Across the axis, the widest minimum wins; with no parts, the result is 0.
      return parts.stream().mapToDouble(part->part.node.minWidth(height)).max().orElse(0);
    }
  }

  @Override
  protected double computeMaxWidth(double height) {
    if (horizontal) {
      return parts.stream().mapToDouble(part->part.node.maxWidth(height)).sum() + dividers.size()*dividerThickness.get();
    }
    else {
      return parts.stream().mapToDouble(part->part.node.maxWidth(height)).max().orElse(0);
    }
  }

  @Override
  protected double computeMinHeight(double width) {
    if (horizontal) {
      return parts.stream().mapToDouble(part->part.node.minHeight(width)).max().orElse(0);
    }
    else {
      // Example: min heights 40 and 60 with one divider of thickness 5 give 105.
      return parts.stream().mapToDouble(part->part.node.minHeight(width)).sum() + dividers.size()*dividerThickness.get();
    }
  }

  @Override
  protected double computeMaxHeight(double width) {
    if (horizontal) {
      return parts.stream().mapToDouble(part->part.node.maxHeight(width)).max().orElse(0);
    }
    else {
      return parts.stream().mapToDouble(part->part.node.maxHeight(width)).sum() + dividers.size()*dividerThickness.get();
    }
  }
  
  @Override
  protected double computePrefWidth(double height) {
    if (horizontal) {
      return parts.stream().mapToDouble(part->part.node.prefWidth(height)).sum() + dividers.size()*dividerThickness.get();
    }
    else {
      return parts.stream().mapToDouble(part->part.node.prefWidth(height)).max().orElse(0);
    }
  }

  @Override
  protected double computePrefHeight(double width) {
    if (horizontal) {
      // Across the axis, the tallest preferred height wins; with no parts, the result is 0.
      return parts.stream().mapToDouble(part->part.node.prefHeight(width)).max().orElse(0);
    }
    else {
      return parts.stream().mapToDouble(part->part.node.prefHeight(width)).sum() + dividers.size()*dividerThickness.get();
    }
  }
}
