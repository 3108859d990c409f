/*
 * Modal dialog listing the installed font families for picking one by name. The constructor fills
 * the list, builds an OK/Cancel layout and makes the stage modal to the application, owned by the
 * window of the given node. show preselects a default family, blocks until the stage closes and
 * returns the name chosen through OK. OK without a selection shows an error and keeps the dialog
 * open; Cancel sets the result to null and closes it.
 */
package com.cm55.ve.settings;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxBox;
import com.cm55.fx.FxButton;
import com.cm55.fx.FxList;
import com.cm55.fx.FxSingleSelectionModel;

import java.util.Comparator;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.text.Font;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class FontSelectDialog {

  private FxList<FontEntry> fontList = new FxList<>();

  private FxSingleSelectionModel<FontEntry> selectionModel = fontList.getSelectionModel();

  private ObservableList<FontEntry> items = fontList.getItems();

  private Stage stage;

  private FxButton okButton;

  private String selectedFont;

  public FontSelectDialog(Node node) {
    // Families are de-duplicated case-insensitively, keeping the first spelling: if "Arial"
    // precedes "arial", only "Arial" stays. They are then sorted by the lower-cased key.
    this.items.setAll(Font.getFamilies().stream()
      .collect(Collectors.toMap(name->name.toLowerCase(),  name->name, (first, second)->first)).entrySet().stream()
      .sorted(Comparator.comparing(e->e.getKey()))
      .map(e-> new FontEntry(e.getValue()))
      .collect(Collectors.toList())
    );
    fontList.setTextGetter(row->row.fontName);

    FxBorderPane.Ver pane = new FxBorderPane.Ver(null, fontList,
      new FxBox.Hor(
        okButton = new FxButton("OK", e->confirm()),
        new FxButton("Cancel", e->cancel())
      )
    );

    Scene scene = new Scene(pane.node());
    stage = new Stage();
    stage.setScene(scene);
    // The node passed in must already be in a scene attached to a window, because the stage takes
    // that window as its owner.
    stage.initOwner( node.getScene().getWindow());
    stage.initModality(Modality.APPLICATION_MODAL);
  }

  public void prepareStage(Stage stage) throws Exception {}

  private void confirm() {
    int index = this.selectionModel.getSelectedIndex();
    if (index < 0) {
      FxAlerts.error(okButton,  "Nothing selected");
      return;
    }
    this.selectedFont = items.get(index).fontName;
    stage.close();
  }

  private void cancel() {
    this.selectedFont = null;
    stage.close();
  }

  public String show(String defaultFontName) {
    // Matching uses FontEntry.equals, which compares names exactly, so a default that differs only
    // in case selects nothing.
    int index = items.indexOf(new FontEntry(defaultFontName));
    if (index >= 0) {
      fontList.makeVisible(index);
      selectionModel.select(index);
    }
    // Blocks until the stage closes through confirm, cancel or the window itself, then returns the
    // last stored choice.
    stage.showAndWait();
    return selectedFont;
  }

  public static class FontEntry {
    public String fontName;
    public String getFontName() {  return fontName; }
    public FontEntry(String fontName) {
      this.fontName = fontName;
    }

    /**
     * A null argument or a non-FontEntry argument raises an exception inside the try, and that is
     * reported as not equal.
     */
    @Override
    public boolean equals(Object o) {
      try {
        return fontName.equals(((FontEntry)o).fontName);
      } catch (Exception ex) {
        return false;
      }
    }
  }

}
