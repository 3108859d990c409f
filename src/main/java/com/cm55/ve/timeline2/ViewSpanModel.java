/*
 * Holds the time range currently shown and broadcasts it as a SpanChangedEvent. While locked,
 * setSpan keeps only the latest range and getSpan returns null. Unlocking applies any kept range
 * and notifies listeners.
 */
package com.cm55.ve.timeline2;

import com.cm55.eventBus.EventBus;
import com.cm55.eventBus.Unlistener;
import com.cm55.ve.timeline3.TimeRange;
import com.cm55.ve.timeline3.TimeRangeImpl;

import java.util.function.Consumer;

/**
 * 波形表示やタイムスケールが参照する「現在の表示範囲（開始と終了）」。
 */
public class ViewSpanModel {
  
  private EventBus eventBus = new EventBus();

  private TimeRangeImpl span;
  private boolean locked;

  /**
   * 変更後の値保持用。ロック中の変更を 1 回だけ保持する。
   * もしlocked==trueならばpendingSpanに状態を保持して、
   * locked==falseにされた際に、その値で更新を行う。
   */
  private TimeRangeImpl pendingSpan;

  public static class SpanChangedEvent {
    /** The span */
    public final TimeRange span;
    SpanChangedEvent(TimeRange timeSpan) {
      span = timeSpan;
    }
  }
 
  public void setSpan(TimeRangeImpl timeSpan) {
    if (locked) {
      // Only the last span set during a lock survives; earlier ones are overwritten.
      pendingSpan = timeSpan;
    } else {
      span = timeSpan;
      notifySpanChanged();
    }
  }

  public void setLocked(boolean value) {
    if (locked == value) return;
    locked = value;

    if (locked) {
      // ロック有効化時は保留中をクリア
      pendingSpan = null;
      return;
    }
    
    // ロック解除時：保留中があれば反映
    if (pendingSpan != null) {
      span = pendingSpan;
      pendingSpan = null;
      
    }
    // Listeners are notified even without a pending span, because during the lock they read null
    // and must redraw.
    notifySpanChanged();
  }

  public TimeRange getSpan() {
    if (locked) return null; // ロック中は範囲なし
    return span;
  }

  public Unlistener<SpanChangedEvent> addSpanListener(Consumer<SpanChangedEvent> callback) {
    return eventBus.listen(SpanChangedEvent.class, callback);
  }

  /**
   * The event carries the stored span, which is null until the first setSpan.
   */
  public void notifySpanChanged() {
    eventBus.dispatchEvent(new SpanChangedEvent(span));
  }
 
}
