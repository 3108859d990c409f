package com.cm55.fx.winBounds;

import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;

/**
 * Helpers for saved window bounds.
 */
public class WindowBoundsUtil {

  /**
   * Keeps saved bounds on a screen that exists now: the bounds go to the screen they overlap most,
   * or to the primary screen when they overlap none, and are moved inside it. The size is kept
   * unless it is larger than the screen. A size not known yet (NaN, as for a stage not shown) counts
   * as none, so only the position is fixed.
   */
  public static Rectangle2D fixWindowBounds(Rectangle2D bounds) {
    // Non-positive and NaN sizes become 0, because NaN > 0 is false.
    double width = bounds.getWidth() > 0 ? bounds.getWidth() : 0;
    double height = bounds.getHeight() > 0 ? bounds.getHeight() : 0;
    double minX = bounds.getMinX();
    double minY = bounds.getMinY();
    // At least one pixel, so that a window without a size still lies on the screen it starts on.
    double maxX = minX + Math.max(width, 1);
    double maxY = minY + Math.max(height, 1);

    Rectangle2D screen = null;
    double bestArea = 0;
    for (Screen s : Screen.getScreens()) {
      Rectangle2D visual = s.getVisualBounds();
      double w = Math.min(visual.getMaxX(), maxX) - Math.max(visual.getMinX(), minX);
      double h = Math.min(visual.getMaxY(), maxY) - Math.max(visual.getMinY(), minY);
      // On a tie the earlier screen is kept, because only a strictly larger overlap wins.
      if (w > 0 && h > 0 && w * h > bestArea) {
        bestArea = w * h;
        screen = visual;
      }
    }
    if (screen == null) screen = Screen.getPrimary().getVisualBounds();

    // A size larger than the screen is cut to the screen size.
    width = Math.min(width, screen.getWidth());
    height = Math.min(height, screen.getHeight());
    // Example: screen from 0 to 1920, width 800. minX 1500 becomes 1120, and minX -50 becomes 0.
    double x = Math.max(screen.getMinX(), Math.min(minX, screen.getMaxX() - width));
    double y = Math.max(screen.getMinY(), Math.min(minY, screen.getMaxY() - height));
    return new Rectangle2D(x, y, width, height);
  }
}
