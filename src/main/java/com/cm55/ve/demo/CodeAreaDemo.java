/*
 * Opens a wrapping, line-numbered RichTextFX code area inside a virtualized scroll pane, styled by
 * a stylesheet, in a 600 by 400 window. It also registers a caret listener and a plain-text change
 * subscriber on the area.
 */
package com.cm55.ve.demo;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.stage.Stage;

import org.fxmisc.flowless.VirtualizedScrollPane;
import org.fxmisc.richtext.CodeArea;
import org.fxmisc.richtext.LineNumberFactory;
import org.fxmisc.richtext.model.TwoDimensional;

public class CodeAreaDemo extends Application {
    
  public static void main(String[] args) {
      launch(args);
  }

  @Override
  public void start(Stage primaryStage) {
    
    CodeArea codeArea = new CodeArea();
    codeArea.wrapTextProperty().set(true);
    
    // Each caret move converts the absolute caret offset into a paragraph and column position,
    // biased forward.
    codeArea.caretPositionProperty().addListener(p->{
      int offset = codeArea.getCaretPosition();
      TwoDimensional.Bias bias = TwoDimensional.Bias.Forward;
      codeArea.offsetToPosition(offset, bias);
    });
    codeArea.plainTextChanges().subscribe(b->{
      
    });
    
    codeArea.setParagraphGraphicFactory(LineNumberFactory.get(codeArea));

    Scene scene = new Scene(new VirtualizedScrollPane<>(codeArea), 600, 400);
    
    // The stylesheet is looked up relative to the package of the KeywordStyles class.
    scene.getStylesheets().add(KeywordStyles.class.getResource("java-keywords.css").toExternalForm());

    primaryStage.setScene(scene);
    primaryStage.setTitle("Java Keywords Demo");
    primaryStage.show();
    
  }
}
