/*
 * Wraps a ListView whose items are edited through getItems. Selection goes through an
 * FxSingleSelectionModel built on the view's own selection model and its scrollTo. An optional
 * text provider sets the text of each cell.
 */
package com.cm55.fx;

import javafx.collections.ObservableList;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;

/**
 * 選択可能リスト
 * 
 * @param <E> 要素タイプ
 */
public class FxList<E> implements FxNode {
  
  private ListView<E> listView;
  private FxSingleSelectionModel<E> selectionModel;
  private boolean focusable = FocusControlPolicy.isDefaultFocusable();
  
  public FxList() {
    this.listView = new ListView<E>() {
      @Override
      public void requestFocus() {
        // Focus requests are dropped while focusable is false; the starting value comes from
        // FocusControlPolicy.
        if (focusable) super.requestFocus();
      }
    };
    this.selectionModel = new FxSingleSelectionModel<>(listView.getSelectionModel(), listView::scrollTo);    
  }
  
  public FxList<E> setFocusable(boolean value) {
    this.focusable = value;
    return this;
  }
   
  public FxSingleSelectionModel<E> getSelectionModel() { return selectionModel; }
  
  public ObservableList<E> getItems() { return listView.getItems(); }
  
  @Override
  public ListView<E> node() { return listView; }

  public void makeVisible(int index) {
    listView.scrollTo(index);
  }
  
  public interface TextProvider<E> {
    String textOf(E element);
  }
  
  public FxList<E> setTextGetter(TextProvider<E> textGetter) {
    listView.setCellFactory(view->new ListCell<E>() {
      @Override
      public void updateItem(E item, boolean empty) {
          super.updateItem(item, empty);
          // Cells are reused, so an empty cell must clear its text or it would keep showing an
          // item it held before.
          if (empty) setText(null);
          else setText(textGetter.textOf(item));          
      }
    });    
    return this;
  }
  
  
}
