package com.cm55.fx.util;

import com.cm55.fx.FxDialog;
import com.cm55.fx.FxNode;
import com.cm55.fx.winBounds.WindowBoundsUtil;

import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogEvent;
import javafx.scene.control.DialogPane;

/**
 * Places windows by a node.
 */
public class RelocateAroundNode {

  /**
   * Made once for a dialog: the dialog is owned by the owner node's window, and each time it is
   * shown it is centred on the owner node and kept on the screen. This happens before the window
   * shows, so a WindowBoundsPersister made while showing still puts back the saved bounds.
   */
  public static class ForDialog {

    public ForDialog(FxNode owner, FxDialog<?> fxDialog) {
      // Without an owner node, the dialog keeps its default owner and place.
      if (owner == null) return;
      Node node = owner.node();
      Dialog<?> dialog = fxDialog.getDialog();
      Scene scene = node.getScene();
      // An owner that is already set is kept, and a node not yet in a window gives no owner.
      if (dialog.getOwner() == null && scene != null && scene.getWindow() != null) {
        dialog.initOwner(scene.getWindow());
      }
      // This runs on every showing, so the dialog follows the node if the node moved between
      // shows.
      dialog.addEventHandler(DialogEvent.DIALOG_SHOWING, e -> relocate(node, dialog));
    }

    private static void relocate(Node node, Dialog<?> dialog) {
      Bounds around = node.localToScreen(node.getLayoutBounds());
      // A node that is not shown has no place on the screen; the dialog then keeps its own place.
      if (around == null) return;
      double width = dialog.getWidth();
      double height = dialog.getHeight();
      if (Double.isNaN(width) || Double.isNaN(height)) {
        // Not shown before, so the size is not known yet: it is taken from the pane.
        DialogPane pane = dialog.getDialogPane();
        pane.applyCss();
        width = pane.prefWidth(-1);
        // The height is asked for the chosen width, so text that wraps gets the height it needs.
        height = pane.prefHeight(width);
      }
      // Example: node at x 100 with width 200, dialog width 400, gives x = 100 + (200 - 400) / 2 =
      // 0, which is then kept on the screen.
      Rectangle2D bounds = WindowBoundsUtil.fixWindowBounds(new Rectangle2D(
        around.getMinX() + (around.getWidth() - width) / 2,
        around.getMinY() + (around.getHeight() - height) / 2,
        width, height));
      dialog.setX(bounds.getMinX());
      dialog.setY(bounds.getMinY());
    }
  }
}
