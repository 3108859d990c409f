/*
 * Persisted setting that remembers the last output directory picked for joined movies; the nested
 * singleton provider loads and stores it through SettingSerializer.
 */
package com.cm55.ve.concat.list;

import com.cm55.miniSerial.Serialized;
import com.cm55.ve.settings.SettingSerializer;
import com.google.inject.Singleton;

/**
 * ダイレクトリ使用情報。
 */
@Serialized(key=-6962609689760516914L)
public class DirectorySetting {

  @Singleton
  public static class DirectorySettingProvider extends SettingSerializer<DirectorySetting> {
    public DirectorySettingProvider() {
      super(DirectorySetting.class);
    }
  }
  /** 出力ディレクトリ */
  public String directory;

}
