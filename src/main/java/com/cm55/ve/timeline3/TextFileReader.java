/*
 * Reads UTF-8 text files either as a list of lines or as one string, skipping a leading UTF-8 byte
 * order mark. Both public readers build a StreamReader and hand it to readWith. readWith returns
 * null for a missing file or one larger than MAX_SIZE bytes. Otherwise it opens a buffered stream,
 * steps past the BOM and passes the stream on. readTextWithNewlines builds on readLines to rejoin
 * the lines with "\n".
 */
package com.cm55.ve.timeline3;

import com.google.inject.Singleton;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * テキストファイル読み込みクラス。
 * とりわけあらゆる場合を考慮してテキストファイルを読み込んでくれる。
 *
 * ・BOMつきかもしれない
 * ・改行はCR+LFかもしれない
 */
@Singleton
public class TextFileReader {

  /** 読み込む最大ファイルサイズ */
  private static final int MAX_SIZE = 5000000;
  
  /** UTF-8 BOM */
  private static final byte[] UTF8_BOM = { (byte)0xef, (byte)0xbb, (byte)0xbf };
  
  /**
   * 単一ファイルの読み込みロジック
   * 
   * @param is InputStream
   * @return 読み込み結果
   */
  interface StreamReader<T> {
    /**
     * Receives the stream positioned just after any BOM; readWith closes the stream afterwards.
     */
    T read(InputStream is) throws IOException;
  }
  
  /**
   * 行のリストを提供
   */
  public List<String> readLines(File file) throws IOException {
    
    StreamReader<List<String>> r = new StreamReader<List<String>>() {

      // Each readLines call creates a new anonymous reader, so the list is never shared between
      // calls.
      List<String> lines = new ArrayList<String>();
      
      @Override
      public List<String> read(InputStream is) throws IOException {
        
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
          for (;;) {
            // readLine strips \n, \r\n and \r endings alike, which is what lets
            // readTextWithNewlines unify line endings.
            String line = reader.readLine();
            if (line == null) break;
            lines.add(line);
          }
        }
        return lines;
      }
      
    };
    
    return readWith(file, r);    
  }
  
  /**
   * テキストを提供する
   */
  public String readText(File file) throws IOException {
    
    StreamReader<String> r = new StreamReader<String>() {

      StringBuilder builder = new StringBuilder();
      
      @Override
      public String read(InputStream is) throws IOException {
        
        try (InputStreamReader reader = new InputStreamReader(is, "UTF-8")) {
          char[] buffer = new char[1024];
          for (;;) {
            int size = reader.read(buffer);
            // read returns -1 at end of stream, which ends the loop.
            if (size <= 0) break;
            builder.append(buffer, 0, size);
          }
        }
        return builder.toString();
      }
      
    };
    
    return readWith(file, r);    
  }
  
  /**
   * 行末を\nに統一した内容を得る。ファイルがサイズ超過、あるいはファイルが無い場合はnull
   */
  public String readTextWithNewlines(File file) throws IOException {
    List<String> lines = readLines(file);
    if (lines == null) return null;
    // Every line, including the last, gets a trailing "\n": lines "a" and "b" become "a\nb\n", and
    // a file with no lines gives "".
    return lines.stream().map(line -> line+"\n").collect(Collectors.joining());
  }
  
  
  /**
   * ファイルを読み込み
   * @param file ファイル
   * @return 読み込み結果。ファイルがサイズ超過、あるいはファイルが無い場合はnull
   * @throws IOException 
   */
  private <T> T readWith(File file, StreamReader<T> reader) throws IOException {
    
    if (!file.exists()) return null;
    // The limit is 5,000,000 bytes of file length, checked before opening; a larger file gives
    // null, not an exception.
    if (MAX_SIZE < file.length()) return null;
    
    // ファイル読み込み
    try (InputStream is = new BufferedInputStream(new FileInputStream(file))) {

      // 先頭を見てBOMが存在するか否かを確認
      is.mark(3);
      // When fewer than three bytes are reported available, no BOM check is made and nothing is
      // consumed.
      if (is.available() >= 3) {
        byte[] buffer = new byte[3];
        int r = is.read(buffer);
        // On a match nothing more is done, which leaves the three BOM bytes consumed; any other
        // result rewinds to the mark.
        if (r == 3 && Arrays.equals(buffer, UTF8_BOM)) {
        } else {
          is.reset();
        }
      }
      
      return reader.read(is);
    } 
    
  }

}
