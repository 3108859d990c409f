/*
 * Persisted state of the translator window: split sizes, both file paths, the editing line, and
 * the sync and web search flags. ViewSettingsProvider is the singleton serializer that
 * TranslatorView reads at creation and writes on close.
 */
package com.cm55.ve.editor;

import com.cm55.miniSerial.Serialized;
import com.cm55.ve.settings.FilePath;
import com.cm55.ve.settings.SettingSerializer;
import com.google.inject.Singleton;

@Serialized(key=9108858200555636732L)
public class ViewSettings {

  /**
   * Null until the first close stores the split sizes.
   */
  public double mainPartSizes[];

  public FilePath refFile = new FilePath();

  public FilePath editFile = new FilePath();

  /** テキストスクロール位置 */
  public int editLineNumber;

  /**
   * Defaults to true on fresh settings; TranslatorView applies it after any file restore.
   */
  public boolean syncCaretPosition = true;

  public boolean webSearch = true;

  /**
   * The restore prompt is offered only when both paths hold a file.
   */
  public boolean hasBothFiles() {
    return refFile.getFile() != null && editFile.getFile() != null;
  }

  @Singleton
  public static class ViewSettingsProvider extends SettingSerializer<ViewSettings> {
    public ViewSettingsProvider() {
      super(ViewSettings.class);
    }
  }

}
