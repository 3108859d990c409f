/*
 * Scrolls a rich text area a step at a time until the target line sits near the middle of the
 * visible range, then runs a completion callback. start() checks its preconditions and calls
 * step(), which calls tryScroll(). tryScroll() reads the visible range from the LineSource, shifts
 * the estimated scroll Y by a pixel amount derived from the distance in lines, and queues the next
 * step with Platform.runLater. The chain stops when the middle line is within two lines of the
 * target, when a scroll edge is reached, or when the visible range no longer changes between
 * steps.
 */
package com.cm55.fx.editor;

import javafx.application.Platform;

import org.fxmisc.richtext.StyleClassedTextArea;
import org.fxmisc.richtext.model.TwoDimensional;
import org.reactfx.value.Var;

public class LineScroller {
  private static final boolean DEBUG = false;
  
  public LineScroller(StyleClassedTextArea codeArea, LineSource lineSource, int targetLine) {
    this.area = codeArea;
    this.height = area.getHeight();
    this.lineSource = lineSource;
            
    this.targetLine = targetLine;
    
    // The text's end offset becomes a position whose major index is the document's last line,
    // which is stored in currentLine.
    int offset = area.getText().length();
    TwoDimensional.Position position = area.offsetToPosition(offset, TwoDimensional.Bias.Forward);
    currentLine = position.getMajor();
  }

  // 対象
  private StyleClassedTextArea area;
  
  // エリア高さ
  private double height;
  
  // LineSource
  private LineSource lineSource;
  
  private int currentLine; 
  private int targetLine;
  
  public void start(Runnable onFinished) {
    this.onFinished = onFinished;
    
    // エリアの高さが1未満であれば何もしない
    if (height < 1) {
      onFinished.run();
      return;
    }
    
    // 現在行が目的行以下であれば何もしない
    if (currentLine <= targetLine) {
      onFinished.run();
      return;
    }
    // 実行準備完了
    step();
  }

  private Runnable onFinished;
  
  /**
   * 1ステップ登録
   */
  private void step() {
    // When tryScroll() declines, the chain ends and onFinished runs once.
    if (!tryScroll()) onFinished.run();
  }

  /**
   * スクロールしてみる。
   * 
   * スクロールできる場合にはtrue
   */
  private boolean tryScroll() {
    
    // 現在の表示範囲を算出する
    LineRange range = lineSource.getRange();
    
    // 現在の範囲が前回と同じであれば、これ以上スクロールできない
    if (lastRange != null && range.equals(lastRange)) {
      // An unchanged range means the previous scroll had no effect, so stopping here ends the loop
      // at document edges.
      return false;
    }
    
    // 可視範囲が得られている
    if (range.lineCount > 0) {
      
      lastRange = range;

      // スクロールする必要がない位置の場合
      int distance = targetLine - range.middleLine;
      // The target lies within two lines of the middle, which is close enough.
      if (Math.abs(distance) <= 2) {
        return false;
      }
      
      // これ以上スクロールできない場合
      // 戻す場合
      if (distance < 0) {
        if (range.startLine == 0) {
          return false;
        }
      } else {
        // The scroll moves forward, but the visible range already starts at or after the last
        // line.
        if (currentLine <= range.startLine) {
          return false;
        }
      }
      
      // distanceだけLineベースでのスクロールをしたい
      // まず、distanceに相当するpixel数を推測する
      double scrollMove = distance * height / range.lineCount;
      
      // スクロール位置を直接変える
      Var<Double> scrollY = area.estimatedScrollYProperty();
      double newScrollY = Math.max(0,  scrollY.getValue() + scrollMove);
      scrollY.setValue(newScrollY);
    }

    // 再度実行
    Platform.runLater(()->step());
    return true;        
  }

  // 直前にみた範囲
  private LineRange lastRange;

}
