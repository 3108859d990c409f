package com.cm55.fx.winBounds;

import com.cm55.fx.FxDialog;
import com.cm55.fx.FxStage;

import javafx.geometry.Rectangle2D;
import javafx.scene.control.Dialog;
import javafx.stage.Stage;

/**
 * Restores the saved bounds of a stage or dialog when it is made, which is before the window is
 * shown, and saves the window's bounds again on {@link #finish()}, when it is closed.
 */
public class WindowBoundsPersister<T extends WindowBounds> {

  /** Where the bounds are kept. */
  public interface LoadSave<T> {
    /**
     * load must not return null, because restore and finish read its fields directly.
     */
    Class<T> targetClass();
    T load();
    void save(T value);
  }

  /** The bounds of the window in hand, read and written the same way for stages and dialogs. */
  private interface Target {
    Rectangle2D get();
    void set(Rectangle2D bounds);
  }

  private final Target target;
  private final LoadSave<T> loadSave;

  public WindowBoundsPersister(FxStage fxStage, LoadSave<T> loadSave) {
    Stage stage = fxStage.getStage();
    this.target = new Target() {
      @Override
      public Rectangle2D get() {
        return rect(stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight());
      }
      @Override
      public void set(Rectangle2D b) {
        stage.setX(b.getMinX());
        stage.setY(b.getMinY());
        stage.setWidth(b.getWidth());
        stage.setHeight(b.getHeight());
      }
    };
    this.loadSave = loadSave;
    // Called before the window is shown, so the window opens at the saved place.
    restore();
  }

  public WindowBoundsPersister(FxDialog<?> fxDialog, LoadSave<T> loadSave) {
    Dialog<?> dialog = fxDialog.getDialog();
    this.target = new Target() {
      @Override
      public Rectangle2D get() {
        return rect(dialog.getX(), dialog.getY(), dialog.getWidth(), dialog.getHeight());
      }
      @Override
      public void set(Rectangle2D b) {
        dialog.setX(b.getMinX());
        dialog.setY(b.getMinY());
        dialog.setWidth(b.getWidth());
        dialog.setHeight(b.getHeight());
      }
    };
    this.loadSave = loadSave;
    restore();
  }

  /** Bounds that were never set (no positive size) are not applied. */
  private void restore() {
    T bounds = loadSave.load();
    // The negated test also rejects NaN sizes.
    if (!(bounds.width > 0 && bounds.height > 0)) return;
    target.set(WindowBoundsUtil.fixWindowBounds(
      new Rectangle2D(bounds.x, bounds.y, bounds.width, bounds.height)));
  }

  /**
   * Saves the current bounds of the window. Nothing is saved while the window has no size yet.
   */
  public void finish() {
    Rectangle2D current = target.get();
    if (current == null) return;
    // The stored object is loaded again and only its bounds fields are overwritten, so its other
    // fields are kept.
    T bounds = loadSave.load();
    bounds.x = current.getMinX();
    bounds.y = current.getMinY();
    bounds.width = current.getWidth();
    bounds.height = current.getHeight();
    loadSave.save(bounds);
  }

  private static Rectangle2D rect(double x, double y, double width, double height) {
    // A window not shown yet reports NaN position or size, and null then leaves the stored bounds
    // as they were.
    if (Double.isNaN(x) || Double.isNaN(y) || !(width > 0 && height > 0)) return null;
    return new Rectangle2D(x, y, width, height);
  }
}
