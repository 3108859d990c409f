package com.cm55.ve.m.sub;

import com.cm55.miniSerial.Serialized;
import com.cm55.ve.settings.SettingSerializer;
import com.google.inject.Singleton;

/**
 * Persisted subtitle defaults: an initial slot duration in seconds and a characters-per-second
 * rate, where a stored value of zero or less reads as 10.
 */
@Serialized(key=-5315018163181877203L)
public class SubtitleSettings {

  /**
   * In seconds.
   */
  public double initialSlotDuration = 3.0;
  // 1秒当たりの文字数
  private int charsPerSecond = 0;

  /** 1秒当たりの文字数 */
  public int getCharsPerSecond() {
    // The field starts at 0, so the getter returns 10 until a positive value is set; after
    // setCharsPerSecond(-5) it still returns 10.
    if (charsPerSecond <= 0) return 10;
    else return charsPerSecond;
  }

  public void setCharsPerSecond(int value) {charsPerSecond = value;}

  public String toString() {
    // Reports the effective rate, not the raw field.
    return "initialSlotDuration:"+initialSlotDuration+",charsPerSecond:"+getCharsPerSecond();
  }

  @Singleton
  public static class SubtitleSettingsProvider extends SettingSerializer<SubtitleSettings> {
    public SubtitleSettingsProvider() {super(SubtitleSettings.class);}
  }

}
