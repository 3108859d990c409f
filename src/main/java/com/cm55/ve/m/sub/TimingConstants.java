/*
 * Two millisecond constants; interface fields are implicitly public static final.
 */
package com.cm55.ve.m.sub;

public interface TimingConstants {

  public final long SHORT_MARGIN_MS = 300L;

  public final long LONG_MARGIN_MS = 900L;
}
