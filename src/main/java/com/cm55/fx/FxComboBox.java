/*
 * Wraps a ComboBox of strings that shows the labels of an FxSelections and turns the selected
 * index back into an item. setSelection finds its item by comparing keys from keyGetter, not by
 * identity. The callback runs on every index change except the ones setSelection makes, which
 * happen while updating is raised.
 */
package com.cm55.fx;

import java.util.function.Consumer;

import javafx.scene.control.ComboBox;
import javafx.scene.control.SingleSelectionModel;

/**
 * Shows the labels of an FxSelections. When nullLabel is set, index 0 means null and item i is at
 * index i+1.
 */
public class FxComboBox<T> implements FxNode {

  private boolean focusAllowed = FocusControlPolicy.isDefaultFocusable();

  private ComboBox<String> comboBox;
  private SingleSelectionModel<String> selectionModel;

  private FxSelections<T> selections;

  private Consumer<T> callback;

  public FxComboBox() {
    comboBox = new ComboBox<>() {
      @Override
      public void requestFocus() {
        if (focusAllowed) {
          super.requestFocus();
        }
      }
    };
    selectionModel = comboBox.getSelectionModel();
    // setSelections does not raise updating, so its select(0) reaches the callback too.
    selectionModel.selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
      // Selection changes made by setSelection do not reach the callback.
      if (updating) return;
      if (callback != null) callback.accept(getSelected());
    });
  }

  public FxComboBox(FxSelections<T> selections) {
    this();
    setSelections(selections);
  }
  
  public FxComboBox<T> setSelections(FxSelections<T> selections) {
    this.selections = selections;
    comboBox.getItems().clear();
    // Replaces all labels and then selects index 0, which is the null entry when nullLabel is set.
    comboBox.getItems().addAll(selections.labels);
    selectionModel.select(0);
    return this;
  }

  public FxComboBox<T> setSelectionCallback(Consumer<T> callback) {
    this.callback = callback;
    return this;
  }

  public T getSelected() {
    int i = selectionModel.getSelectedIndex();
    // The index is -1 when nothing is selected, for example after setSelection found no match.
    if (i < 0) return null;
    if (selections.nullLabel != null) {
      if (i == 0) return null;
      // For example, with nullLabel set, index 3 maps to items.get(2).
      i--;
    }
    return selections.items.get(i);
  }

  private boolean updating;

  public void setSelection(T item) {
    updating = true;
    try {
      if (item == null) {
        if (selections.nullLabel != null) {
          selectionModel.select(0);
          return;
        }
        // Without a null label there is no index that could show null.
        throw new NullPointerException();
      }

      // The first item with an equal key wins. With nullLabel set, a match at i = 1 selects index
      // 2.
      Object pk = selections.keyGetter.apply(item);
      for(int i = 0; i < selections.items.size(); i++) {
        if (pk.equals(selections.keyGetter.apply(selections.items.get(i)))) {
          if (selections.nullLabel != null) {
            selectionModel.select(i + 1);
            return;
          }
          selectionModel.select(i);
          return;
        }
      }
      // When no item matches, the selection is cleared, so getSelected then returns null.
      selectionModel.clearSelection();
    } finally {
      // Cleared in finally, so early returns and the thrown exception cannot leave the flag
      // raised.
      updating = false;
    }
  }

  @Override
  public ComboBox<String> node() { return comboBox; }

  public FxComboBox<T> setFocusAllowed(boolean allowed) { this.focusAllowed = allowed; return this;}
}
