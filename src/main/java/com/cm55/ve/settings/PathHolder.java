/*
 * Implemented by settings that store a single FilePath, which lets PathChooser edit them.
 */
package com.cm55.ve.settings;

public interface PathHolder {
  FilePath getPath();
}
