package com.cm55.fx;

/**
 * Horizontal alignment of the cells of a table column.
 */
public enum FxAlign {
  /**
   * Each value names a horizontal position only; vertical placement is not set through it.
   */
  LEFT, CENTER, RIGHT;
}
