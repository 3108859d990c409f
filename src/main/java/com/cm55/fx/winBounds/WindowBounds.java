package com.cm55.fx.winBounds;

import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;

/**
 * The position and size of a window, saved between runs. Subclasses are the stored settings of
 * each window, and set their default size in their constructor. While width and height are not
 * positive, nothing is applied to the window and it keeps its own size and place.
 */
public class WindowBounds {

  /**
   * All fields are zero unless set by a subclass or loaded, and a zero width or height means there
   * are no saved bounds.
   */
  public double x;
  public double y;
  public double width;
  public double height;

  public WindowBounds() {
  }

  /**
   * Places the current width and height in the middle of the primary screen.
   */
  protected void centering() {
    // Width and height must be set before this is called. Example: a screen 1920 wide and width
    // 800 give x = 560.
    Rectangle2D screen = Screen.getPrimary().getVisualBounds();
    x = screen.getMinX() + (screen.getWidth() - width) / 2;
    y = screen.getMinY() + (screen.getHeight() - height) / 2;
  }
}
