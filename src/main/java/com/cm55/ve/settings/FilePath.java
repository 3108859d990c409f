/*
 * Stores a file as an absolute path string for serialization, and keeps or returns a file only
 * while it exists on disk.
 */
package com.cm55.ve.settings;

import com.cm55.miniSerial.Serialized;

import java.io.File;
import java.util.Optional;

/**
 * シリアライズ可能なファイルパス
 */
@Serialized(key=-4069057649147625984L)
public class FilePath {

  private String path;

  public FilePath() {}

  public FilePath(File file) {
    setFile(file);
  }

  public void setFile(File file) {
    // The old path is cleared first, so a null or missing file leaves the holder empty rather than
    // keeping the previous value.
    path = null;
    if (file == null) return;
    if (!file.exists()) return;
    path = file.getAbsolutePath();
  }

  /**
   * Returns null when the stored file has since been deleted, while getOptionalPath still reports
   * the stored string.
   */
  public File getFile() {
    if (path == null) return null;
    File file = new File(path);
    if (!file.exists()) return null;
    return file;
  }

  public Optional<String>getOptionalPath() {
    return Optional.ofNullable(path);
  }
}
