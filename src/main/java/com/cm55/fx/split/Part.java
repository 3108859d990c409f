package com.cm55.fx.split;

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
  
  /** When true the part keeps its size when the pane is resized; the other parts share the rest. */
  public boolean fixed;
  
  public String toString() {
    return collapsed+","+size+","+ratio;
  }
  
}
