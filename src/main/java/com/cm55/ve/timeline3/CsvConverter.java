/*
 * Turns CSV held as bytes, a string or a file into a two-dimensional String array with one inner
 * array per record, and turns such an array back into text. Every parse path funnels into
 * parseReader. parseReader reads records with Super CSV's standard preferences until the reader
 * returns null. The Guice ImplementedBy binding makes CsvConverterImpl the injected
 * implementation, shared as a singleton.
 */
package com.cm55.ve.timeline3;

import com.google.common.io.Files;
import com.google.inject.ImplementedBy;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.supercsv.io.CsvListReader;
import org.supercsv.prefs.CsvPreference;

/**
 * CSVの変換
 */
@ImplementedBy(CsvConverter.CsvConverterImpl.class)
public interface CsvConverter {
  
  /** 
   * バイト配列からCSVを得る
   */
  public String[][] parseBytes(byte[] csvBytes, String csvEncoding);
  
  /**
   * CSVをテキストから取得
   */
  public String[][] parseText(String text);
  
  /**
   * ファイルから得る
   */
  public String[][] parseFile(File input, String encoding) throws IOException;
  
  public String toCsv(String[][] csv);
  
  @Singleton
  public static class CsvConverterImpl implements CsvConverter {

    @Override
    public String[][] parseBytes(byte[] csvBytes, String csvEncoding) {
      String csvText;
      try {
        // An unknown encoding name surfaces as an unchecked RuntimeException wrapping the checked
        // exception.
        csvText = new String(csvBytes, csvEncoding);
      } catch (Exception ex) {
        throw new RuntimeException(ex);
      }
      return parseText(csvText);
    }

    @Override
    public String[][] parseText(String text) {
      return parseReader(new StringReader(text));
    }

    /**
     * ファイルでパースする
     */
    @Override
    public String[][] parseFile(File input, String encoding) throws IOException {
      StringBuilder s = new StringBuilder();
      // Lines are rejoined with "\n", so CR+LF files reach the parser with plain LF endings; a
      // quoted field spanning lines keeps its break as "\n".
      for (String line: Files.readLines(input, Charset.forName(encoding))) {
        s.append(line + "\n");
      }
      return parseReader(new StringReader(s.toString()));
    }
    
    String[][] parseReader(Reader reader) {
      CsvListReader listReader = new CsvListReader(reader, CsvPreference.STANDARD_PREFERENCE);
      
      try {
        List<String[]> lines = new ArrayList<String[]>();
        for (;;) {
          List<String> cellList = listReader.read();
          if (cellList == null) break;
          // Records may have different cell counts, so the result can be ragged; input with no
          // records yields a zero-length array.
          String[] cellArray = cellList.toArray(new String[0]);
          lines.add(cellArray);
        }
        return lines.toArray(new String[0][]);
      } catch (IOException ex) {
        // Read failures are rethrown unchecked, keeping only the message. The finally block still
        // closes the reader and ignores any error on close.
        throw new RuntimeException("読み込みできません："+ex.getMessage());
      } finally {
        try { listReader.close(); } catch (IOException ex) { }
      }
  }
  
  @Override
  public String toCsv(String[][] csv) {
    StringBuilder s = new StringBuilder();
    for (int y = 0; y < csv.length; y++) {
      String[] cells = csv[y];
      for (int x = 0; x < cells.length; x++) 
        s.append(""+cells[x]+",");
      s.append("\n");
    }
    return s.toString();
  }
  }
  
}
