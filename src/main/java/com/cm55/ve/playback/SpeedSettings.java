/*
 * Holds the playback speed list as percentage strings, with COMMA_DEFAULT_SPEEDS as the fallback
 * text for the dialog. setSpeedsCsv splits and trims the text, and parseSpeeds accepts only a
 * non-empty list of integers from 20 to 200 that includes 100; on any failure the old list is
 * kept.
 */
package com.cm55.ve.playback;

import com.cm55.miniSerial.Serialized;
import com.cm55.ve.settings.SettingSerializer;
import com.google.inject.Singleton;

import java.util.Arrays;
import java.util.stream.Collectors;

@Serialized(key=-8562877973031884122L)
public class SpeedSettings {
  
  private static final int MIN_SPEED = 20;
  private static final int MAX_SPEED = 200;
  private static final int HUNDRED = 100;
  
  public static final String[] DEFAULT_SPEEDS = new String[] {"25", "50", "75", "100", "150", "200"};

  public static final String COMMA_DEFAULT_SPEEDS;
  static {
    StringBuilder sb = new StringBuilder();
    for (String speed: DEFAULT_SPEEDS) {
      sb.append("," + speed);
    }
    // Each default is prefixed with a comma and the first character is dropped, joining them into
    // one line.
    COMMA_DEFAULT_SPEEDS = sb.toString().substring(1);
  }
  
  public String[] speeds = DEFAULT_SPEEDS;
  
  private transient boolean checked;
  
  public String[] getSpeeds() {
    ensureParsed();
    return speeds;
  }
  
  public int indexOfDefault() {
    ensureParsed();
    // 100%の位置を返す
    for (int i = 0; i < speeds.length; i++) {
      if (speeds[i].equals("100")) return i;
    }
    // 無いわけはない。エラー
    return -1;
  }

  private void ensureParsed() {
    if (checked) return;
    checked = true;
  }

  public String getSpeedsCsv() {
    StringBuilder sb = new StringBuilder();
    for (String speed: speeds) {
      sb.append("," + speed);
    }
    // An empty list yields "" instead of failing on substring(1).
    if (sb.length() == 0) return "";
    return sb.toString().substring(1);
  }
  
  public boolean setSpeedsCsv(String csv) {
    try {
      speeds = parseSpeeds(Arrays.stream(csv.split(","))
        .map(s->s.trim())
        .filter(s-> s.length() > 0)
        .collect(Collectors.toList())
        .toArray(new String[]{}));
      // checked is cleared so the next getter passes through ensureParsed again.
      checked = false;
      return true;
    } catch (Exception ex) {
      return false;
    }
  }

  private String[] parseSpeeds(String[] speeds) {
    if (speeds.length < 1) throw new RuntimeException();
    String[] realSpeeds = new String[speeds.length];
    boolean hasHundred = false;
    for (int i = 0; i < speeds.length; i++) {
      int speed = Integer.parseInt(speeds[i]);
      // Bounds are inclusive, so 20 and 200 pass while 19 and 201 are rejected.
      if (speed < MIN_SPEED || MAX_SPEED < speed) throw new RuntimeException();
      if (speed == HUNDRED) hasHundred = true;
      // Each entry is rewritten from its parsed int, so "075" is stored as "75".
      realSpeeds[i] = ""+speed;
    }
    if (!hasHundred) throw new RuntimeException(); 
    return realSpeeds;
  }

  @Singleton public static class SpeedSettingsStore extends SettingSerializer<SpeedSettings> {
    public SpeedSettingsStore() {super(SpeedSettings.class);}
  }
}
