/*
 * A thin wrapper around a JavaFX Dialog, either a new one or one passed in. Most calls go straight
 * through. The wrapped dialog is fixed when the wrapper is built, and getDialog gives access to it
 * for anything not forwarded here.
 */
package com.cm55.fx;

import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.stage.Modality;
import javafx.stage.Window;

/**
 * Wraps a JavaFX Dialog: a new one, or one that already exists.
 */
public class FxDialog<T> {

  private final Dialog<T> dialog;

  public FxDialog() {
    this(new Dialog<T>());
  }

  public FxDialog(Dialog<T> dialog) {
    this.dialog = dialog;
  }

  public Dialog<T> getDialog() {
    return dialog;
  }

  public DialogPane getDialogPane() {
    return dialog.getDialogPane();
  }

  /**
   * JavaFX accepts initOwner and initModality only before the dialog is first shown.
   */
  public void initOwner(Window window) {
    dialog.initOwner(window);
  }

  public void setTitle(String title) {
    dialog.setTitle(title);
  }

  public void setResizable(boolean value) {
    dialog.setResizable(value);
  }

  public void initModality(Modality modality) {
    dialog.initModality(modality);
  }

  public void setResult(T result) {
    dialog.setResult(result);
  }

  public void show() {
    dialog.show();
  }

  public void showAndWait() {
    // Blocks until the dialog closes. The result is not returned here; it can be read through
    // getDialog().getResult().
    dialog.showAndWait();
  }
}
