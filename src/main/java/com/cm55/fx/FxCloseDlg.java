package com.cm55.fx;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;

/**
 * A dialog with a single close button, built once and shown again for each input. The close button
 * closes it only once getOutput returns a result.
 */
public abstract class FxCloseDlg<I,R> {

  protected FxDialog<R> dialog;

  /**
   * Closing the window without the Close button leaves this null, so showAndWait returns null.
   */
  private R result = null;

  protected void initialize() {
    // Later calls keep the first content that was built.
    if (dialog != null) return;

    // Create dialog stuff
    dialog = new FxDialog<>();

    dialog.setTitle(getTitle());

    DialogPane dialogPane = dialog.getDialogPane();
    dialogPane.setContent(getContent());

    dialog.getDialogPane().getButtonTypes().addAll(ButtonType.CLOSE);
    dialog.getDialog().setDialogPane(dialogPane);

    Button btClose = (Button)dialog.getDialogPane().lookupButton(ButtonType.CLOSE);
    btClose.addEventFilter(ActionEvent.ACTION, event -> {
      // getOutput runs on every press of Close, so it can check the input each time.
      this.result = getOutput();
      // When getOutput returns null, the close is stopped, so the dialog stays open until
      // there is a valid result.
      if (result == null) event.consume();
    });
  }

  /**
   * The owner is not used: the dialog is not owned by its window.
   */
  public R showAndWait(FxNode parent, I initialData) {
    // Builds the dialog on first use only, so getContent runs once for each instance.
    initialize();

    setInput(initialData);
    // Cleared after setInput, so a result left from an earlier open is never returned.
    result = null;
    // Blocks until the dialog closes; the Close filter has stored the result by then.
    dialog.showAndWait();
    return result;
  }

  protected abstract String getTitle();

  protected abstract Node getContent();

  protected abstract void setInput(I ins);

  protected abstract R getOutput();

}
