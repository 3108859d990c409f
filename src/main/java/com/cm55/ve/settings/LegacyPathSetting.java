/*
 * Deprecated path setting stored under its own serialization key; it exposes a FilePath through
 * PathHolder, and its serializer is a singleton.
 */
package com.cm55.ve.settings;

import com.cm55.miniSerial.Serialized;
import com.google.inject.Singleton;

@Deprecated
@Serialized(key=-7371023491616848212L)
public class LegacyPathSetting implements PathHolder {

  public FilePath path = new FilePath();

  @Override
  public FilePath getPath() {
    return path;
  }

  /** LegacyPathSettingシリアライザ */
  @Singleton
  public static class LegacyPathSettingSerializer extends SettingSerializer<LegacyPathSetting> {
    public LegacyPathSettingSerializer() {
      super(LegacyPathSetting.class);
    }
  }

}
