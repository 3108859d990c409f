/*
 * Static helpers that turn millisecond and second counts into h:mm:ss text, with a dot or comma
 * before three-digit milliseconds. The millisecond forms split off the remainder and pass whole
 * seconds to formatHms.
 */
package com.cm55.ve.timeline3;

/**
 * 時間に関するフォーマット方法
 */
public class TimeFormat {

  /**
   * TimePointをミリ秒整形する。
   */
  public static String formatTimePoint(TimePoint time) {
    return formatMillis(time.millis);
  }
  
  /**
   * ミリ秒を表すlongをフォーマットする
   */
  public static String formatMillis(long time) {    
    int milli = (int)(time%1000);
    // For 3723456 ms, milli is 456 and 3723 seconds remain, giving "1:02:03.456".
    return String.format("%s.%03d", TimeFormat.formatHms((int)time / 1000), milli);    
  }
  
  /**
   * カンマ付きフォーマット
   */
  public static String formatCommaMillis(long time) {    
    int milli = (int)(time%1000);
    // Same split with a comma, e.g. "1:02:03,456".
    return String.format("%s,%03d", TimeFormat.formatHms((int)time / 1000), milli);    
  }

  
  /**
   * 秒を h:mm:ss でフォーマットする
   */
  public static String formatHms(int time) {
    int seconds = time % 60;
    time/=60;
    int minutes = time % 60;
    // Hours are not wrapped at 24, so 90000 seconds gives "25:00:00".
    int hours = time / 60;
    return String.format("%d:%02d:%02d", hours, minutes, seconds);   
  }
}
