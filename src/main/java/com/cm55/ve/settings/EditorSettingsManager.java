/*
 * Keeps the editor settings, which currently hold only the edit font size, with a default of 18.
 * Settings are loaded from the store on first access and cached. A call to setSettings replaces
 * the cache and persists the new value at once.
 */
package com.cm55.ve.settings;

import com.cm55.miniSerial.Serialized;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class EditorSettingsManager {

  @Inject private EditorSettings.EditorSettingsSerializer settingsSerializer;

  private EditorSettings settings;

  @Serialized(key=5205257415806101696L)
  public static class EditorSettings {
    public int editFontSize = 18;

    @Singleton
    public static class EditorSettingsSerializer extends SettingSerializer<EditorSettings> {
      public EditorSettingsSerializer() {
        super(EditorSettings.class);
      }
    }
  }

  /**
   * Lazy load: the store is read only on the first call, and later calls return the cached object,
   * so a caller that changes it changes the shared instance.
   */
  public EditorSettings getSettings() {
    if (settings == null) {
      this.settings = settingsSerializer.get();
    }
    return settings;
  }

  public void setSettings(EditorSettings setting) {
    assert setting != null;
    // Forces the one-time load before the cache is overwritten; the loaded value is then replaced
    // by the argument.
    getSettings();
    this.settings = setting;
    settingsSerializer.put(setting);
  }
}
