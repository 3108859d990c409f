/*
 * Abstracts the main axis of a split pane, so layout code can size and place parts and dividers
 * without knowing the orientation. The constructor registers listeners that call recalc() when the
 * pane's width or height, the divider list or the divider thickness changes. recalc() refreshes
 * available, which is the main-axis length minus all dividers, and crossSize, which is the other
 * dimension. HorizontalLayout maps the main axis to X and width, and VerticalLayout maps it to Y
 * and height. Size queries pass crossSize as the other-dimension hint.
 */
package com.cm55.fx.split;

import javafx.beans.property.IntegerProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.Pane;

/**
 * 多段分割ペインの軸ごとのレイアウト動作をつかさどる抽象クラス。
 * 水平方向用と垂直方向用の実装を持つ。
 */
public abstract class AxisLayout {
 
  /**
   * The constructor does not call recalc() itself, so available and crossSize are filled only when
   * one of the listened values changes.
   */
  AxisLayout(Pane splitPane, ObservableList<Divider> dividers, IntegerProperty dividerThickness, IntegerProperty spacing) {
    
    this.pane = splitPane;
    this.dividers = dividers;
    this.dividerThickness = dividerThickness;
    
    // 再計算を行う
    splitPane.widthProperty().addListener(o->recalc());
    splitPane.heightProperty().addListener(o->recalc());
    dividers.addListener((ListChangeListener<Divider>)c->recalc());
    // The old and new values are ignored; recalc() reads the current state of the pane and the
    // divider list.
    dividerThickness.addListener((o,olv,nlv)->recalc());
    
  }
  
  /** 対象となるペイン */
  Pane pane;

  /** 軸方向の利用可能な長さ。ペインの長さからディバイダの太さの合計を引いたもの */
  public Double available;

  /** クロス方向の長さ（水平レイアウトの場合には高さ、垂直レイアウトの場合には幅）。計算前はnullなので注意 */
  Double crossSize;
  
  /** ディバイダの太さ */
  IntegerProperty dividerThickness;
  
  /** Dividers */
  ObservableList<Divider> dividers;
  
  /** 要素間の隙間の大きさ */
  IntegerProperty spacing;
  
  /**
   * Main-axis preferred size of the node, given crossSize as the other dimension.
   */
  abstract double prefSize(Node node);
  
  abstract double minSize(Node node);
  
  abstract double maxSize(Node node);
  
  /**
   * The node's current coordinate on the main axis.
   */
  abstract double layoutPos(Node node);
  
  /**
   * Moves the node to pos on the main axis and to 0 on the cross axis.
   */
  abstract void setPosition(Node node, double pos);
  
  abstract void setSize(Node node, double size);
  
  /**
   * Places the divider at pos and sizes it to the divider thickness by crossSize.
   */
  abstract void setDividerPosition(Divider divider, double pos);
  
  /**
   * recalc() uses this count to subtract one thickness for each divider.
   */
  int dividerCount() { return dividers.size(); }
  
  /** 方向やサイズが変更された場合に再計算する */
  abstract void recalc();
  
  public static class HorizontalLayout extends AxisLayout {

    public HorizontalLayout(Pane splitPane, ObservableList<Divider> dividers, IntegerProperty dividerThickness,
        IntegerProperty spacing) {
      super(splitPane, dividers, dividerThickness, spacing);
    }

    @Override
    double prefSize(Node node) {
      return node.prefWidth(crossSize);
    }

    @Override
    double minSize(Node node) {
      return node.minWidth(crossSize);
    }

    @Override
    double maxSize(Node node) {
      return node.maxWidth(crossSize);
    }
       
    @Override
    double layoutPos(Node node) {
      return node.getLayoutX();
    }
        
    @Override
    void setPosition(Node node, double pos) {
      // Each part starts at the top edge and spans the full height that setSize gives it.
      node.relocate(pos, 0);
    }
    
    @Override
    void setSize(Node node, double size) {
      node.resize(size, crossSize);
    }

    @Override
    void setDividerPosition(Divider divider, double pos) {
      divider.relocate(pos,0);
      divider.resize(dividerThickness.get(),crossSize);      
    }
    
    @Override
    void recalc() {
      // Example: width 500 with 2 dividers of thickness 5 gives available 490, and crossSize takes
      // the pane height.
      this.available = pane.getWidth() - dividerCount() * dividerThickness.get();
      this.crossSize = pane.getHeight();
    }
    
  }
  
  public static class VerticalLayout extends AxisLayout {

    public VerticalLayout(Pane splitPane, ObservableList<Divider> dividers, IntegerProperty dividerThickness,
        IntegerProperty spacing) {
      super(splitPane, dividers, dividerThickness, spacing);
    }

    @Override
    double prefSize(Node node) {
      return node.prefHeight(crossSize);
    }

    @Override
    double minSize(Node node) {
      return node.minHeight(crossSize);
    }

    @Override
    double maxSize(Node node) {
      return node.maxHeight(crossSize);
    }
       
    @Override
    double layoutPos(Node node) {
      return node.getLayoutY();
    }

    @Override
    void setPosition(Node node, double pos) {
       // Each part starts at the left edge and spans the full width that setSize gives it.
       node.relocate(0,pos);
    }        
    
    @Override
    void setSize(Node node, double size) {
      node.resize(crossSize, size);
    }

    @Override
    void setDividerPosition(Divider divider, double y) {
      divider.relocate(0, y);
      divider.resize(crossSize, dividerThickness.get());
    }
    
    @Override
    void recalc() {
      // Example: height 300 with 1 divider of thickness 4 gives available 296, and crossSize takes
      // the pane width.
      this.available = pane.getHeight() - dividerCount()*dividerThickness.get();
      this.crossSize = pane.getWidth();
    }
  }
}
