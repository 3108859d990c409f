package com.cm55.fx;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.DialogPane;
import javafx.stage.Modality;
import javafx.stage.Window;

/**
 * 表示状態をプロパティで制御するダイアログ。
 *
 */
public class FxModelessDialog {
  
  protected final FxDialog<Object> dialog;
  protected final Window window;
  protected final DialogPane dialogPane;

  protected final SimpleBooleanProperty showingProperty = new SimpleBooleanProperty();
  
  /**
   * コンストラクタ
   */
  public FxModelessDialog() {
    this.dialog = new FxDialog<>();
    
    // With no modality, the other windows stay usable while the dialog is open.
    dialog.initModality(Modality.NONE);
    dialogPane = dialog.getDialogPane();
    window = dialogPane.getScene().getWindow();    
    // Routing the close through the property keeps it in step with the actual window state.
    window.setOnCloseRequest(event->showingProperty.set(false));
    // Hooks for subclasses. They run however the window comes to be shown or hidden.
    window.setOnShowing(event->onShowing());
    window.setOnHiding(event->onHiding());
            
    // All showing and hiding should go through showingProperty, or it will fall out of sync with
    // the window.
    showingProperty.addListener((observable, oldValue, newValue) -> {
      // Setting the property to its current value fires no change, so show is not repeated.
      if (newValue) dialog.show();
      else window.hide();
    });    
  }
  
  /** Setting it to true shows the dialog, false hides it; closing the window sets it to false. */
  public SimpleBooleanProperty getShowing() {
    return showingProperty;
  }
  
  protected void onShowing() { }
  protected void onHiding() { }
  
}
