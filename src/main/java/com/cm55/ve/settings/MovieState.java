/*
 * Serializable record of a movie and a playback time; the file passes through FilePath, so only
 * existing files are kept.
 */
package com.cm55.ve.settings;

import com.cm55.miniSerial.Serialized;

import java.io.File;

/**
 * ムービーの状態
 */
@Serialized
public class MovieState {
  private FilePath file = new FilePath();
  public long time;

  public void setFile(File file) { this.file.setFile(file); }
  public File getFile() { return this.file.getFile(); }

  public void setTime(long time) { this.time = time; }
  public long getTime() { return time; }
}
