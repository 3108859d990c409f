package com.cm55.fx;

import com.cm55.fx.util.RelocateAroundNode;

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
public class FxLineDialog extends FxOkCancelDlg<String, String> {

  private Label lMessage;
  private TextField tfInput;
  
  /**
   * Nothing is built here. The controls are created by the first showAndWait.
   */
  public FxLineDialog() {}
  
  /**
   * The title is null here, and showAndWait sets the real title on every call.
   */
  @Override
  protected String getTitle() {  return null; }
  
  /**
   * ダイアログを作成する
   */
  @Override
  protected Node getContent() {
    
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
  protected void setInput(String previousValue) {
    
    tfInput.setText(previousValue);
    // Focus is requested later because the field cannot take focus until the dialog is on screen.
    Platform.runLater(()->{tfInput.requestFocus();});
  }
  
  /**
   * Returns the text, or null when cancelled.
   */
  public String showAndWait(FxNode node, String title, String message, String previousValue) {
    // Only the first call builds the dialog; later calls reuse it, so the title and message are
    // reset on every call. The dialog is owned by, and shown around, the node of that first call.
    if (initialize(node)) new RelocateAroundNode.ForDialog(node, dialog);
    
    dialog.setTitle(title);
    lMessage.setText(message);
    return super.showAndWait(node, previousValue);
  }
 
  /**
   * Subclasses may override this to change the text. Both OK and Enter go through it.
   */
  protected String getInputText() { return tfInput.getText(); }
  
  // 表示幅
  public FxLineDialog setInputWidth(int width) {
    tfInput.setPrefWidth(width);
    return this;
  }

  @Override
  protected String getOutput() {
    // An empty string is still a result, so OK closes with "" and blocks only on null.
    return getInputText();
  }
  
}
