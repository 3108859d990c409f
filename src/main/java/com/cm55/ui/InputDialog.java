package com.cm55.ui;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;

public abstract class InputDialog<I,R> {

  protected Dialog<R> dialog;

  private R result = null;

  protected void buildDialog() {
    // Later calls keep the first content that was built.
    if (dialog != null) return;

    // Create dialog stuff
    dialog = new Dialog<>();

    dialog.setTitle(getTitle());

    DialogPane dialogPane = dialog.getDialogPane();
    dialogPane.setContent(createContent());

    dialog.getDialogPane().getButtonTypes().addAll(ButtonType.CLOSE);
    dialog.setDialogPane(dialogPane);

    Button btClose = (Button)dialog.getDialogPane().lookupButton(ButtonType.CLOSE);
    btClose.addEventFilter(ActionEvent.ACTION, event -> {
      this.result = collectResult();
      // When collectResult returns null, the close is stopped, so the dialog stays open until
      // there is a valid result.
      if (result == null) event.consume();
    });
  }

  public R open(Node parent, I initialData) {
    buildDialog();

    prepare(initialData);
    // Cleared after prepare, so a result left from an earlier open is never returned.
    result = null;
    dialog.showAndWait();
    return result;
  }

  protected abstract String getTitle();

  protected abstract Node createContent();

  protected abstract void prepare(I ins);

  protected abstract R collectResult();

}
