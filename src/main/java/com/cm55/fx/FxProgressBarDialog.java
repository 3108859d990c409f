/*
 * Shows a progress bar in a dialog and scales each reported value by a fixed total. Cancelling
 * runs the callback given to setCancelCallback, if any. Whenever the dialog pane gains focus,
 * focus goes back to the window of the owner node.
 */
package com.cm55.fx;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.BorderPane;

public class FxProgressBarDialog extends BaseDialog {

  private double total;
  private Runnable callback; 
  private ProgressBar progressBar;
  
  public FxProgressBarDialog(FxNode node, String title, double total) {
    super(node);
    this.total = total;
    
    dialog.setTitle(title);

    // ボーダーペインを作成
    BorderPane borderPane = new BorderPane();
    progressBar = new ProgressBar();
    progressBar.setPrefWidth(400);
    borderPane.setCenter(progressBar);
    BorderPane.setMargin(progressBar, new Insets(10,10,10,10));

    // ダイアログパネルのフォーカス状態を監視
    dialogPane.focusedProperty().addListener(
      new ChangeListener<Boolean>() {
        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        onFocusChanged(observable, oldValue, newValue);
        }
        
        public void onFocusChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
          // Only a gain of focus is handed back; runLater delays the request until the current
          // focus change has been handled.
          if (!newValue) return;
          // フォーカスをオーナーのウィンドウに戻す。
          Platform.runLater(()->{node.node().getScene().getWindow().requestFocus(); });        
        }
      }
    );
    
    dialogPane.setContent(borderPane);
  }
  
  @Override
  protected void onCancel() {
    // With no callback set, a cancel runs nothing here.
    if (callback != null) callback.run();
  }
  
  public void open() { dialog.show(); }
  
  public void setCancelCallback(Runnable callback) { this.callback = callback; }
  
  public void close() { window.hide(); }

  /**
   * The bar takes a fraction from 0 to 1: with total 200, setProgress(50) gives 0.25 and
   * setProgress(200) fills the bar.
   */
  public void setProgress(double value) { progressBar.setProgress(value/total); }
  
}
