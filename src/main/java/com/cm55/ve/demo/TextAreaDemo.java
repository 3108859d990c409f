/*
 * Shows a 500 by 500 window in which a text area fills a plain pane and a button floats over its
 * bottom-right corner.
 */
package com.cm55.ve.demo;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

public class TextAreaDemo extends Application {

  @Override
  public void start(Stage stage) throws Exception {
    
    TextArea textArea = new TextArea();
    Button button = new Button("some button");
    
    Pane pane = new Pane() {
      @Override
      protected void layoutChildren() {
        super.layoutChildren();
        double w = getWidth();
        double h = getHeight();
        
        // The button is added after the text area, so it is drawn above it, 10 pixels in from the
        // right and bottom edges: a 480-wide pane and a 100-wide button give x = 370.
        textArea.resize(w, h);
        button.relocate(
          w-button.getWidth()-10, 
          h-button.getHeight()-10
        );
        
      }
    };
    
    pane.getChildren().addAll(
      textArea,
      button);
    stage.setScene(new Scene(pane));
    stage.setWidth(500);
    stage.setHeight(500);
    
    stage.show();   
  }
  
  
  public static void main(String[] args) throws Exception {
    launch(args);
   
  }
}
