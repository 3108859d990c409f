/*
 * View of a subtitle file that holds one view per slot and can be redrawn.
 */
package com.cm55.ve.slot;

public interface SubFileView {

  void addView(Invalidatable slotView);

  void removeView(Invalidatable slotView);
  
  void refresh();
  
}
