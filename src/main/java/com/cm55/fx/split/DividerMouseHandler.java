/*
 * Receives the mouse press, drag and release events that drive a divider drag.
 */
package com.cm55.fx.split;

import javafx.scene.input.MouseEvent;

public interface DividerMouseHandler {
  
  void onPress(MouseEvent me);
  
  void onDrag(MouseEvent me);
  
  void onRelease(MouseEvent me);
  
}
