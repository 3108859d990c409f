/*
 * Holds the version shown by "-version", the window title and crash output.
 */
package com.cm55.ve;

/**
 * バージョンクラス。
 * 
 *
 */
public class Version {
  public static String VERSION = "1.3.6";
}
