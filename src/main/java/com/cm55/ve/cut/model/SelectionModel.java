/*
 * Tracks which cut point covers the current playback time, that is, the last point whose start is
 * at or before it. After bind, media time changes and changes to the bound cut-point list both
 * recompute the selected index. Each recomputation that finds a point posts a SelectionEvent to
 * listeners through Platform.runLater, so handlers run on the JavaFX application thread. The
 * factory calls bind right after construction; until then no events arrive.
 */
package com.cm55.ve.cut.model;

import com.cm55.eventBus.EventBus;
import com.cm55.fx.FxObservableList;
import com.cm55.ve.media.MediaController;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.function.Consumer;

import javafx.application.Platform;

public interface SelectionModel {
  
  @Singleton
  public static class SelectionModelFactory {
    @Inject
    private Provider<SelectionModelImpl> implProvider;
    public SelectionModel create(MediaController mediaControl, CutPointsModel cutPointsModel) {
      SelectionModelImpl impl = implProvider.get();
      impl.bind(mediaControl, cutPointsModel);
      return impl;
    }
  }

  /**
   * Holds a selected index and its point as they were when the selection was made; toString shows
   * only the index.
   */
  public static class Selection {
    public final int index;
    public final CutPoint cutPoint;
    public Selection(int index, CutPoint cutPoint) {
      this.index = index;
      this.cutPoint = cutPoint;
    }
    public String toString() {
      return ""+index;
    }
  }

  public static class SelectionEvent {
    public final Selection selection;
    SelectionEvent(Selection selection) {
      this.selection = selection;
    }
  }

  public static class SelectionModelImpl implements SelectionModel {
    
    private static final boolean ENABLED = true;  
    private EventBus eventBus = new EventBus();
    
    private MediaController mediaControl;
    private FxObservableList<CutPoint> cutPoints;
    /**
     * Stays -1 until some time at or after the first point's start is seen.
     */
    private int selectedIndex = -1;
  
    public void bind(MediaController mediaControl, CutPointsModel cutPointsModel) {
      this.mediaControl = mediaControl;
      this.cutPoints = cutPointsModel.getCutPoints();
      mediaControl.onTimeChanged(e->onTimeChanged(e.time));
      cutPoints.listenListChanged(e->onCutPointsChanged());
    }
    
    public void addSelectionListener(Consumer<SelectionEvent> l) {
      eventBus.listen(SelectionEvent.class, l);
    }
    
    /* カットポイントが変化したとき */
    private void onCutPointsChanged() {
      if (!ENABLED) return;
      // Any list change re-notifies whenever a point covers the time, even if the index is
      // unchanged, so listeners see renumbered points.
      int newIndex = findIndexAt(mediaControl.getTime());
      if (newIndex < 0) return;
      selectedIndex = newIndex;
      notifySelection();
    }
    
    /* メディアの時間が変化したとき。 */
    private void onTimeChanged(long time) {
      if (!ENABLED) return;
      
      // 前と同じ選択状態だったらなにもしない
      if (isStillSelected(time)) return;
      
      // そうでなれば、正しい選択状態を探す。
      int newIndex = findIndexAt(time);
      if (newIndex < 0) return;
      selectedIndex = newIndex;      
      
      // 変更通知
      notifySelection();
    }
    
    /* 前選択状態と同じかどうか */
    private boolean isStillSelected(long time)  {
      // Example: points at 0, 4000 and 9000 ms with index 1 selected: time 6000 keeps it, while
      // time 9500 fails here and findIndexAt returns 2.
      if (selectedIndex < 0) return false;
      
      CutPoint current = cutPoints.get(selectedIndex);
      
      if (time < current.getNodeTime().millis) return false;
      // The last point covers every later time.
      if (selectedIndex == cutPoints.size()-1) return true;
      
      CutPoint next = cutPoints.get(selectedIndex+1);
      if (next.getNodeTime().millis <= time) return false;
      return true;
    }
  
    /* 指定された時刻から最大のカットポイントインデクスを返す。 */
    private int findIndexAt(long time) {
      // Scans from the end; returns -1 for an empty list or a time before every point.
      for (int i = cutPoints.size()-1; i >= 0; i--) {
        if (cutPoints.get(i).getNodeTime().millis <= time) return i;
      }
      return -1;
    }
    
    /* 選択状態を通知する。 */
    private void notifySelection() {
      // The selection is built before runLater, so the event carries the index current at
      // notification time.
      Selection selection = new Selection(selectedIndex, cutPoints.get(selectedIndex));
      Platform.runLater(()->eventBus.dispatchEvent(new SelectionEvent(selection)));
    }
  }
  
  /** カットポイント選択状態変化リスナーを追加する */
  public void addSelectionListener(Consumer<SelectionEvent> l);
  
}
