/*
 * Opens two non-modal, resizable dialogs from buttons, each titled with its name and holding a
 * Close button. Before showing the second, the app copies the first dialog's screen position and
 * its dialog pane's current size onto the second.
 */
package com.cm55.ve.demo;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * JavaFXのDialogを検証するサンプルコードです。
 */
public class TwoDialogs extends Dialog<String> {
  
  /**
   * Kept in a field so the app can read one dialog's pane size and set the other's.
   */
  DialogPane dialogPane;
  
  public TwoDialogs(String name) {
    initModality(Modality.NONE);
    setTitle(name);
    setResizable(true);
    
    Label label = new Label("test "+name); 
    dialogPane = getDialogPane();
    dialogPane.setContent(label);
    // A Dialog honours the window's close request only when it has a cancel button.
    dialogPane.getButtonTypes().add(ButtonType.CLOSE);
    
  }
  
  /**
   * 2個のDialogを開閉したり、幾何学的配置をコピーするアプリ。
   */
  public static class TwoDialogsApp extends Application {
      
    TwoDialogs firstDialog = new TwoDialogs("one");
    
    TwoDialogs secondDialog = new TwoDialogs("two");
    
    @Override
    public void start(Stage stage) {
      
      Button oneButton = new Button("one");
      
      oneButton.setOnAction(e-> {
        // show does not block, so both dialogs can be open at the same time.
        firstDialog.show();
      });
      
      Button twoButton = new Button("two");
      twoButton.setOnAction(e-> {
        copyGeometryToSecond();
        secondDialog.show();
      });
      
      stage.setScene(new Scene(new HBox(oneButton, twoButton)));
      stage.show();
      
    }
    
    /**
     * Called before each show of the second dialog, so it follows wherever the first one was last
     * moved or resized.
     */
    private void copyGeometryToSecond() {
      secondDialog.setX(firstDialog.getX());
      secondDialog.setY(firstDialog.getY());
      double width = firstDialog.dialogPane.getWidth();
      double height = firstDialog.dialogPane.getHeight();
      // サイズはDialogPaneの推奨サイズとしてコピーする
      secondDialog.dialogPane.setPrefWidth(width);
      secondDialog.dialogPane.setPrefHeight(height);
    }
    
  }
  
  public static void main(String[] args) throws Exception {
    TwoDialogsApp.launch(TwoDialogsApp.class);
  }
}
