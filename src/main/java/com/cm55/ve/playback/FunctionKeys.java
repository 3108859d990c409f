/*
 * Names of the twelve function keys as plain strings, F1 to F12, with allKeys listing them in
 * ascending order for iteration.
 */
package com.cm55.ve.playback;

public class FunctionKeys {
    
  public static final String KEY_F1 = "F1";
  public static final String KEY_F2 = "F2";
  public static final String KEY_F3 = "F3";
  public static final String KEY_F4 = "F4";
  public static final String KEY_F5 = "F5";
  public static final String KEY_F6 = "F6";
  public static final String KEY_F7 = "F7";
  public static final String KEY_F8 = "F8";
  public static final String KEY_F9 = "F9";
  public static final String KEY_F10 = "F10";
  public static final String KEY_F11 = "F11";
  public static final String KEY_F12 = "F12";
  
  /**
   * Index 0 holds F1, so index i holds the key named F followed by i+1.
   */
  public static String [] allKeys = {KEY_F1, KEY_F2, KEY_F3, KEY_F4, KEY_F5, KEY_F6, KEY_F7, 
      KEY_F8, KEY_F9, KEY_F10, KEY_F11, KEY_F12};
}
