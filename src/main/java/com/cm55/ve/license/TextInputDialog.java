/*
 * An OK/Cancel dialog with one editable text area. ask shows it with an initial text and returns
 * the area's text as a String. setInput writes through textArea, which getContent creates, so
 * getContent must run before setInput.
 */
package com.cm55.ve.license;

import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxTextArea;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.timeline3.OkCancelDialogBase;

import javafx.scene.Node;

import javax.inject.Inject;

/**
 * テキストを入力するダイアログ
 *
 */
public class TextInputDialog extends OkCancelDialogBase {

  private FxTextArea textArea;

  @Inject private Messages messages;
  
  @Inject public TextInputDialog(Messages msg) {
  }

  @Override protected String getTitle() {
    return messages.get(Messages.LICENSE);
  }
  
  @Override
  protected Node getContent() {
    // Each call builds a fresh text area and replaces the field, so later setText and getText
    // calls act on the newest one.
    textArea = new FxTextArea();
    textArea.setEditable(true).setFocusable(true);
    FxBorderPane.Ver content = new FxBorderPane.Ver(null, textArea, null); 
    return content.node();
  }
  
  protected void setText(String input) {
    textArea.setText(input);
  }
  
  /**
   * ダイアログを表示する。
   * @param owner ownerウィンドウ
   * @return キャンセルした場合はnull
   */
  public String ask(FxNode owner, String input) {
    // The cast relies on getOutput returning the area's text or null.
    return (String)showAndWait(owner, input);
  }

  protected String getText() {
    return textArea.getText();
  }
  
  
  @Override protected Object getOutput() {
    return getText();
  }

  @Override
  protected void setInput(Object input) {
    setText((String)input);
  }
  
}
