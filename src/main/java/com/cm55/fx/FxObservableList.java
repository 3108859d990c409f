/*
 * A list backed by an ArrayList that turns JavaFX change notifications into per-item ADD, REMOVE
 * and UPDATE events on its own event bus. It also announces each removal beforehand with a
 * ClearEvent. Subscribers register through listenListChanged and listenAboutToRemove. setNoEvent
 * silences the change events but not the ClearEvent.
 */
package com.cm55.fx;

import com.cm55.ui.Callback;
import com.cm55.ui.EventBus2;
import com.sun.javafx.collections.ObservableListWrapper;

import java.util.ArrayList;
import java.util.Collection;

import javafx.collections.ListChangeListener;

public class FxObservableList<E> extends ObservableListWrapper<E> {
  
  private FxEventType<Change> changeEvent = new FxEventType<>();
  private FxEventType<ClearEvent> clearEvent = new FxEventType<>();
  private EventBus2 dispatcher = new EventBus2();
  private boolean suppressed;
  
  /**
   * コンストラクタ
   */
  public FxObservableList() {
    super(new ArrayList<E>());

    // 自分のイベントを受けるように
    
    FxObservableList.this.addListener(new ListChangeListener<E>() {
      
      
      @Override
      public void onChanged(ListChangeListener.Change <? extends E> c) {
        
        // The flag is read when the notification arrives, which happens during the modifying call
        // itself.
        if (suppressed) return;
        
        while (c.next()) {
          // パーミュテーションは通知しない
          if (c.wasPermutated()) {
            for (int i = c.getFrom(); i < c.getTo(); ++i) {
            }
          }
          else if (c.wasUpdated()) {
            dispatcher.dispatch(changeEvent, new FxObservableList.Change(ChangeType.UPDATE, c.getFrom(),null));
          }
          else {
            for (@SuppressWarnings("unused") E removed : c.getRemoved()) {
              // Removed items carry no index, only the item itself.
              dispatcher.dispatch(changeEvent, new FxObservableList.Change(ChangeType.REMOVE, null, removed));
            }
            for (@SuppressWarnings("unused") E added : c.getAddedSubList()) {
              // The index is looked up again with indexOf, so it is the first position holding an
              // equal element; for example, adding "a" to [x] gives ADD with index 1.
              dispatcher.dispatch(changeEvent, new FxObservableList.Change(ChangeType.ADD, indexOf(added),added));
            }
          }
        }
      }
    });
  }
  
  public static class Change {
    
    public final ChangeType type;
    public final Integer index;
    public final Object item;
    
    public Change(ChangeType type, Integer index, Object item) {
      this.type = type;
      this.index = index;
      this.item = item;
    }
    
    public String toString() {
      return type + "," + index;
    }
  }
  
  public void listenListChanged(Callback<Change> consumer) {
    dispatcher.subscribe(changeEvent, consumer);
  }
  
  
  public static class ClearEvent {
    
  }
  
  public void listenAboutToRemove(Callback<ClearEvent> consumer) {
    dispatcher.subscribe(clearEvent, consumer);
  }
    
  public enum ChangeType {
    ADD, REMOVE, UPDATE;
    public static ChangeType [] copyValues() { return ChangeType.values().clone(); }
    public static ChangeType byName(String name) {
      return ChangeType.valueOf(ChangeType.class, name);
    }
  }

  /**
   * Signals an in-place change of the element at index, which the listener reports as UPDATE with
   * that index and a null item.
   */
  public void fireUpdate(int index) {
    beginChange();
    nextUpdate(index);
    endChange();
  }
  
  public boolean retainAll(Collection<?> col) {
    // Each removing method fires ClearEvent before the removal, whether or not any element will
    // match, so listeners still see the old contents.
    fireClear();
    return super.retainAll(col);
  }
  
  public boolean removeAll(Collection<?> col) {
    fireClear();
    return super.removeAll(col);
  }
  
  public E remove(int index) {
    fireClear();
    return super.remove(index);
  }
  
  public boolean remove(Object element) {
    fireClear();
    return super.remove(element);
  }
  
  public void clear() {
    fireClear();
    super.clear();
  }
  
  private void fireClear() {
    dispatcher.dispatch(clearEvent, new ClearEvent());
  }

  
  public void setNoEvent(boolean value) {
    this.suppressed = value;
  }
  
}
