/*
 * A resizable output dialog holding a read-only text area to which addLine appends lines. It is
 * opened and closed through open and close. Whenever it takes focus, it hands focus back to the
 * owner node's window. A cancel callback, if set, runs when onCancel is called.
 */
package com.cm55.fx;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextArea;

/**
 * 出力ダイアログ。出力したものを表示し続ける。
 *
 */
public class FxProcessingConsole extends BaseDialog {

  public static final int WIDTH = 640;
  public static final int HEIGHT = 200;
  
  private TextArea textArea;
  private Runnable callback;
  
  public FxProcessingConsole(FxNode node, String title) {
    super(node);
    
    dialog.setTitle(title);
    
    dialogPane.setPrefWidth(WIDTH);
    dialogPane.setPrefHeight(HEIGHT);
    dialog.setResizable(true);
    
    textArea = new TextArea();
    textArea.setEditable(false);
    dialogPane.setContent(textArea);

    // ダイアログパネルのフォーカス状態を監視
    dialogPane.focusedProperty().addListener(
      new ChangeListener<Boolean>() {
        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        onFocusChanged(observable, oldValue, newValue);
        }
        
        public void onFocusChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
          // Only gaining focus matters. The request is deferred with runLater, so it runs after
          // the current event handling rather than inside it.
          if (!newValue) return;
          // フォーカスをオーナーのウィンドウに戻す。
          Platform.runLater(()->{node.node().getScene().getWindow().requestFocus(); });        
        }
      }
    );
        
  }
  
  public FxProcessingConsole setCancelCallback(Runnable callback) {
    this.callback = callback;
    return this;
  }
  
  /**
   * キャンセルの実装。
   */
  @Override
  protected void onCancel() {
    if (callback != null) callback.run();
  }
  
  public FxDialog<?> getDialog() { return dialog; }
  
  public void open() { dialog.show(); }
  
  public void close() { window.hide(); }
  
  public void addLine(String line) {
    // Each line gets its own newline, so callers pass lines without one.
    textArea.appendText(line + "\n");
  }
  
}
