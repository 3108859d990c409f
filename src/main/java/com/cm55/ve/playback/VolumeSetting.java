/*
 * Persisted volume setting with a default of 30; the nested singleton serializer passes
 * VolumeSetting's class to the generic SettingSerializer.
 */
package com.cm55.ve.playback;

import com.cm55.miniSerial.Serialized;
import com.cm55.ve.settings.SettingSerializer;
import com.google.inject.Singleton;

@Serialized(key = -7131914510990748115L)
public class VolumeSetting {

  public int value = 30;

  public VolumeSetting() {}
  
  public VolumeSetting(int value) {
    this.value = value;
  }
  
  @Singleton
  public static class VolumeSettingSerializer extends SettingSerializer<VolumeSetting> {
    public VolumeSettingSerializer() {
      super(VolumeSetting.class);
    }
  }
}
