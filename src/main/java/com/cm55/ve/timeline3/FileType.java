/*
 * Lists the media types the application recognises, each with its lower-case extension, plus
 * UNKNOWN. The nested detector maps an existing file to a type by comparing the lower-cased text
 * after its last dot with each constant's extension.
 */
package com.cm55.ve.timeline3;

import com.google.inject.Singleton;

import java.io.File;

/**
 * ファイルタイプ
 */
public enum FileType {

  /** MP4ファイル */
  MP4("mp4"),
  /** MP3ファイル */
  MP3("mp3"),
  
  UNKNOWN("unknown");
  
  public final String extension;

  
  public static FileType[] copyValues() {
    // Callers get their own array, so changing it cannot affect the enum's constants.
    return FileType.values().clone();
  }
  
  public static FileType parse(String name) {
    // Matches the constant name, not the extension: "MP4" works, while "mp4" throws
    // IllegalArgumentException.
    return Enum.valueOf(FileType.class, name);
  }
  
  private FileType(String ext) { this.extension = ext; }
  
  @Singleton
  public static class FileTypeDetector {
    
    /**
     * 与えられたファイルからファイルタイプを判断
     */
    public FileType detect(File file) {
      
      // ファイルが存在しなければ不明
      if (!file.exists()) return UNKNOWN;
      // Lower-casing lets "Movie.MP4" match MP4.
      String name = file.getName().toLowerCase();
      
      int dot = name.lastIndexOf('.');
      // ファイル名に.が含まれていなければ不明
      if (dot < 0) return UNKNOWN;
      
      // 拡張子がどれかに一致すればそのタイプ
      String ext = name.substring(dot+1);
      for (FileType fileType: FileType.copyValues()) {
        if (fileType.extension.equals(ext)) return fileType;
      }
      
      // 一致するものが無ければ不明
      return UNKNOWN;
    }
  }
}
