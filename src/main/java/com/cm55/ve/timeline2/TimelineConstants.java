package com.cm55.ve.timeline2;

/**
 * タイムラインの座標換算定数。
 *
 * <ul>
 *   <li>1秒 = 50ピクセル</li>
 *   <li>1ミリ秒 = 0.05ピクセル</li>
 *   <li>1ピクセル = 20ミリ秒</li>
 * </ul>
 */
public class TimelineConstants {

  /** このことからも1ピクセル=20ミリ秒とわかる */
  public final static int PIXELS_PER_SECOND = 50;

  /** 1ミリあたりのピクセル数 */
  public final static double PIXELS_PER_MILLI = (double) PIXELS_PER_SECOND / 1000;

  /** 1ピクセルあたりのミリ秒数 */
  public final static double MILLIS_PER_PIXEL = 1.0 / PIXELS_PER_MILLI;
  
}
