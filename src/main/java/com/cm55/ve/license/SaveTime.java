/*
 * Persisted record of the last time, in milliseconds from System.currentTimeMillis, at which
 * TrialChecker allowed an action; SaveTimeStore reads and writes it as a setting.
 */
package com.cm55.ve.license;

import com.cm55.miniSerial.Serialized;
import com.cm55.ve.settings.SettingSerializer;
import com.google.inject.Singleton;

/**
 * ライセンスチェックが行われていない時の保存データ
 */
@Serialized(key = 378321991224358915L)
public class SaveTime {
  
  /* 最後の保存時刻ミリ秒 */
  public long lastSave = 0;

  
  @Singleton
  public static class SaveTimeStore extends SettingSerializer<SaveTime> {
    public SaveTimeStore() {
      super(SaveTime.class);
    }
  }

}
