/*
 * Wraps the vlcj player behind file-aware playback calls and republishes the host's events to its
 * own listeners. bindHolder subscribes eventHandler to the host and takes its player. initClock
 * must run before any event arrives, because the handler uses the clock. Loaded sets the duration
 * and file and runs any pending seek. Playing and Stopped start and stop the clock's correction,
 * and a FINISHED stop makes the next seek restart the player. Until a file has loaded, most calls
 * do nothing or return defaults.
 */
package com.cm55.ve.media;

import com.cm55.eventBus.EventBus;
import com.cm55.eventBus.Unlistener;
import com.cm55.ve.playback.TickRelay;

import java.io.File;
import java.util.function.Consumer;

import uk.co.caprica.vlcj.player.direct.DirectMediaPlayer;

public class MediaController {

  private File file;

  /**
   * Set by a stop with reason FINISHED. The next seek starts the player again before setting its
   * time, then clears this flag.
   */
  private boolean needsRestart;

  /** Time that loadAt asked for, sought when the Loaded event comes; -1 for none. */
  private long pendingSeek = -1;

  private MediaPlayerHost holder;

  private DirectMediaPlayer player;

  private CorrectedClock clock;

  /**
   * Upper limit for seeks, in the player's milliseconds. It starts at one hour and is replaced by
   * each Loaded length.
   */
  private long maxTime = 3600 * 1000;

  private EventBus eventBus = new EventBus();
  
  
  public void onLoaded(Consumer<MediaEvents.Loaded> listener) {
    eventBus.listen(MediaEvents.Loaded.class, listener);
  }
  
  public void onTimeChanged(Consumer<MediaEvents.TimeChanged>listener) {
    eventBus.listen(MediaEvents.TimeChanged.class, listener);
  }
  
  public void onPlaying(Consumer<MediaEvents.Playing> listener) {
    eventBus.listen(MediaEvents.Playing.class, listener);
  }
  
  public void onStopped(Consumer<MediaEvents.Stopped> listener) {
    eventBus.listen(MediaEvents.Stopped.class, listener);
  }
  
  void initClock(TickRelay systemClock) {
    clock = new CorrectedClock(systemClock) {
      @Override
      protected long currentPosition() {
        return player.getTime();
      }
      @Override
      protected void notifyPosition(long time) {
        eventBus.dispatchEvent(new MediaEvents.TimeChanged(time));
      }
    };
  }

  public File getFile() {
    return file;
  }

  /**
   * Clears the restart flag and any pending seek. file changes only when the Loaded event arrives,
   * so until then getTime and seek still act on the previous file.
   */
  public void load(File file) {
    holder.load(file);
    needsRestart = false;
    pendingSeek = -1;
  }

  public void loadAt(File file, long startAt) {
    load(file);
    // The seek waits for the Loaded event, because seek is ignored until that event sets file.
    pendingSeek = startAt;
  }
  
  
  Consumer<MediaEvents.MediaEvent> eventHandler = e -> {
    
    if (e instanceof MediaEvents.Loaded) {
      MediaEvents.Loaded le = (MediaEvents.Loaded)e;
      // The seek limit and the clock's upper limit both take the loaded length.
      clock.setDuration(maxTime = le.length);
      file = le.file;
      eventBus.dispatchEvent(e);
      // Seeks after the listeners, which may reset their views to time 0.
      if (pendingSeek >= 0) seek(pendingSeek);
      pendingSeek = -1;
    }
    else if (e instanceof MediaEvents.Playing) {
      eventBus.dispatchEvent(e);
      clock.startCorrecting();
    }
    else if (e instanceof MediaEvents.Stopped) {
      MediaEvents.Stopped se = (MediaEvents.Stopped)e;
      eventBus.dispatchEvent(e);
      // stopCorrecting freezes the clock's time, and getTime returns that time until the next
      // Playing.
      clock.stopCorrecting();
      if (se.reason != MediaEvents.StopReason.FINISHED) return;
      needsRestart = true;
    }
  };
  
  Unlistener<MediaEvents.MediaEvent> holderListener;
  
  /**
   * Removes the listener from any previous host before subscribing to the new one.
   */
  void bindHolder(MediaPlayerHost host) {

    if (holder != null) { // 既にlistenがある場合はそれを解除
      Unlistener.execute(holderListener);
    }
    
    holder = host;
    if (holder != null) {
      holderListener = holder.listen(eventHandler);
    }
    
    // VLCJのplayerを確保しておく
    player = host.getPlayer();
  }

  public void setRate(float rate) {
    player.setRate(rate);
  }

  public void setVolume(int volume) {
    player.setVolume(volume);
  }

  public int getVolume() {
    return player.getVolume();
  }
  
  /**
   * 現在の再生時刻を求める。ファイルが読み込まれていなければ0。
   */
  public long getTime() {
    if (file == null) return 0;
    return clock.getTime();
  }
  
  /**
   * 指定時刻にシークする。時刻は0から再生時間の長さまでに制限される。
   */
  public void seek(long dest) {
    if (file == null) return;
    dest = Math.max(0, dest);
    // With maxTime 60000, seek(-5) goes to 0 and seek(90000) goes to 60000. The clock is set
    // first, so TimeChanged reports the target at once, before the player moves.
    dest = Math.min(dest, maxTime);
    
    // 補正時計の時間を書き換える
    clock.setTime(dest);
    
    // 再生終了後は一度再生を開始しなおす
    if (needsRestart)  {
      // After a finish the player has to be started again. Subtitles are switched off with track
      // -1, as in MediaPlayerHost.load.
      player.start();
      player.setSpu(-1);
      needsRestart = false;
    }
    
    player.setTime(dest);
  }

  public boolean isPlaying() {
    if (file == null) return false;
    return player.isPlaying();
  }

  public void play() {
    if (file == null) return;
    player.play();
  }

  public void togglePause() {
    if (file == null) return;
    if (player.isPlayable()) {
      // 再生可能であれば一時停止
      player.pause();
    } else {
      // そうでなければ開始させる
      player.start();
    }
  }

  public void pause() {
    if (file == null) return;
    player.setPause(true);
  }

  public long getDuration() {
    // Returns 100 before any file loads, so callers get a nonzero duration.
    if (file == null) return 100;
    return maxTime;
  }

  public DirectMediaPlayer getPlayer() {
    return player;
  }
}
