/*
 * A styled Pane that tracks hover and drag state to switch to a resize cursor and to hand its
 * mouse handler to a listener. Entering or leaving the divider updates DividerState. When hover or
 * drag first begins, the cursor changes and the listener receives the handler. When both have
 * ended, the cursor resets and the listener's endDrag() runs. The handler records the press
 * coordinate along the axis and reports each drag as the offset from it through moveBy(). Because
 * of this, the listener must be set before the mouse first enters the divider.
 */
package com.cm55.fx.split;

import javafx.scene.Cursor;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

/**
 * 垂直あるいは水平方向のデバイダ。
 * <UL>
 * <LI>マウスが領域に入るとマウスの形が変わる
 * <LI>マウスが領域上でドラッグされるとリスナのmoveByが実行される
 * </UL>
 */
public class Divider extends Pane {
  
  /** horizontal=true ならば縦線、falseならば水平線となる */
  private boolean horizontal;
  
  public Divider(boolean horizontal) {

    this.horizontal = horizontal;    
    // setAll replaces any existing style classes with the single class for this orientation.
    if (horizontal) getStyleClass().setAll("horizontal-divider");
    else getStyleClass().setAll("vertical-divider");
          
    this.state = new DividerState();

    setOnMouseEntered(e->state.setHovered(true));
    setOnMouseExited(e-> state.setHovered(false));
    
  }
  
  /** リスナをセットする */
  public void setListener(DividerListener listener) { this.listener = listener; }

  /** リスナ */
  private DividerListener listener;
  
  private DividerState state;
  
  class DividerState {

    private boolean hovered;
    private boolean dragging;
    private boolean cursorSet;
    
    void setHovered(boolean hovered) {
      this.hovered = hovered;
      updateCursor();
    }

    void setDragging(boolean dragging) {
      this.dragging = dragging;
      updateCursor();
    }    
    
    void updateCursor() {
      // cursorSet makes the enter and leave actions run only once each, however many hover and
      // drag changes arrive.
      if (!cursorSet) {
        if (!hovered && !dragging)  return;
        if (horizontal) {
          setCursor(Cursor.H_RESIZE);
        }
        else {
          setCursor(Cursor.V_RESIZE);
        }
        cursorSet = true;
        
        // マウスハンドラをセットする
        listener.setMouseHandler(mouseHandler);
        
      }
      else {
        // The cursor stays set while either the hover or the drag is still active.
        if (hovered || dragging) return;
        setCursor(Cursor.DEFAULT); cursorSet = false;
        listener.endDrag();
      }    
    }    
  }
  
  private DividerMouseHandler mouseHandler = new DividerMouseHandler() {

    public double dragStart;
    
    @Override
    public void onPress(MouseEvent me) {
      // A press counts only if it starts while the mouse is over the divider.
      if (!state.hovered) return;
      state.setDragging(true);
      dragStart = position(me);
    }

    @Override
    public void onDrag(MouseEvent me) {
      if (!state.dragging) return;
      // The offset is measured from the press, not from the previous drag event: a press at 100
      // and a drag to 130 give moveBy(30).
      listener.moveBy(position(me) - dragStart);
    }

    private double position(MouseEvent me) {
      if (horizontal) return me.getX();
      return me.getY();
    }
    
    @Override
    public void onRelease(MouseEvent me) {
      // If the mouse has also left, this resets the cursor and triggers endDrag() through
      // updateCursor().
      state.setDragging(false);
    }      
    
  };
  
  public interface DividerListener {
    /** マウスハンドラをセットする。マウスが領域に入ったとき、またはドラッグが始まったときに呼ばれる */
    void setMouseHandler(DividerMouseHandler mouseHandler);
    
    /** ドラッグ中にマウスを移動すると、ドラッグ開始位置からの移動量を引数に呼ばれる  */
    void moveBy(double amount);
    
    /** マウスが領域外にありドラッグもしていない状態になったときに呼び出される */
    void endDrag(); 
  }

}
