/*
 * Millisecond time built from separate hour, minute, second and millisecond strings; the factory
 * returns null instead of throwing when a part won't parse.
 */
package com.cm55.ve.timeline3;

import com.google.inject.Singleton;

/**
 * タイムコード
 */
public class Timecode {

  @Singleton
  public static class TimecodeFactory {
    
    /**
     * タイムコードを生成。ただしタイムコードの書式が変な場合はnull
     */
    public Timecode create(String hour, String min, String sec, String milli) {
      try {
        return new Timecode(hour, min, sec, milli);
      } catch (Exception ex) { return null; }
    }
  }
  
  /** タイムコードの値。ミリ秒の整数値 */
  private int millis;
  
  
  public Timecode(String hour, String min, String sec, String milli) {
    // "1", "02", "03", "456" gives (1*60+2)*60*1000 + 3*1000 + 456 = 3723456; parts are not
    // range-checked, so minutes over 59 simply add on.
    millis = (Integer.parseInt(hour)*60+Integer.parseInt(min))*60*1000+Integer.parseInt(sec)*1000+Integer.parseInt(milli);
  }
  
  public int getMillis() {
    return millis;
  }
  
}
