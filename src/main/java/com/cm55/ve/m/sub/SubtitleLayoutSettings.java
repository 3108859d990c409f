package com.cm55.ve.m.sub;

import com.cm55.fx.FxTable.ColumnState;
import com.cm55.miniSerial.Serialized;
import com.cm55.ve.settings.ColumnSetting;
import com.cm55.ve.settings.FilePath;
import com.cm55.ve.settings.MovieState;
import com.cm55.ve.settings.SettingSerializer;
import com.google.inject.Singleton;

/**
 * Persisted layout state for the subtitle screens: whether the reference table is visible,
 * split-pane sizes, column states for two tables, preceding and succeeding counts, and recovery
 * paths. The counts are stored as given and clamped to 0 through 30 when read. Column states are
 * converted to ColumnSetting when stored and back when read, and are null if never set.
 */
@Serialized(key=-5593235207755107241L)
public class SubtitleLayoutSettings {

  /** 参照用スロット一覧テーブルを表示するか */
  public boolean refListTableVisible = false;

  /** メインの分割設定 */
  public double[] mainPartSizes;

  /** 左側の分割設定 */
  public double[] leftPartSizes;

  /** 中央の分割設定 */
  public double[] centerPartSizes;

  /**
   * Stored as ColumnSetting; the getters return null until the matching setter has run.
   */
  private ColumnSetting subRefListTableColumnSetting;
  private ColumnSetting subEditListTableColumnSetting;

  /**
   * Defaults of 5; the stored value is raw and is clamped only by the getters.
   */
  private int subRefPreceeding = 5;
  private int subRefSucceeding = 5;

  /**
   * 復旧用の状態
   */
  @Serialized
  public static class RecoverState {

    /** 字幕ファイル */
    public FilePath subRefFile = new FilePath();

    /** 编集用字幕ファイル */
    public FilePath subEditFile = new FilePath();

    /** 動画ファイル */
    public MovieState movieState = new MovieState();

    /** 復旧可能か */
    public boolean isRestorable() {
      // 编集字幕ファイルがあるか
      if (subEditFile.getFile() == null) return false;

      // 動画ファイルがあるか
      if (movieState.getFile() == null) return false;

      // subRefFile is not checked; only the edit subtitle file and the movie file are required.
      return true;
    }
  }
  public RecoverState recoverState = new RecoverState();

  /** 直前字幕リスト数をセットする */
  public void setPrecedingCount(int value) {
    // Stored unclamped, so an out-of-range value is kept and the getter clamps it.
    subRefPreceeding = value;
  }

  /** 直後字幕リスト数をセットする */
  public void setSucceedingCount(int value) {
    subRefSucceeding = value;
  }

  /** 直前字幕リスト数を取得する */
  public int getPrecedingCount() {return clampCount(subRefPreceeding);}

  /** 直後字幕リスト数を取得する */
  public int getSucceedingCount() {return clampCount(subRefSucceeding);}

  private int clampCount(int value) {
    // Examples: -2 becomes 0, 45 becomes 30, and 12 stays 12.
    value = Math.max(0, value);
    value = Math.min(value, 30);
    return value;
  }

  /** カラム状態を設定する */
  public void setRefColumnStates(ColumnState[] columnStates) {
    this.subRefListTableColumnSetting = ColumnSetting.fromColumnStates(columnStates);
  }

  /** カラム状態を設定する */
  public void setEditColumnStates(ColumnState[] columnStates) {
    this.subEditListTableColumnSetting = ColumnSetting.fromColumnStates(columnStates);
  }

  /** カラム状態を取得する */
  public ColumnState[] getRefColumnStates() {
    // Null when never set, so the caller can keep its own column layout.
    if (subRefListTableColumnSetting == null) return null;
    return subRefListTableColumnSetting.getColumnStates();
  }

  /** カラム状態を取得する */
  public ColumnState[] getEditColumnStates() {
    if (subEditListTableColumnSetting == null) return null;
    return subEditListTableColumnSetting.getColumnStates();
  }

  @Singleton
  public static class SubtitleLayoutSettingsProvider
    extends SettingSerializer<SubtitleLayoutSettings> {
    /**
     * Loads and stores SubtitleLayoutSettings through SettingSerializer.
     */
    public SubtitleLayoutSettingsProvider() {super(SubtitleLayoutSettings.class);}
  }
}
