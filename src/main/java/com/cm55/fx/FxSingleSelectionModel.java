package com.cm55.fx;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import javafx.scene.control.MultipleSelectionModel;

/**
 * Wraps the selection model of a list or table that selects one row at a time, and reports the
 * selected index to listeners.
 */
public class FxSingleSelectionModel<E> {

  /** The selected index; negative when the selection was cleared. */
  public static class SelectionEvent {
    public final int value;

    public SelectionEvent(int value) {
      this.value = value;
    }
  }

  private final MultipleSelectionModel<E> model;
  private final IntConsumer makeVisible;
  private final List<Consumer<SelectionEvent>> listeners = new ArrayList<>();

  public FxSingleSelectionModel(MultipleSelectionModel<E> model) {
    // With no makeVisible, select(index, true) only selects the row.
    this(model, null);
  }

  /**
   * makeVisible scrolls the control to a row; select(index, true) uses it.
   */
  public FxSingleSelectionModel(MultipleSelectionModel<E> model, IntConsumer makeVisible) {
    this.model = model;
    this.makeVisible = makeVisible;
    // Fires on every change of the index, whether it comes from select, clearSelection or the
    // user.
    model.selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
      SelectionEvent event = new SelectionEvent(newValue.intValue());
      // A copy, so that a listener may add another one while being called.
      for (Consumer<SelectionEvent> listener : new ArrayList<>(listeners)) {
        listener.accept(event);
      }
    });
  }

  /**
   * Listeners are never removed, so each lives as long as this model.
   */
  public void listenSelection(Consumer<SelectionEvent> listener) {
    listeners.add(listener);
  }

  public int getSelectedIndex() {
    return model.getSelectedIndex();
  }

  public void select(int index) {
    model.select(index);
  }

  /**
   * Selects the row and, when visible is true, scrolls it into view.
   */
  public void select(int index, boolean visible) {
    // Listeners run inside model.select, before the row is scrolled into view.
    model.select(index);
    if (visible && makeVisible != null) makeVisible.accept(index);
  }

  public void clearSelection() {
    model.clearSelection();
  }
}
