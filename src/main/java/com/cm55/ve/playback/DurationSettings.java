/*
 * Holds the seek-range durations as labels such as "30s" or "2m" with a selected index, and works
 * out their seconds lazily. The seconds array and the checked flag are transient fields, so the
 * first getter after loading goes through ensureParsed, which parses the labels, replaces
 * unparsable ones with the defaults and clamps the selection. setLabelsCsv parses before it
 * assigns anything, so rejected text leaves the current labels untouched.
 */
package com.cm55.ve.playback;

import com.cm55.miniSerial.Serialized;
import com.cm55.ve.settings.SettingSerializer;
import com.google.inject.Singleton;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * シークバーの範囲ボタンの設定を管理する。
 * <p>
 * 時間は次のように保持される。
 * "<数値><単位>"
 * 単位はmは分、sは秒を表す。
 */
@Serialized(key=-1916579732952388572L)
public class DurationSettings {

  private static final char MINUTES = 'm';
  private static final char SECONDS = 's';
  
  /** デフォルト値 */
  public static final String[] DEFAULT_DURATIONS = new String[] {"30s", "1m", "2m", "3m", "5m"};
  
  /**
   * Built by prefixing each default with a comma and dropping the first character, giving
   * "30s,1m,2m,3m,5m".
   */
  public static final String COMMA_DEFAULT_DURATIONS;
  static {
    StringBuilder sb = new StringBuilder();
    for (String dur: DEFAULT_DURATIONS) {
      sb.append("," + dur);
    }
    COMMA_DEFAULT_DURATIONS = sb.toString().substring(1);
  }
  
  private String[] durationLabels = DEFAULT_DURATIONS;
  
  private int selection = 0;
  
  public String[] getDurationLabels() {
    ensureParsed();
    return durationLabels;
  }
  
  public int[] getDurationSecs() {
    ensureParsed();
    return durationSecs;
  }
  
  /**
   * 設定されたselectionは必ずしも適切でない可能性がある。
   */
  public int getSelection() {
    return selection;
  }
  
  public void setSelection(int selection) {
    ensureParsed();
    // Clamps into 0..length-1, so with five durations an index of 7 becomes 4 and -2 becomes 0.
    selection = Math.max(0, selection);
    selection = Math.min(selection, durationSecs.length - 1);
    this.selection = selection;
  }
  
  public int getSelectedSecs() {
    ensureParsed();
    return durationSecs[selection];
  }
  
  public String getLabelsCsv() {
    StringBuilder sb = new StringBuilder();
    for (String label: durationLabels) {
      sb.append("," + label);
    }
    if (sb.length() == 0) return "";
    return sb.toString().substring(1);
  }
  
  public boolean setLabelsCsv(String csv) {
    // split drops trailing empty strings and the filter removes empty pieces such as those from
    // ",,"; pieces are not trimmed, so " 1m" fails parseInt and the call returns false.
    String[] newDurations = 
      Arrays.stream(csv.split(","))
      .filter(s-> s.length() > 0)
      .collect(Collectors.toList())
      .toArray(new String[]{});
    try {
      durationSecs = parseDurations(newDurations);
      durationLabels = newDurations;
      // Clearing checked makes the next getter run ensureParsed again, which clamps a selection
      // that may exceed the new list length.
      checked = false;
      return true;
    } catch (Exception ex) {
      return false;
    }
  }

  private transient int[] durationSecs;
  
  private transient boolean checked;
  
  private void ensureParsed() {
    if (checked) return;
    checked = true;
    
    try {
      durationSecs = parseDurations(durationLabels);
    } catch (Exception ex) {
      // 不正な場合は単にデフォルトを使う
      durationLabels = DEFAULT_DURATIONS;
      durationSecs = parseDurations(DEFAULT_DURATIONS);
    }
    selection = Math.max(0, selection);
    selection = Math.min(selection, durationSecs.length - 1);
  }
  
  private int[] parseDurations(String[] durationLabels) {
    // An empty list leaves nothing to select, so it counts as invalid.
    if (durationLabels.length < 1) throw new RuntimeException();
    int durationSecs[] = new int[durationLabels.length];
    for (int i = 0; i < durationLabels.length; i++) {
      String duration = durationLabels[i];
      int len = duration.length();
      // The last character is the unit and the rest must be a positive integer, e.g. "2m" gives 2
      // * 60 = 120; a one-character label leaves an empty number and parseInt throws.
      int value = Integer.parseInt(duration.substring(0, len - 1));
      if (value <= 0) throw new RuntimeException();
      switch(duration.charAt(len - 1)) {
      case MINUTES: value = value * 60; break;
      case SECONDS: break;
      default: throw new RuntimeException();
      }
      // Thirty minutes is the ceiling, so "30m" (1800) passes while "31m" is rejected.
      if (value > 30 * 60) throw new RuntimeException();
      durationSecs[i] = value;
    }
    return durationSecs;
  }


  
  @Singleton public static class DurationSettingsStore extends SettingSerializer<DurationSettings> {
    public DurationSettingsStore() {super(DurationSettings.class);}
  }
}
