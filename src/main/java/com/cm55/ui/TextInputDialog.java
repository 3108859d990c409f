package com.cm55.ui;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;

/**
 * 文字列１個入力ダイアログ
 *
 */
public class TextInputDialog extends ResultDialog<String, String> {

  private Label lMessage;
  private TextField tfInput;
  private Node node;
  
  public TextInputDialog() {}
  
  @Override
  protected String getTitle() {  return null; }
  
  /**
   * ダイアログを作成する
   */
  @Override
  protected Node createContent() {
    
    lMessage = new Label("");
    
    tfInput = new TextField("");
    tfInput.setPrefWidth(200);
    
    // Enter returns the current text and Escape returns null; both bypass the OK button check.
    tfInput.setOnKeyPressed(new EventHandler<KeyEvent>() {
      @Override
      public void handle(KeyEvent e) {
        switch (e.getCode()) {
          case ENTER:
            setResult(getInputText());
            break;
          case ESCAPE:
            setResult(null);
            break;
          default:
        }
      }
    });
    
    VBox vb = new VBox(10, lMessage, tfInput);
    vb.setPadding(new Insets(5, 5, 5, 5));

    return vb;    
  }

  @Override
  protected void initialize(String previousValue) {
    
    // The blocker is given the node saved by showInput, which must have set it before showing.
    new DialogUtil.DialogBlocker(node, dialog);

    tfInput.setText(previousValue);
    // Focus is requested later because the field cannot take focus until the dialog is on screen.
    Platform.runLater(()->{tfInput.requestFocus();});
  }
  
  public String showInput(Node node, String title, String message, String previousValue) {
    // Only the first call builds the dialog; later calls reuse it, so the title and message are
    // reset on every call.
    createDialog(node);      
    this.node = node;
    
    dialog.setTitle(title);
    lMessage.setText(message);
    return super.showDialog(node, previousValue);
  }
 
  protected String getInputText() { return tfInput.getText(); }
  
  // 表示幅
  public TextInputDialog setInputWidth(int width) {
    tfInput.setPrefWidth(width);
    return this;
  }

  @Override
  protected String computeResult() {
    // An empty string is still a result, so OK closes with "" and blocks only on null.
    return getInputText();
  }
  
}
