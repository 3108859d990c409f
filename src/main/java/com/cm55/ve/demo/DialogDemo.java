/*
 * Closes a dialog from outside its own controls: pressing the button starts a timer thread that
 * hides the dialog window after one second, while the handler blocks in showAndWait and then
 * prints the returned Optional.
 */
package com.cm55.ve.demo;

import java.util.Optional;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.Window;

public class DialogDemo extends Dialog<String> {

  public DialogDemo() {
    Label label = new Label("test dialog");
    getDialogPane().setContent(label);
    
  }
  
  public static class DialogDemoApp extends Application {
      
    DialogDemo dialog = new DialogDemo();
    
    @Override
    public void start(Stage stage) {
      // hide the dialog window one second after it has been opened
      Window window = dialog.getDialogPane().getScene().getWindow();

      Button open = new Button("open");
      open.setOnAction(e-> {
        // The thread starts before showAndWait, so the delay begins as the dialog opens; it only
        // sleeps off the FX thread and hands the hide back to that thread through runLater.
        new Thread() {
          @Override
          public void run() {
            try { Thread.sleep(1000);} catch(InterruptedException ex) {}
            Platform.runLater(()-> {
              window.hide();
            });
            
          }
        }.start();
        
        // showAndWait runs a nested event loop, so the queued hide still executes while this
        // handler is blocked.
        Optional<String> result = dialog.showAndWait();
        System.out.println("result "+result);
      });
      
      stage.setScene(new Scene(open));
      stage.show();
      
    }
  }
  
  public static void main(String[] args) throws Exception {
    DialogDemoApp.launch(DialogDemoApp.class);
  }
}
