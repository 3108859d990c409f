/*
 * Builds the view of a subtitle file and one view per slot.
 */
package com.cm55.ve.slot;

import com.cm55.ve.playback.Environment;

public interface NodeCreator {
  
  SubFileView createSubFileView(Environment environ, SubFile subFile);
  
  Invalidatable createSlotView(Environment environ, Slot slot);
  
}
