/*
 * Serializable file path whose getFile only requires the parent directory to exist, unlike
 * FilePath, which requires the file itself.
 */
package com.cm55.ve.settings;

import com.cm55.miniSerial.Serialized;

import java.io.File;

/**
 * シリアライズ可能な親が存在するファイルパス。
 */
@Serialized(key=1780514268237188729L)
public class ParentCheckedPath {

  private String path;

  public ParentCheckedPath() {}
  private ParentCheckedPath(String path) { this.path = path; }

  public void setPath(File file) {
    // The path is cleared first, and it is only set when the file exists at the time of the call.
    path = null;
    if (file == null) return;
    if (!file.exists()) return;
    path = file.getAbsolutePath();
  }

  public File getFile() {
    if (path == null) return null;
    File file = new File(path);
    File parent = file.getParentFile();
    // Only the parent is checked, so the returned file itself may be missing, for example when its
    // directory exists but the file was deleted.
    if (!parent.exists() || !parent.isDirectory()) return null;
    return file;
  }

  /**
   * The copy shares the stored string, which is immutable, so the two objects change
   * independently.
   */
  public ParentCheckedPath copy() {
    return new ParentCheckedPath(path);
  }
}
