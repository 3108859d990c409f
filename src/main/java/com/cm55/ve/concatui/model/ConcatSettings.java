/*
 * Persisted state of the concatenation window: split-pane sizes, list table column settings, and a
 * recovery record of the last session, stored through ConcatSettingsStore. Sizes or columns left
 * null were never saved, and the window then keeps its defaults.
 */
package com.cm55.ve.concatui.model;

import com.cm55.fx.FxTable;
import com.cm55.miniSerial.Serialized;
import com.cm55.ve.settings.ColumnSetting;
import com.cm55.ve.settings.FilePath;
import com.cm55.ve.settings.MovieState;
import com.cm55.ve.settings.ParentCheckedPath;
import com.cm55.ve.settings.SettingSerializer;
import com.google.inject.Singleton;

import java.io.File;

/**
 * サブタイトル連結ウィンドウ設定
 */
@Serialized(key = -7587313442620832262L)
public class ConcatSettings {

  /** メインスプリットペインの各部サイズ */
  public double[] mainPartSizes;

  /** スクリーンスプリットペインの各部サイズ */
  public double[] screenPartSizes;

  /** SubFile リストテーブルのカラム設定 */
  private ColumnSetting subConcatListTableColumnSetting;

  public void setColumnStates(FxTable.ColumnState[] columnStates) {
    subConcatListTableColumnSetting = ColumnSetting.fromColumnStates(columnStates);
  }

  public FxTable.ColumnState[] getColumnStates() {
    // Null until setColumnStates has run, which tells the caller there is nothing to restore.
    if (subConcatListTableColumnSetting == null) return null;
    return subConcatListTableColumnSetting.getColumnStates();
  }

  @Serialized
  public static class RecoverState {

    /** ムービーの状態 */
    public MovieState movieState = new MovieState();

    /** サブタイトルパート配列 */
    private SubtitlePart[] subtitleParts;

    /** 出力ファイル */
    public ParentCheckedPath outputFile = new ParentCheckedPath();

    public SubtitlePart[] getSubtitleParts() {

      // サブタイトル配列がnullなら、null
      if (subtitleParts == null) return null;

      // ファイルを得られないパートが一つでもあれば、null。
      for (SubtitlePart part : subtitleParts) {
        // A single part without a file makes the whole array null, so recovery is skipped rather
        // than done partially.
        if (part.subFile.getFile() == null) return null;
      }

      // OKの場合
      return subtitleParts;
    }

    public void setSubtitleParts(SubtitlePart[] parts) {
      this.subtitleParts = parts;
    }

    /** 回復可能か。 */
    public boolean isRecoverable() {

      // サブタイトル一覧が存在しないなら
      SubtitlePart[] files = getSubtitleParts();
      // An empty, non-null part array still passes, so a session with a movie but no subtitle
      // files counts as recoverable.
      if (files == null) return false;

      // movieStateにファイルが存在しない場合があり、その場合回復はしない。
      if (movieState.getFile() == null) return false;
      return true;
    }
  }

  /** リカバ状態 */
  public RecoverState recoverState = new RecoverState();

  @Serialized
  public static class SubtitlePart {
    public SubtitlePart() {}

    public SubtitlePart(File file, long offset) {

      this.subFile = new FilePath(file);
      this.offset = offset;
    }

    public FilePath subFile;
    public long offset;
  }

  @Singleton
  public static class ConcatSettingsStore extends SettingSerializer<ConcatSettings> {
    public ConcatSettingsStore() {
      super(ConcatSettings.class);
    }
  }

}
