/*
 * Immutable holder of a text offset with its line and column; toString() prints all three
 * separated by commas.
 */
package com.cm55.fx.editor;

public class TextPosition {

  /**
   * コンストラクタ
   */
  public TextPosition(int offset, int line, int column) {
    this.offset = offset;
    this.line = line;
    this.column = column;
  }
  
  public final int offset;
  public final int line;
  public final int column;
  
  public String toString() {
    return offset +","+line+","+column;
  }
  
}
