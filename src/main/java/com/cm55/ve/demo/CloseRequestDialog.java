/*
 * Shows a label-only dialog from a button in a small JavaFX app and prints the dialog's result
 * after it closes. The dialog has no buttons, so it installs its own window close-request handler
 * that hides the window directly.
 */
package com.cm55.ve.demo;

import java.util.Optional;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

public class CloseRequestDialog extends Dialog<String> {

  public CloseRequestDialog() {
    Label label = new Label("test dialog");
    getDialogPane().setContent(label);
    Window window = getDialogPane().getScene().getWindow();
    // Hiding the window here ends showAndWait in the app, which then prints the result, or null
    // when the Optional is empty.
    window.setOnCloseRequest((WindowEvent e)->window.hide());
  }
  
  public static void main(String[] args) throws Exception {
    CloseRequestApp.launch(CloseRequestApp.class);
  }
  
  public static class CloseRequestApp extends Application {
      
    CloseRequestDialog dialog = new CloseRequestDialog();
    
    @Override
    public void start(Stage stage) {
      Button open = new Button("open");
      open.setOnAction(e-> {
        Optional<String> result = dialog.showAndWait();
        System.out.println("result "+result.orElse(null));
      });
      
      stage.setScene(new Scene(open));
      stage.show();
      
    }
  }
}
