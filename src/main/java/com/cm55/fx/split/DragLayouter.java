/*
 * Resizes the two parts on either side of one divider during a drag, starting from the sizes they
 * had when this object was built. setMove() stores the signed offset from the drag start. apply()
 * hands the offset to applyLeft() when it is negative and to applyRight() otherwise. Each clamps
 * the offset so the shrinking part keeps at least its minimum size and MIN_SIZE and the growing
 * part stays within its maximum. It then sizes the left node, places the divider after it, and
 * places and sizes the right node. Both ratios are then recomputed against the available length.
 */
package com.cm55.fx.split;

import javafx.scene.Node;

public class DragLayouter {

  /** ドラッグ開始時にセットされる左レイアウト */
  private Part leftPart;
  
  /** ドラッグ開始時にセットされる右レイアウト */
  private Part rightPart;
  
  /** 左コンテント */
  private Node leftNode;
  
  /** ドラッグ開始時の左パーツのサイズ */
  private double leftStart;
  
  /** 間のDivider */
  private Node dividerNode;

  /** 右コンテント */
  private Node rightNode;
  
  /** ドラッグ開始時の右パーツのサイズ */
  private double rightStart;

  /** 移動ピクセル数 */
  private double move;
  
  /** コンストラクタ */
  public DragLayouter(AxisLayout adapter, Part leftPart, Node dividerNode, Part rightPart) {

    this.adapter = adapter;
    
    this.leftPart = leftPart;
    this.rightPart = rightPart;
    
    this.leftNode = leftPart.node;
    this.dividerNode = dividerNode;
    this.rightNode = rightPart.node;    
    
    // The start sizes are captured once and both parts must already have a size; every apply()
    // recomputes from them, so repeated layouts do not accumulate.
    this.leftStart = leftPart.size;
    this.rightStart = rightPart.size;
  }

  public void setMove(double move) {
    this.move = move;
  }
  
  private AxisLayout adapter;
  
  /**
   * 移動量に従って左右のパーツとDividerを配置し、相対比率を更新する。
   */
  void apply() {
    
    if (move < 0) applyLeft(); 
    else applyRight();
    
    // 永続的な相対比率を算出する
    leftPart.ratio = leftPart.size / adapter.available;
    rightPart.ratio = rightPart.size / adapter.available;        
  }
  
  private void applyLeft() {
    double moving = -move;
    double position = 0;
    
    // もっていないものを与える事は出来ない
    if (leftStart - moving < 0) {
      // The left part cannot shrink by more than its whole size.
      moving = leftStart;
    }
    
    // 左が最小サイズを超えてはいけない　leftStart - move >= leftMin
    // -move >= leftMin - leftStart
    // move <= leftStart - leftMin
    double leftMin = Math.max(adapter.minSize(leftNode), SplitConfig.MIN_SIZE);

    if (leftStart - moving < leftMin) {
      // Example: leftStart 100, leftMin 30 and a move of -90 limit the shrink to 70, which leaves
      // the left part at 30.
      moving = leftStart - leftMin;
    }
    
    // 右が最大サイズを超えてはいけない rightStart + move <= rightMax
    // move <= rightMax - rightStart;
    double rightMax = adapter.maxSize(rightNode);
    if (rightStart + moving > rightMax) {
      // Example: rightStart 200, rightMax 250 and a shrink of 70 limit the shift to 50.
      moving = rightMax - rightStart;
    }    

    // 左パーツの位置とサイズを設定する    
    leftPart.size = leftStart - moving;
    adapter.setSize(leftNode, leftPart.size);
    
    // 分割線の位置を設定する    
    position = adapter.layoutPos(leftNode) + leftPart.size;
    adapter.setPosition(dividerNode, position);

    // 右パーツの位置とサイズを設定する
    position += adapter.dividerThickness.get();
    adapter.setPosition(rightNode, position);
    rightPart.size = rightStart + moving;        
    adapter.setSize(rightNode, rightPart.size);
    
  }
  
  private void applyRight() {
    double moving = move;
    double position = 0;
    
    // もっていないものを与える事は出来ない
    if (rightStart-moving < 0) moving = rightStart;
    
    // 右はminSize以上でなければならない。ただし最低でもMIN_SIZEとする
    double rightMin = SplitConfig.MIN_SIZE;
    rightMin = Math.max(rightMin, adapter.minSize(rightNode));
    
    // rightStart - move  >= rightMin
    // -move >= rightMin - rightStart
    // move <= rightStart - rightMin;    
    if (rightStart - moving < rightMin) {
      moving = rightStart - rightMin;
    }
    
    // leftStart + move <= leftMax
    // move <= leftMax - leftStart
    double leftMax = adapter.maxSize(leftNode);
    // Example: leftStart 100, leftMax 150 and a move of 80 limit the shift to 50.
    if (leftStart + moving > leftMax) {
      moving = leftMax - leftStart;
    }
    
    // 左側のサイズと位置を設定する
    leftPart.size = leftStart + moving;
    adapter.setSize(leftNode, leftPart.size);
    
    // 分割線を設定する    
    position = adapter.layoutPos(leftNode) + leftPart.size;
    adapter.setPosition(dividerNode, position);
    
    // 右側のサイズと位置を設定する
    position += adapter.dividerThickness.get();
    adapter.setPosition(rightNode, position);
    rightPart.size = rightStart - moving;
    adapter.setSize(rightNode, rightPart.size);        
  }
}
