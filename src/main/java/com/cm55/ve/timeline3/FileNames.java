/*
 * String helpers for file names: replacing the extension of a name and finding the prefix shared
 * by a collection of names. Both work on characters only and never touch the file system.
 */
package com.cm55.ve.timeline3;

import com.google.inject.Singleton;

import java.io.File;
import java.util.Collection;

/**
 * ファイル名関連
 */
@Singleton
public class FileNames {

  /**
   * nameのファイル部分について、その拡張子を指定の拡張子で置き換える
   */
  public String replaceExtension(String name, String ext) {
    // A null name passes through unchanged.
    if (name == null) return null;
    int dot = name.lastIndexOf('.');
    // A dot before the last separator belongs to a folder, so the file itself has no extension.
    if (dot < 0 || dot < Math.max(name.lastIndexOf('/'), name.lastIndexOf(File.separatorChar))) return name + "."+ext;
    // Only the last dot counts, so "clip.v2.mp4" with "srt" becomes "clip.v2.srt". A name with no
    // dot, such as "clip", gets the extension appended as "clip.srt".
    return name.substring(0, dot)+"."+ext;
  }
  
  /**
   * すべての名前に共通する先頭部分を得る。無い場合はnull
   */
  public String commonPrefix(Collection<String> names) {
    String[] namesArray = names.toArray(new String[0]);
    // An empty collection gives null, and a single name is returned whole.
    if (namesArray.length == 0) return null;
    if (namesArray.length == 1) return namesArray[0];
    
    String result = namesArray[0];
    for (int i = 1; i < namesArray.length; i++) {
      // The prefix narrows pair by pair: "video1.mp4" and "video2.mp4" give "video", and adding
      // "vide.txt" narrows it to "vide". Once nothing is shared, the result is null.
      result = commonPrefixOf(result, namesArray[i]);
      if (result == null) return null;
    }
    return result;
  }
  
  private String commonPrefixOf(String first, String second) {
    
    char[] firstChars = first.toCharArray();
    char[] secondChars = second.toCharArray();
    int length = Math.min(firstChars.length, secondChars.length);
    
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < length; i++) {
      if (firstChars[i] != secondChars[i]) break;
      s.append(firstChars[i]);
    }

    // An empty shared prefix is reported as null, never as "".
    if (s.length() == 0) return null;
    return s.toString();
  }
}
