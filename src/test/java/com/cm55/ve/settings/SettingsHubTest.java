package com.cm55.ve.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SettingsHubTest {

  /**
   * A setting stored through a SettingSerializer is read back from the folder: another folder
   * shows the default, and the first folder, opened again, gives the stored values.
   */
  @Test
  public void storedSettingIsReadBackFromFolder(@TempDir Path dir) throws Exception {
    File folder = dir.resolve("settings").toFile();
    // Every serializer get and put after this works against the given folder.
    SettingsHub.init(folder);
    IndexSetting setting = new IndexSetting.IndexSettingSerializer().get();
    setting.index = 2;
    setting.other = "stored";
    new IndexSetting.IndexSettingSerializer().put(setting);

    // A folder with nothing stored yields the defaults, 0 and null.
    SettingsHub.init(dir.resolve("empty").toFile());
    IndexSetting fresh = new IndexSetting.IndexSettingSerializer().get();
    assertEquals(0, fresh.index);
    assertNull(fresh.other);

    // Reopening the first folder must give back what was put there.
    SettingsHub.init(folder);
    IndexSetting read = new IndexSetting.IndexSettingSerializer().get();
    assertEquals(2, read.index);
    assertEquals("stored", read.other);
  }
}
