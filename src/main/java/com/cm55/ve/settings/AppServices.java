/*
 * Hands out paths in the configured temp directory and keeps a list of the files it has named, so
 * they can be deleted together later. createFile and getFile only build File objects from
 * TempFileManager's directory. getWaveformFile derives a per-media name that matches the pattern
 * trimToLimit scans, so waveform files are subject to the size limit. Plain created files use a
 * different prefix and are never trimmed.
 */
package com.cm55.ve.settings;

import com.cm55.ve.timeline3.FileIdent;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppServices {

  @Inject private TempFileManager tempFileManager;
  /**
   * Only files from createFile are recorded here; getFile and getWaveformFile paths are not.
   * deleteCreated empties the list.
   */
  private List<File> createdFiles = new ArrayList<>();
  @Inject private FileIdent.FileIdentFactory fileIdentFactory;
  
  /**
   * 一時ファイルを格納するディレクトリ。
   */
  public File getDirectory() {
    return tempFileManager.getDirectory();
  }
  
  /**
   * ユニークな一時ファイルを生成する
   */
  public File createFile() {
    File file = tempFileManager.createTempFile();
    createdFiles.add(file);
    return file;
  }
  
  public File getFile(String name) {
    return new File(tempFileManager.getDirectory(), name);
  }
  
  /**
   * 生成されたファイルを削除する
   */
  public void deleteCreated() {
    for (File file: createdFiles) file.delete();
    // The list is replaced after deleting, so a second call does not delete the same files again.
    createdFiles = new ArrayList<>();
  }
  
  /**
   * MP4ファイルに対する波形ファイル
   */
  public File getWaveformFile(File mp4File) {
    FileIdent fileIdent = fileIdentFactory.fromFile(mp4File);
    // A null result here means no waveform path exists for that media file, and callers get null.
    if (fileIdent == null) return null;
    
    // The resulting name is WAVEFORM_PREFIX + fileIdent text + TEMP_SUFFIX, which is exactly what
    // trimToLimit counts and deletes.
    String filename = TempFileManager.WAVEFORM_PREFIX + fileIdent + TempFileManager.TEMP_SUFFIX ;
    return new File(getDirectory(), filename);
  }
  
  /**
   * ファイルの量を制限してトリムする
   */
  public void trim() {
    tempFileManager.trimToLimit();
  }
  
  
  
  
  
  
  
  public static void main(String[] args) {
    Random r = new Random();
    System.out.println(""+Long.toHexString(r.nextLong()));    
  }
}
