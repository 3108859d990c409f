/*
 * A singleton OK/Cancel dialog that asks the user to retype a code shown in its label. Each
 * setInput call draws a new code, clears the field and queues a focus request. getOutput passes on
 * validate's result: true when the typed text matches and null otherwise. showCodeDialog casts
 * that result to Boolean.
 */
package com.cm55.ve.license;

import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxLabel;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxTextField;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.timeline3.OkCancelDialogBase;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Random;

import javafx.application.Platform;
import javafx.scene.Node;

@Singleton
public class CodeConfirmDialog extends OkCancelDialogBase {

  private FxBorderPane.Ver pane;
  private FxLabel label;
  private FxTextField field;
  
  @Inject private Messages messages;
  
  public CodeConfirmDialog() {
    pane = new FxBorderPane.Ver(null, 
      (label = new FxLabel("")), 
      (field = new FxTextField())
    );    
    field.setFocusable(true);
  }

  @Override
  protected String getTitle() {
    return messages.get(Messages.CODE_CONFIRM_TITLE);
  }
  
  @Override
  protected Node getContent() {
    return pane.node();
  }


  private Random random = new Random();
  
  private String expected;

  @Override
  protected void setInput(Object input) {
    // random.nextLong() can be negative, so the decimal string may start with a minus sign.
    expected = random.nextLong()+"";
    int length = expected.length();
    // Keeps only the last eight characters, e.g. "-1234567890123456789" becomes "23456789".
    expected = expected.substring(length-8,length);
    label.setText(messages.get(Messages.CODE_CONFIRM_PROMPT, expected));
    field.setText("");
    // The focus request is queued with runLater rather than made at once, so it runs in a later
    // turn of the FX thread after this call returns.
    Platform.runLater(()->field.node().requestFocus());
  }
  
  
  protected Boolean validate() {
    if (field.getText().equals(expected)) return true;
    // A mismatch yields null rather than false, so getOutput and showCodeDialog report a wrong
    // code and no answer with the same value.
    return null;
  }
  
  /** ダイアログを表示する */
  public Boolean showCodeDialog(FxNode owner, Object input) {
    if (owner == null) throw new NullPointerException();
    // showCodeDialog calls super.showAndWait directly, so the override below can route through it
    // without recursing.
    return (Boolean)super.showAndWait(owner, input);    
  }
  
  @Override
  public Object showAndWait(FxNode owner, Object input) {
    return showCodeDialog(owner, input);
  }


  @Override
  protected Object getOutput() {
    return validate();
  }
  
}
