package com.cm55.ui;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Modality;

/**
 * 少し待てメッセージを表示するダイアログ
 * 
 */
public class WaitDialog {

  private Alert alert;
  /**
   * Set by close() so that the result change it causes is not taken as a user cancel.
   */
  private boolean closing;
  
  public WaitDialog(Node owner, String message) {
    this(owner, message, null);
  }
  
  public WaitDialog(Node owner, String message, Callback<ButtonType> cancelCallback) {
    alert = new Alert(Alert.AlertType.INFORMATION, message, ButtonType.CANCEL);
    alert.setTitle("Waiting");
    alert.setHeaderText("Please wait for a while");
    alert.initOwner(owner.getScene().getWindow());
    alert.initModality(Modality.NONE);

    // Listeners accumulate, so calling setCancelCallback again adds a second callback.
    if (cancelCallback != null) setCancelCallback(cancelCallback);
  }

  public WaitDialog setTitle(String title) {
    alert.setTitle(title);
    return this;
  }
  
  public WaitDialog setHeaderText(String headerText) {
    alert.setHeaderText(headerText);
    return this;
  }
  
    
  public WaitDialog setCancelCallback(Callback<ButtonType> cancelCallback) {
    alert.resultProperty().addListener(new ChangeListener<ButtonType>() {
      public void onResultChanged(ObservableValue<? extends ButtonType> observable, ButtonType oldValue, ButtonType newValue) {
        if (closing) return;
        // Called for any result change not caused by close(), with the new button or null.
        cancelCallback.callback(newValue);
      }

      @Override
      public void changed(ObservableValue<? extends ButtonType> observable, ButtonType oldValue, ButtonType newValue) {
        onResultChanged(observable, oldValue, newValue);
      }
    });
    
    return this;
  }
  
  public WaitDialog show() {
    alert.show();
    return this;
  }
  
  public WaitDialog close() {
    // Must be set before alert.close(), which itself changes the result.
    closing = true;
    alert.close();
    return this;
  }
}
