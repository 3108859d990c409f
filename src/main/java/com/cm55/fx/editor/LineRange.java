/*
 * Immutable, inclusive span of lines; the constructor derives the line count and the middle line,
 * and equality compares only the two ends.
 */
package com.cm55.fx.editor;

/**
 * テキストエリア内のライン範囲を表す値オブジェクト。
 */
public class LineRange  {
  
  public LineRange(int min, int max) {
    this.startLine = min;
    this.endLine = max;
    this.lineCount = Math.max(0, max - min + 1);
    this.middleLine = Math.max(0, (max + min) / 2);
  }
  
  /** 開始ライン */
  public final int startLine;

  /** 終了ライン */
  public final int endLine;
  
  /** 中央ライン */
  public final int middleLine;
  
  /** ライン数、最低でも0 */
  public final int lineCount;
  
  public String toString() {
    return startLine+","+endLine+","+middleLine+","+lineCount;
  }
  
  public boolean equals(Object o) {
    if (!(o instanceof LineRange)) return false;
    LineRange that = (LineRange)o;
    return startLine == that.startLine && endLine == that.endLine;
  }
}
