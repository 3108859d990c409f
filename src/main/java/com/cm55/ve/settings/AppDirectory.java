package com.cm55.ve.settings;

import java.io.File;

/**
 * The application's own folder: the settings folder given to SettingsHub.init.
 */
public class AppDirectory {

  /**
   * Null until SettingsHub.init has run.
   */
  public static File get() {
    return SettingsHub.get().getFolder();
  }
}
