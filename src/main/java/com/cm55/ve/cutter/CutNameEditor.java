/*
 * Edits the label of the currently selected cut point through a text field inside a titled border.
 * A selection change writes the point's label into the field. Text the user types is written back
 * to the point and enables the cut points model. The updating flag stops the first direction from
 * triggering the second. init must run before node or getPane, because it builds the field and
 * border and takes the model from the environment.
 */
package com.cm55.ve.cutter;

import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxTextField;
import com.cm55.fx.FxTitledBorder;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.cut.model.CutPoint;
import com.cm55.ve.cut.model.CutPointsModel;
import com.cm55.ve.cut.model.SelectionModel;
import com.cm55.ve.playback.Environment;

import javafx.scene.Node;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;

import javax.inject.Inject;

/**
 * 切り出し点ないし切り出し予定地の名前を編集するコントロール
 */
public class CutNameEditor implements FxNode {

  private FxTitledBorder titledBorder;

  private FxTextField nameField;

  /**
   * Set only by the selection listener; while it is null, typing changes no cut point.
   */
  private CutPoint currentCutPoint;

  // 選択変更により名称フィールドを書き換え中
  private boolean updating = false;

  private CutPointsModel cutPointsModel;

  @Inject private Messages messages;
  
  public void init(Environment environment) {
    
    this.cutPointsModel = environment.get(CutPointsModel.class);
    SelectionModel selectionModel = cutPointsModel.getSelectionModel();
    
    nameField = new FxTextField().setFocusable(true)
      .setTextChangedCallback(text -> {if (!updating) pushNameToCutPoint();})
      .setKeyPressedCallback((KeyEvent keyEvent)-> {
        // Ctrl+S saves the cut file through the cut point view.
        if (!keyEvent.isControlDown()) return;
        if (keyEvent.getCode() == KeyCode.S) {
          // The view is looked up from the environment on each key press, so it only has to be
          // registered by the time Ctrl+S is pressed.
          environment.get(CutPointsView.class).saveCutFile();
        }
      });
    titledBorder = new FxTitledBorder(messages.get(Messages.CUT_NAME), new FxBorderPane.Hor(null, nameField, null));
    selectionModel.addSelectionListener(event -> {
      currentCutPoint = event.selection.cutPoint;
      // Raised while the field is filled so the text-changed callback does not write the label
      // back; finally clears it even if setText throws.
      updating = true;
      try {
        if (currentCutPoint != null) {
          nameField.setText(currentCutPoint.label.get());
        } else {
          nameField.setText("");
        }
      } finally {
        updating = false;
      }
    });
  }

  /**
   * 現在選択中の切り出し点名称を、名称フィールドの値にする。
   */
  private void pushNameToCutPoint() {
    if (currentCutPoint == null) return;
    currentCutPoint.label.set(nameField.getText());
    // Any label edit enables the model, and the window checks that before discarding or closing.
    cutPointsModel.enable();
  }

  public Pane getPane() {
    return titledBorder.node();
  }
  
  /**
   * Returns the same pane as getPane.
   */
  public Pane getContentPane() {
    return titledBorder.node();
  }
  
  
  @Override public Node node() {
    return getContentPane();
  }
  
}
