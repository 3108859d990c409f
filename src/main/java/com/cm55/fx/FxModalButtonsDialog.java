package com.cm55.fx;

import com.cm55.fx.util.RelocateAroundNode;

import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.stage.Modality;
import javafx.stage.Window;

/**
 * A modal dialog showing a message over a row of buttons; it returns the index of the button chosen.
 */
public class FxModalButtonsDialog {

  protected FxNode node;
  protected FxDialog<Integer> dialog;
  protected Window window;
  protected DialogPane dialogPane;
  
  /**
   * -1 means no button was chosen, for example when the window was closed some other way.
   */
  private int choice = -1;
  
  /**
   * Must run before showModal or setCancellable, because they use the dialog and window made here.
   * Calling it again builds a new dialog.
   */
  public void setup(FxNode owner, String title, String message, String[] buttonTexts) {
    this.node = owner;
    
    // ボタンのHBoxを作成し、クリックされた時の処理を行う
    FxBox.Hor hb = new FxBox.Hor();
    for (int i = 0; i < buttonTexts.length; i++) {
      // A copy of i per iteration, so each button reports its own index.
      int index = i;
      // Buttons are laid out in array order, so index 0 is the leftmost.
      FxButton button = new FxButton(buttonTexts[i], (e)->{ choose(index); });
      hb.addChild(button);
    }
    hb.setSpacing(10);
    
    // ダイアログを作成および選択肢付与
    dialog = new FxDialog<>();
    dialog.setTitle(title);
    // The owner node must already be in a scene that is attached to a window.
    dialog.initOwner(owner.node().getScene().getWindow());
    // Blocks input to the owner window only. Other windows stay usable.
    dialog.initModality(Modality.WINDOW_MODAL);
    
    dialogPane = dialog.getDialogPane();
    dialogPane.setContent(
      new FxBox.Ver(FxNode.wrap(new Label(message)), hb)
      .setSpacing(10).node()
    );
    
    window = dialogPane.getScene().getWindow();
    // Each showing is centred on the owner node.
    new RelocateAroundNode.ForDialog(owner, dialog);
  }
  
  public FxModalButtonsDialog setCancellable() {
    // Close requests are left unconsumed, so this handler does not keep the window open: the
    // window's close button then closes the dialog with no choice.
    window.setOnCloseRequest(evt->{});
    return this;
  }
  
  /**
   * Hides the window directly instead of setting a dialog result. showModal then reads the choice
   * back.
   */
  private void choose(int number) {
    choice = number;
    window.hide();
  }
  
    
  /**
   * Returns the index of the button chosen, or -1 when the dialog was closed without a choice.
   */
  public int showModal() {
    // Reset so that an earlier choice is not returned by a later showing.
    choice = -1;
    dialog.showAndWait();
    return choice;    
  }
  

}
