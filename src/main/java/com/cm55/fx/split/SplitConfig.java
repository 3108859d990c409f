/*
 * Holds the minimum pixel size a part keeps during divider drags.
 */
package com.cm55.fx.split;

public class SplitConfig {

  public static final double MIN_SIZE = 10;
  
}
