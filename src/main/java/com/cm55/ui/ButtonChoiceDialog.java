package com.cm55.ui;

import javafx.scene.Node;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.stage.Modality;
import javafx.stage.Window;

public class ButtonChoiceDialog {

  protected Node owner;
  protected Dialog<Integer> dialog;
  protected Window window;
  protected DialogPane dialogPane;
  
  /**
   * -1 means no button was chosen, for example when the window was closed some other way.
   */
  private int choice = -1;
  
  public void build(Node owner, String title, String message, String[] buttonTexts) {
    this.owner = owner;
    
    // ボタンのHBoxを作成し、クリックされた時の処理を行う
    HBoxBuilder hb = new HBoxBuilder();
    for (int i = 0; i < buttonTexts.length; i++) {
      // A copy of i per iteration, so each button reports its own index.
      int sighted = i;
      ButtonBuilder builder = new ButtonBuilder(buttonTexts[i], (e)->{ choose(sighted); });
      hb.addChild(builder.getButton());
    }
    hb.setSpacing(10);
    
    // ダイアログを作成および選択肢付与
    dialog = new Dialog<>();
    dialog.setTitle(title);
    // The owner node must already be in a scene that is attached to a window.
    dialog.initOwner(owner.getScene().getWindow());
    dialog.initModality(Modality.WINDOW_MODAL);
    
    dialogPane = dialog.getDialogPane();
    dialogPane.setContent(
      new DialogContent(new Label(message), hb.getRegion())
      .setSpacing(10).build()
    );
    
    window = dialogPane.getScene().getWindow();
  }
  
  public ButtonChoiceDialog ignoreCloseRequest() {
    // Close requests are left unconsumed, so this handler does not keep the window open.
    window.setOnCloseRequest(evt->{});
    return this;
  }
  
  private void choose(int number) {
    choice = number;
    window.hide();
  }
  
    
  protected int showAndWait() {
    // Reset so that an earlier choice is not returned by a later showing.
    choice = -1;
    new DialogUtil.DialogBlocker(owner, dialog);      
    dialog.showAndWait();
    return choice;    
  }
  

}
