/*
 * Reads a list of lines from the front, emptying it in place; pushBack returns a peeked line.
 */
package com.cm55.ve.slot;

import java.util.List;

public class LineReader {
  List<String> lines;
  
  public LineReader(List<String> lines) {
    this.lines = lines;
  }
  
  public String readLine() {
    if (lines.size() == 0) return null;
    return lines.remove(0);
  }
  
  public void pushBack(String line) {
    lines.add(0, line);
  }
  
}
