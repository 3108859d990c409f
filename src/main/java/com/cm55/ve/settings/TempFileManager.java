/*
 * Owns the temp-file settings and the size limit for waveform files. It loads TempFileSetting
 * lazily from its serializer and keeps that instance. setSetting saves a new setting and trims at
 * once. trimToLimit counts only files named with WAVEFORM_PREFIX and TEMP_SUFFIX, and deletes the
 * oldest until the total fits the limit.
 */
package com.cm55.ve.settings;

import com.cm55.ve.i18n.Messages;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Random;

/**
 * 一時ファイル管理
 */
@Singleton
public class TempFileManager {

  /**
   * Shared with AppServices.getWaveformFile so that waveform names match the trim filter.
   */
  public static final String WAVEFORM_PREFIX = "waveform-";
  public static final String TEMP_SUFFIX = ".tmp";
  
  private TempFileSetting setting;
  private Random random = new Random();
  
  @Inject private TempFileSetting.TempFileSettingSerializer settingSerializer;
  @Inject private Messages messages;

  /**
   * 一時ファイルを格納するディレクトリ。
   */
  public File getDirectory() {
    return getSetting().getDirectory();
  }
  
  /**
   * デフォルトの一時ファイルディレクトリ。
   */
  public File getDefaultDirectory() {
    // Same location that TempFileSetting.getDirectory falls back to.
    return new File(System.getProperty("java.io.tmpdir"), "subsupport");
  }

  
  
  /**
   * ユニークな一時ファイルを生成する
   */
  public File createTempFile() {
    // Only builds a path from a random 64-bit hex name and does not create the file. The
    // "subsupport-" prefix keeps these files out of trimToLimit.
    return new File(getDirectory(), "subsupport-" + Long.toHexString(random.nextLong())+".tmp");
  }
   
  /**
   * 現在の設定
   */
  public TempFileSetting getSetting() {
    // Loaded once, on first use. After that the cached instance is returned, even if the stored
    // value changes.
    if (setting == null) setting = settingSerializer.get();
    return setting;
  }
   
  /**
   * 新しい設定
   */
  public void setSetting(TempFileSetting setting) {
    getSetting();
    this.setting = setting;
    settingSerializer.put(setting);
    // Trims right away so a smaller limit or a new directory takes effect at once.
    trimToLimit();
  }
  
  /**
   * 設定されている情報
   */
  public String getInfo() {
    StringBuilder info = new StringBuilder();
    
    info.append(getSetting().getDirectory().getAbsolutePath() + "\n");
    // The field is non-null here because getSetting() on the previous line loaded it.
    info.append(messages.get(Messages.MAX_SIZE_LABEL)+" : " + setting.getMaxWaveformSize() + "\n");
    
    return info.toString();
  }
  
  /**
   * 波形ファイルの量を制限してトリムする
   */
  public void trimToLimit() {
    File folder = getDirectory();

    // ファイルを取得
    File[]files = folder.listFiles(new FileFilter() {
      @Override
      public boolean accept(File file) {
        String name = file.getName();
        return name.startsWith(WAVEFORM_PREFIX) && name.endsWith(TEMP_SUFFIX);
      }
    });
    // ファイルの合計サイズ
    long totalAmount = Arrays.stream(files).mapToLong(file -> file.length()).sum();
    // 最大サイズ
    long maxSize = getSetting().getMaxWaveformSize() * 1000L * 1000L;
    if (totalAmount <= maxSize) return;
    
    // 古いファイルから削除を行う
    Arrays.sort(files, (f1, f2) -> (int)Math.signum(f1.lastModified() - f2.lastModified()));
    for (File file: files) {
      // The length is read before deleting. For example, at 32 MB with a 30 MB limit, files are
      // removed from the oldest until the total is at most 30 MB.
      long length = file.length();
      file.delete();
      totalAmount -= length;
      if (totalAmount <= maxSize) break;
    }
  }
}
