/*
 * Tracks at most one ongoing task and broadcasts each change through a private EventBus. begin
 * sets the task and returns a handle whose release calls end, and end only accepts the task that
 * is current. ensureIdle lets callers refuse new work by showing the current task's description in
 * an error alert instead of throwing.
 */
package com.cm55.ve.playback;

import com.cm55.eventBus.EventBus;
import com.cm55.fx.FxAlerts;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * 何事かを処理中の時に設定される。処理中に他の処理を追加することは許可されない。
 * 
 * どれかを開始しようとする時に処理中であれば、その旨通知して後は黙って帰る。
 */
public class BusyModel {

  private EventBus eventBus = new EventBus();
  
  public BusyModel() {}
  
  /**
   * このモデルの内容が変更された場合に通知される。
   */
  public void listen(Consumer<BusyEvent> listener) {
    eventBus.listen(BusyEvent.class, listener);
  }
  
  private OngoingTask current;
  
  /**
   * ビジーじゃない場合にはtrueを返す。
   * そうじゃないばあいには、message文字列を表示して、falseを返す。
   */
  public boolean ensureIdle() {
    if (current == null) return true;
    FxAlerts.error(null, current.describe());
    return false;
  }
  
  public OngoingTask getCurrent() {
    return current;
  }
  
  public BusyHandle begin(OngoingTask newOnGoing) {
    // Overlapping begin calls throw, whereas ensureIdle reports instead of throwing.
    if (current != null) throw new IllegalStateException();
    current = newOnGoing;
    notifyChanged();
    return new BusyHandle(this, current);
  }
  
  public void end(OngoingTask oldOnGoing) {
    if (!Objects.equals(current, oldOnGoing)) throw new IllegalStateException();
    current = null;
    notifyChanged();
  }
  
  
  /**
   * 変更された事を明示的に通知する。
   */
  private void notifyChanged() {
    // The event carries the new state, which is null after end.
    eventBus.dispatchEvent(new BusyEvent(current));
  }

}
