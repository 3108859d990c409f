/*
 * Builds a non-modal dialog with a Cancel button, owned by the given node's window. By default the
 * window's close request is swallowed. Subclasses override the protected hooks to allow closing,
 * to block cancel, or to react to it.
 */
package com.cm55.fx;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Modality;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * 基本的なダイアログ。キャンセルボタンを持ち、クローズ要求は既定で無視する。
 */
public class BaseDialog {
  
  /** ダイアログ */
  protected final FxDialog<Object> dialog = new FxDialog<>();
  
  /** ダイアログのウィンドウ */
  protected final Window window;
  
  /** ダイアログの表示ペイン */
  protected final DialogPane dialogPane;
  
  public BaseDialog(FxNode node) {
  
    dialog.initModality(Modality.NONE);
    dialog.initOwner(node.node().getScene().getWindow());
    dialogPane = dialog.getDialogPane();
    dialogPane.getButtonTypes().addAll(ButtonType.CANCEL);
    window = dialogPane.getScene().getWindow();
    
    // クローズ要求時の処理
    window.setOnCloseRequest(event->{ consumeCloseRequest(event); });
            
    Button cancelButton = (Button)dialogPane.lookupButton(ButtonType.CANCEL);
    // An event filter runs before the button's own action handling, so consuming the event here
    // stops the cancel from taking effect. onCancel runs only when isCancellable allows it.
    cancelButton.addEventFilter(ActionEvent.ACTION, event -> {
      if (!isCancellable()) {
        event.consume();
        return;
      }
      onCancel();
    });
    
  }
  
  protected void consumeCloseRequest(WindowEvent event) {
    event.consume();
  }
  
  protected boolean isCancellable() { return true; }
  
  protected void onCancel() {}
  
}
