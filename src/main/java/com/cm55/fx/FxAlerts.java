package com.cm55.fx;

import java.util.Optional;

import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

/**
 * Modal message boxes. Each one is owned by the window of the owner node, when the owner is given
 * and already in a window, and waits until it is answered. Closing a box without pressing a button
 * counts as the negative answer.
 */
public class FxAlerts {

  public static void error(FxNode owner, String message) {
    show(owner, AlertType.ERROR, message, ButtonType.OK);
  }

  public static void info(FxNode owner, String message) {
    show(owner, AlertType.INFORMATION, message, ButtonType.OK);
  }

  /** True when OK was pressed. */
  public static boolean okCancelOk(FxNode owner, String message) {
    return show(owner, AlertType.CONFIRMATION, message, ButtonType.OK, ButtonType.CANCEL) == ButtonType.OK;
  }

  /** Runs the action only when OK was pressed. */
  public static void okCancelOk(FxNode owner, String message, Runnable action) {
    // showAndWait blocks, so the action runs afterwards, on the same thread.
    if (okCancelOk(owner, message)) action.run();
  }

  /** True when the user cancelled, that is, did not press OK. */
  public static boolean okCancelCancel(FxNode owner, String message) {
    return !okCancelOk(owner, message);
  }

  /** True when Yes was pressed. */
  public static boolean confirmYes(FxNode owner, String message) {
    return show(owner, AlertType.CONFIRMATION, message, ButtonType.YES, ButtonType.NO) == ButtonType.YES;
  }

  /** True when the user declined, that is, did not press Yes. */
  public static boolean confirmNo(FxNode owner, String message) {
    return !confirmYes(owner, message);
  }

  /** Shows the box and returns the pressed button, or null when it was closed without one. */
  private static ButtonType show(FxNode owner, AlertType type, String message, ButtonType... buttons) {
    // The given buttons replace the defaults of the alert type, so each box shows exactly these.
    Alert alert = new Alert(type, message, buttons);
    // A null header leaves only the message in the box.
    alert.setHeaderText(null);
    if (owner != null) {
      Scene scene = owner.node().getScene();
      // An owner node not yet in a window leaves the box without an owner instead of failing.
      if (scene != null && scene.getWindow() != null) alert.initOwner(scene.getWindow());
    }
    Optional<ButtonType> result = alert.showAndWait();
    // A null result never equals OK or YES, so the boolean helpers read it as the negative answer.
    return result.orElse(null);
  }
}
