/*
 * Base serializer that ties each setting class to the store returned by SettingsHub.get().
 */
package com.cm55.ve.settings;

import com.cm55.miniSerial.DataSerializer;

public class SettingSerializer<T> extends DataSerializer<T> {
  public SettingSerializer(Class<T> clazz) {
    super(SettingsHub.get(), clazz);
  }
}
