/*
 * Shared JavaFX color constants; softRed marks the active select button in FileSelector, and the
 * rest reuse standard colors.
 */
package com.cm55.ve.playback;

import javafx.scene.paint.Color;

public class Colors {
  public static final Color softRed = Color.web("#e07575");
  public static final Color teal = Color.web("#75e0cd");  
  public static final Color paleTeal = Color.web("#d8fbf5");
  public static final Color blue = Color.BLUE;
  public static final Color green = Color.GREEN;
  public static final Color red = Color.RED;
  
}
