/*
 * Keeps a non-modal dialog's visibility in step with a toggle button through a shared opened
 * property. The app binds the button's selected state bidirectionally to opened; the dialog's
 * listener shows or hides the window when it changes, and a window close request clears opened so
 * the button deselects too.
 */
package com.cm55.ve.demo;

import javafx.application.Application;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Scene;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public class ToggleDialog extends Dialog<String> {
  
  SimpleBooleanProperty opened = new SimpleBooleanProperty();

  public ToggleDialog() {
    initModality(Modality.NONE);
    Label label = new Label("test dialog");
    DialogPane dialogPane = getDialogPane();    
    dialogPane.setContent(label);
    Window window = dialogPane.getScene().getWindow();
    
    // Without this the toggle would stay selected after the user closes the window.
    window.setOnCloseRequest(e->opened.set(false));
    window.setOnShowing(e->System.out.println("showing"));
    window.setOnHiding(e->System.out.println("hiding"));
    
    // when opened becomes true, show dialog
    // when opened becomes false, close
    opened.addListener((o,ov,v)->{
      if (v) {
        // show returns at once, unlike showAndWait, so the listener does not block.
        show();
      } else {
        window.hide();
      }
    });
    
  }
  
  public static void main(String[] args) throws Exception {
    ToggleDialogApp.launch(ToggleDialogApp.class);
  }
  
  public static class ToggleDialogApp extends Application {
      
    ToggleDialog dialog = new ToggleDialog();
    
    @Override
    public void start(Stage stage) {
      
      ToggleButton openClose = new ToggleButton("open/close");
      openClose.selectedProperty().bindBidirectional(dialog.opened);
      stage.setScene(new Scene(openClose));
      stage.setX(600);
      stage.show();
      
    }
  }
}
