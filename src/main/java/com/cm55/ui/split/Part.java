package com.cm55.ui.split;

import javafx.scene.Node;

/**
 * Layoutされる対象。
 */
public class Part {
  
  
  public Part(int order, Node node) {
    this.order = order;
    // Checked after order is assigned, but a null node still fails construction.
    if (node == null) throw new NullPointerException();
    this.node = node;
  }
  
  public int order;
  
  /** ノード */
  public Node node;
  
  /** 開閉状態 */
  public boolean collapsed;
  
  /** ピクセルサイズ */
  public Double size;
  
  /** 相対サイズ、すなわちLayouterエリアの幅に対する比率 */
  public Double ratio;
  
  public String toString() {
    return collapsed+","+size+","+ratio;
  }
  
}
