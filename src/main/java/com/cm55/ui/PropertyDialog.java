package com.cm55.ui;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.stage.Modality;
import javafx.stage.Window;

/**
 * 表示状態をプロパティで制御するダイアログ。
 *
 */
public class PropertyDialog {
  
  protected final Dialog<Object> dialog;
  protected final Window window;
  protected final DialogPane dialogPane;

  protected final SimpleBooleanProperty visibleProperty = new SimpleBooleanProperty();
  
  /**
   * コンストラクタ
   */
  public PropertyDialog() {
    this.dialog = new Dialog<>();
    
    dialog.initModality(Modality.NONE);
    dialogPane = dialog.getDialogPane();
    window = dialogPane.getScene().getWindow();    
    // Routing the close through the property keeps it in step with the actual window state.
    window.setOnCloseRequest(event->visibleProperty.set(false));
    window.setOnShowing(event->onShowing());
    window.setOnHiding(event->onHiding());
            
    // All showing and hiding should go through visibleProperty, or it will fall out of sync with
    // the window.
    visibleProperty.addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
      if (newValue) dialog.show();
      else window.hide();
    });    
  }
  
  protected void onShowing() { }
  protected void onHiding() { }
  
}
