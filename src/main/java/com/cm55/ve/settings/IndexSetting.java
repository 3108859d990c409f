/*
 * Persisted setting holding an integer index and an additional string, with a singleton serializer
 * bound to the shared settings store.
 */
package com.cm55.ve.settings;

import com.cm55.miniSerial.Serialized;
import com.google.inject.Singleton;

@Serialized(key=-7371923541616848212L)
public class IndexSetting {
  public int index;
  public String other;

  /** IndexSettingシリアライザ */
  @Singleton
  public static class IndexSettingSerializer extends SettingSerializer<IndexSetting> {
    public IndexSettingSerializer() {
      super(IndexSetting.class);
    }
  }
}
