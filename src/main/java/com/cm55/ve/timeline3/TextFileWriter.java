/*
 * Writes text to a file as UTF-8, re-splitting it into lines and ending each with the separator
 * chosen in the injected line-separator setting. Every line, including the last, is followed by
 * that separator, so "a\r\nb" written with "\n" becomes "a\nb\n".
 */
package com.cm55.ve.timeline3;

import com.cm55.ve.settings.LineSeparatorSetting.LineSeparatorSettingSerializer;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;

/**
 * テキストファイルの書き出し。
 * 
 * 出力する改行は保存時の設定による。
 */
@Singleton
public class TextFileWriter {

  @Inject private LineSeparatorSettingSerializer settingsProvider;
  
  /**
   * テキストを書き出し
   * @param file 対象ファイル
   * @param text テキスト
   */
  public void write(File file, String text) throws IOException {
    // The separator is read once per call, before the file is opened. Splitting through
    // BufferedReader treats \n, \r\n and \r alike, and an empty text yields an empty file.
    String newLine = settingsProvider.get().separator;
    BufferedReader reader = new BufferedReader(new StringReader(text));
    try (OutputStream os = new FileOutputStream(file);
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"))
    ) {
      for (;;) {
        String line = reader.readLine();
        if (line == null) break;
        writer.write(line + newLine);
      }
    }
  }
  
}
