package com.cm55.fx.editor;

/**
 * Gives the range of lines now visible in a text area.
 */
public interface LineSource {

  /**
   * A lineCount of 0 means no lines are known yet; LineScroller then tries again.
   */
  LineRange getRange();
  
}
