/*
 * Property shown as formatted time: getValue returns the stored Long millisecond value run through
 * TimeFormat.formatMillis, so 61500 appears as "0:01:01.500".
 */
package com.cm55.ve.timeline3;

import com.cm55.fx.FxConvertProperty;

/**
 * ミリ秒の時間を表示用にフォーマットするProperty
 */
public class TimeProperty extends FxConvertProperty {
  
  public TimeProperty() {
  }
  public TimeProperty(TimeAccessor timeAccessor) {
    super(timeAccessor);
  }

  public String getFormatted() {
    return TimeFormat.formatMillis(((Long)value).longValue());
  }
  
  public static class TimeAccessor extends FxConvertProperty.Accessor<Long> {}
  
  @Override
  public Object getValue() {
    return getFormatted();
  }
  
  
}
