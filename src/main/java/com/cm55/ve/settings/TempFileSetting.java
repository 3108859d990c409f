/*
 * Persisted temp-file setting: an optional absolute directory path and an optional waveform size
 * limit in MB. Both getters fall back to defaults when unset. The directory getter also creates
 * the directory each time it is called. The nested serializer stores and loads it.
 */
package com.cm55.ve.settings;

import com.cm55.miniSerial.Serialized;
import com.google.inject.Singleton;

import java.io.File;

/**
 * 一時ファイル設定
 *
 */
@Serialized(key=1767522427812986856L)
public class TempFileSetting {

  /**
   * 一時ファイルを格納するディレクトリ。null以外の場合は絶対パス。
   */
  private String directory;
   
  /**
   * 波形ファイルの最大サイズ(MB)。nullの場合はgetterで既定値を返す。
   */
  private Integer maxWaveformSize;
  
  public int getMaxWaveformSize() {
    // An unset limit reads as 30 MB.
    if (maxWaveformSize == null) return 30;
    return maxWaveformSize;
  }
  
  public void setMaxWaveformSize(int value) {
    this.maxWaveformSize = value;
  }
  
  /**
   * 一時ファイル用ディレクトリを決定する。
   * このメソッドはキャッシングせず、必ずディレクトリの存在を確認している。
   */
  public File getDirectory() {
    // The configured directory is used only if it exists as a directory after mkdirs. Otherwise,
    // such as when the path is a file or cannot be created, java.io.tmpdir/subsupport is used.
    if (directory != null) {
      File dir = new File(directory);
      dir.mkdirs();
      if (dir.exists() && dir.isDirectory()) return dir;
    }
    File dir = new File(System.getProperty("java.io.tmpdir"), "subsupport");
    dir.mkdirs();
    return dir;
  }
  
  /**
   * ディレクトリを設定する。
   */
  public void setDirectory(File file) {
    // Stored as an absolute path, so a relative File resolves against the current directory at the
    // time it is set.
    this.directory = file.getAbsolutePath();
  }
  

  /**
   * 永続化関係
   */
  @Singleton
  public static class TempFileSettingSerializer extends SettingSerializer<TempFileSetting> {
    public TempFileSettingSerializer() { super(TempFileSetting.class); }
  }
}
