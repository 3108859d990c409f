package com.cm55.fx;

import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Modality;

/**
 * 少し待てメッセージを表示するダイアログ
 * 
 * It has no button, so the user cannot close it: only {@link #close()} does, or the end of the work
 * given to {@link #start}. A cancel button appears only when a cancel callback is set.
 */
public class FxUninterruptibleWaitDlg {

  private Alert alert;
  /**
   * Set by close() so that the result change it causes is not taken as a user cancel.
   */
  private boolean closing;
  
  /**
   * The meaning of the flag is not known: callers pass true where they use {@link #start} and
   * false where they use {@link #showModal()}; it changes nothing.
   */
  public FxUninterruptibleWaitDlg(FxNode owner, String message, boolean flag) {
    alert = new Alert(Alert.AlertType.INFORMATION, message);
    // The alert type brings an OK button; without any button the user cannot close the dialog.
    alert.getButtonTypes().clear();
    alert.setTitle("Waiting");
    alert.setHeaderText("Please wait for a while");
    // The owner node must already be in a scene; outside one, getScene() is null and this throws.
    alert.initOwner(owner.node().getScene().getWindow());
    // Modality can only be set before the first show, so showModal and start must not follow
    // show().
    alert.initModality(Modality.NONE);
  }

  public FxUninterruptibleWaitDlg setHeaderText(String headerText) {
    alert.setHeaderText(headerText);
    return this;
  }
  
    
  /**
   * Adds a cancel button. Listeners accumulate, so calling this again adds a second callback.
   */
  public FxUninterruptibleWaitDlg setCancelCallback(Consumer<ButtonType> cancelCallback) {
    // Replaces the buttons, so the cancel button is the only one.
    alert.getButtonTypes().setAll(ButtonType.CANCEL);
    alert.resultProperty().addListener(new ChangeListener<ButtonType>() {
      public void onResultChanged(ObservableValue<? extends ButtonType> observable, ButtonType oldValue, ButtonType newValue) {
        if (closing) return;
        // Called for any result change not caused by close(), with the new button or null.
        cancelCallback.accept(newValue);
      }

      @Override
      public void changed(ObservableValue<? extends ButtonType> observable, ButtonType oldValue, ButtonType newValue) {
        onResultChanged(observable, oldValue, newValue);
      }
    });
    
    return this;
  }
  
  public FxUninterruptibleWaitDlg show() {
    alert.show();
    return this;
  }
  
  /** Shows the dialog modal to its owner's window and returns at once; close() takes it down. */
  public FxUninterruptibleWaitDlg showModal() {
    alert.initModality(Modality.WINDOW_MODAL);
    return show();
  }

  /**
   * Runs the executer on a worker thread while the dialog is shown modal, and returns whether it
   * returned {@code Boolean.TRUE}. Must be called on the FX thread: it blocks there, in a nested
   * event loop, until the work has ended.
   */
  public boolean start(UninterruptibleExecuter executer) {
    // A one-element array, since the lambda may only capture an effectively final local; the
    // worker writes it and the FX thread reads it after showAndWait.
    Object[] result = new Object[1];
    Thread thread = new Thread(() -> {
      try {
        result[0] = executer.exec();
      } finally {
        // In finally so the dialog also closes when exec throws, leaving the result null; runLater
        // because close must run on the FX thread.
        Platform.runLater(() -> close());
      }
    });
    alert.initModality(Modality.WINDOW_MODAL);
    // If the work ends first, the queued close still waits until showAndWait runs its nested loop,
    // so it finds the dialog shown.
    thread.start();
    alert.showAndWait();
    // A null or any non-Boolean result gives false.
    return Boolean.TRUE.equals(result[0]);
  }

  public FxUninterruptibleWaitDlg close() {
    // Must be set before the result is set, which itself is a result change. Setting the result
    // closes the alert even when it has no button, which alert.close() alone would refuse.
    closing = true;
    alert.setResult(ButtonType.CLOSE);
    // Reset at once, so result changes after this close reach the cancel callback again.
    closing = false;
    return this;
  }

  /** The work given to {@link FxUninterruptibleWaitDlg#start}; it runs on a worker thread. */
  public interface UninterruptibleExecuter {
    Object exec();
  }
}
