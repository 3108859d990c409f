package com.cm55.ui;

import javafx.scene.control.ComboBox;
import javafx.scene.control.SingleSelectionModel;

/**
 * Shows the labels of a Selections. When nullLabel is set, index 0 means null and item i is at
 * index i+1.
 */
public class ComboBoxBuilder<T> implements Focusable {

  private boolean focusAllowed = FocusPolicy.defaultAllowed();

  private ComboBox<String> comboBox;
  private SingleSelectionModel<String> selectionModel;

  private Selections<T> selections;

  private Callback<T> callback;

  public ComboBoxBuilder() {
    comboBox = new ComboBox<>() {
      @Override
      public void requestFocus() {
        if (focusAllowed) {
          super.requestFocus();
        }
      }
    };
    selectionModel = comboBox.getSelectionModel();
    selectionModel.selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
      // Selection changes made by setSelected do not reach the callback.
      if (updating) return;
      if (callback != null) callback.callback(getSelected());
    });
  }

  public ComboBoxBuilder(Selections<T> selections) {
    this();
    setSelections(selections);
  }
  
  public ComboBoxBuilder<T> setSelections(Selections<T> selections) {
    this.selections = selections;
    comboBox.getItems().clear();
    comboBox.getItems().addAll(selections.labels);
    // After a reload the first row is always selected. With nullLabel set, that row means null.
    selectionModel.select(0);
    return this;
  }

  public ComboBoxBuilder<T> setCallback(Callback<T> callback) {
    this.callback = callback;
    return this;
  }

  public T getSelected() {
    int i = selectionModel.getSelectedIndex();
    // Returns null when nothing is selected.
    if (i < 0) return null;
    if (selections.nullLabel != null) {
      if (i == 0) return null;
      i--;
    }
    return selections.items.get(i);
  }

  private boolean updating;

  public void setSelected(T item) {
    updating = true;
    try {
      if (item == null) {
        if (selections.nullLabel != null) {
          selectionModel.select(0);
          return;
        }
        // A null item is only allowed when a null row exists.
        throw new NullPointerException();
      }

      // Items are matched by key rather than identity. For example, with nullLabel set, a key
      // match at item 2 selects row 3.
      Object pk = selections.keyGetter.getKey(item);
      for(int i = 0; i < selections.items.size(); i++) {
        if (pk.equals(selections.keyGetter.getKey(selections.items.get(i)))) {
          if (selections.nullLabel != null) {
            selectionModel.select(i + 1);
            return;
          }
          selectionModel.select(i);
          return;
        }
      }
      // If no item has a matching key, the selection is cleared.
      selectionModel.clearSelection();
    } finally {
      updating = false;
    }
  }

  public ComboBox<String> getComboBox() { return comboBox; }

  public ComboBoxBuilder<T> setFocusAllowed(boolean allowed) { this.focusAllowed = allowed; return this;}
  @Override
  public Object applyFocusAllowed(boolean allowed) {
    return setFocusAllowed(allowed);
  }
}
