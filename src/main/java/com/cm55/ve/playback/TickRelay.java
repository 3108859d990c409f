/*
 * Fans out JavaFX animation-timer pulses. One singleton TickSource starts an AnimationTimer that
 * posts a TickEvent on its own bus every frame, and each TickRelay subscribes to that source and
 * reposts the events to its own listeners only while enabled.
 */
package com.cm55.ve.playback;

import com.cm55.eventBus.EventBus;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.function.Consumer;

import javafx.animation.AnimationTimer;

public class TickRelay {
  
  public static class TickEvent {
    /** animationTimerが発行するtickの値 */
    public final long tick;
    TickEvent(long tick) {this.tick = tick;}
  }
  
  /**
   * Tickを発行するeventBusを作成し、AnimationTimerを作成・起動する。
   * このインスタンスはApplicationに対して1つである必要がある。
   */
  @Singleton public static class TickSource {
    public TickSource() {
      // 常に発行を継続する
      new AnimationTimer() {
        @Override public void handle(long l) {
          // The argument is the frame timestamp in nanoseconds that JavaFX passes to handle.
          bus.dispatchEvent(new TickEvent(l));
        }
      }.start();
    }
    // このタイマはアプリケーションレベルのグローバルなものであり、また永久に生き続ける
    // ものなのでイベントバスはグローバルなもので構わない。
    private EventBus bus = new EventBus();
    /**
     * タイマー処理リスナを登録する。
     */
    public void addListener(Consumer<TickEvent> listener) {
      bus.listen(TickEvent.class, listener);
    }
  }

  /**
   * 有効化、無効化される中継器である。
   * 有効化されていればイベントを発行するが、無効化されているときは発行しない。
   */
  private boolean enabled = true;
  /**
   * 中継して発行するイベントバス
   */
  private EventBus bus = new EventBus();
  /**
   * コンストラクタ。コンストラクタ・インジェクションによって
   * グローバルなTickSourceのインスタンスにリスナーを登録する。
   * @param source インジェクションで供給される。
   */
  @Inject
  public TickRelay(TickSource source) {
    source.addListener(time -> {
      if (!enabled) return;
      // Disabling only skips forwarding; the subscription to the source stays, so re-enabling
      // resumes delivery at the next frame.
      bus.dispatchEvent(time);
    });
  }
  
  /**
   * イベントを発行するか否かを指定する
   * @param value 発行する場合true、しない場合false
   */
  public void setEnabled(boolean value) {
    if (enabled == value) return;
    enabled = value;
  }

  /**
   * リスナを登録する
   */
  public void addListener(Consumer<TickEvent> listener) {
    bus.listen(TickEvent.class, listener);
  }
}
