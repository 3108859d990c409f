/*
 * Holds the shared pixel height of cut boxes and of the cut timeline pane.
 */
package com.cm55.ve.cut.view;

public interface TimelineConstants {
  
  public static final int boxHeight = 30;

}
