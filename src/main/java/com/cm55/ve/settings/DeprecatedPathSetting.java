/*
 * Deprecated path setting stored under its own serialization key; it exposes its FilePath through
 * PathHolder and has a singleton serializer bound to the shared settings store.
 */
package com.cm55.ve.settings;

import com.cm55.miniSerial.Serialized;
import com.google.inject.Singleton;

@Deprecated
@Serialized(key=-8627118358534230543L)
public class DeprecatedPathSetting implements PathHolder {

  public FilePath path = new FilePath();

  @Override
  public FilePath getPath() {
    return path;
  }

  /** DeprecatedPathSettingシリアライザ */
  @Singleton
  public static class DeprecatedPathSettingSerializer extends SettingSerializer<DeprecatedPathSetting> {
    public DeprecatedPathSettingSerializer() {
      super(DeprecatedPathSetting.class);
    }
  }


}
