package com.cm55.ui;

import javafx.collections.ObservableList;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;

/**
 * 選択可能リスト
 * 
 * @param <E> 要素タイプ
 */
public class SelectableList<E> {
  
  private ListView<E> listView;
  private SelectionWrapper<E> selectionModel;
  /**
   * Taken once per instance, so later changes to the default policy do not affect existing lists.
   */
  private boolean focusable = FocusPolicy.defaultFocusable();
  
  public SelectableList() {
    this.listView = new ListView<E>() {
      @Override
      public void requestFocus() {
        // When not focusable, focus requests are dropped silently, including those from clicks.
        if (focusable) super.requestFocus();
      }
    };
    this.selectionModel = new  SelectionWrapper<>(listView.getSelectionModel());    
  }
  
  public SelectableList<E> setFocusable(boolean value) {
    this.focusable = value;
    return this;
  }
   
  public SelectionWrapper<E> getSelectionModel() { return selectionModel; }
  
  public ObservableList<E> getItems() { return listView.getItems(); }
  
  public ListView<E> getListView() { return listView; }
  
  /**
   * Does nothing; selection has to go through getSelectionModel().
   */
  public void select(int index) {
    
  }
  
  public interface TextProvider<E> {
    String textOf(E element);
  }
  
  public SelectableList<E> setTextProvider(TextProvider<E> textGetter) {
    listView.setCellFactory(view->new ListCell<E>() {
      @Override
      public void updateItem(E item, boolean empty) {
          super.updateItem(item, empty);
          // Empty cells must be cleared, because cells are reused and would otherwise keep stale
          // text.
          if (empty) setText(null);
          else setText(textGetter.textOf(item));          
      }
    });    
    return this;
  }
  
  
}
