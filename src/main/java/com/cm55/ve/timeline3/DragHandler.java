/*
 * Base for mouse dragging on a JavaFX node. install sets the node's press, drag and release
 * handlers and remembers the press position, then reports later movement to subclasses as offsets
 * from that point. Subclasses implement onPress and onDrag and may override onRelease, which does
 * nothing by default. All three handlers consume their events.
 */
package com.cm55.ve.timeline3;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;

public abstract class DragHandler {
    
  protected Node node;

  protected double startX, startY; 
    
  public DragHandler() {
  }
  public DragHandler(Node node) {
    install(node);
  }
  
  /**
   * ノードにマウスハンドラを設定する。一度だけ呼び出せる。
   */
  public void install(Node node) {
    // A non-null node marks the handler as installed, so a second install throws, including after
    // the node-taking constructor.
    if (this.node != null) throw new IllegalStateException("can be initialized only once");
    this.node = node;
    node.setOnMousePressed(new EventHandler<MouseEvent>() {
      @Override public void handle(MouseEvent event) {
        // Coordinates are in the node's local space; a press at (10, 20) followed by a drag to
        // (15, 18) reports onDrag(5, -2).
        startX = event.getX(); startY = event.getY();
        event.consume();
        onPress(startX, startY);
      }
    });
    node.setOnMouseDragged(new EventHandler<MouseEvent>() {
      @Override public void handle(MouseEvent event) {
        event.consume();
        double mouseMoveX = event.getX() - startX;
        double mouseMoveY = event.getY() - startY;
        onDrag(mouseMoveX, mouseMoveY);
      }      
    });
    node.setOnMouseReleased(new EventHandler<MouseEvent>() {
      @Override public void handle(MouseEvent event) {
        event.consume();
        double mouseMoveX = event.getX() - startX;
        double mouseMoveY = event.getY() - startY;        
        onRelease(mouseMoveX, mouseMoveY);
      }      
    });
  }
    
  /**
   * ドラッグ操作の開始。
   */
  protected abstract void onPress(double px, double py);
    
  /**
   * ドラッグ中。押下位置からの移動量を受け取る。
   */
  protected abstract void onDrag(double dx, double dy);
  
  protected void onRelease(double dx, double dy) {
   
  }
  
}
