/*
 * Writes CSV rows to a file in four steps. open creates a UTF-8 writer, writeCell appends quoted
 * cells to a buffer for the current row, endRow writes that buffer plus the line separator from
 * the injected setting, and close ends the file. Calls must follow that order, because before open
 * the buffer and writer are null.
 */
package com.cm55.ve.timeline3;

import com.cm55.ve.settings.LineSeparatorSetting.LineSeparatorSettingSerializer;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class CsvWriter {
   
    /** 出力行セパレータ */
  @Inject LineSeparatorSettingSerializer settings;
  private StringBuilder buffer;
  private PrintWriter writer;
  
  public void open(File output, String encoding) throws IOException {
    // [ToDo] エンコーディングUTF-8決め打ち
    writer = new PrintWriter(output, "UTF-8");
    buffer = new StringBuilder();    
  }

  /** セルを出力する */
  public void writeCell(Object o) {
    // The first cell of a row finds the buffer empty and gets no leading comma; every later cell
    // does.
    if (buffer.length() > 0) buffer.append(",");
    if (o == null) o = "";
    // quoteする
    buffer.append(quote(o.toString()));
  }
  
  private String quote(String input) {
    StringBuilder field = new StringBuilder();
    for (char ch : input.toCharArray()) {
      // Every double quote is doubled and the field is wrapped in quotes, so the text a"b is
      // written as "a""b".
      if (ch == '"') field.append('"');
      field.append(ch);
    }
    return '"' + field.toString() + '"';
  }
      
  /** 行の終了。1行がすべてのセルを含んでなければならないが、それはそのようにすればよい */
  public void endRow() {
    writer.print(buffer.toString());
    writer.print(settings.get().separator);
    // A fresh buffer starts the next row.
    buffer = new StringBuilder();
  }
  
  /**
   * クローズする
   */
  public void close() {
    writer.close();
    writer = null;
  }

}
