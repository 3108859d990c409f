package com.cm55.ve.media;

import com.cm55.ve.playback.MediaClock;
import com.cm55.ve.playback.TickRelay;

/**
 * 再生時刻を補正して通知する時計。
 * <p>
 * 再生中はシステムクロックのティックごとにプレイヤーの再生位置を取得し、補正した上で通知する。
 * 停止中は停止した時点の時刻を保持する。通知する時刻は0から再生時間の長さまでに制限される。
 */
abstract class CorrectedClock {

  /** 再生時間の補正を行うかどうか */
  private boolean correcting = false;

  /** 再生時間を停止した時点の時間 */
  private long frozenTime = 0;

  /** 再生経過時間と、それから計算される再生時間の補正値 */
  private MediaClock mediaClock = new MediaClock();

  /** 時刻の上限（メディアの長さ） */
  private long duration;

  /**
   * Ticks are handled only while correcting is true, which startCorrecting() sets when playback
   * starts; while stopped no position is pushed.
   */
  CorrectedClock(TickRelay systemClock) {
    systemClock.addListener(e->{
      if (!correcting) return;
      long time = currentPosition();                                          // 現在位置を把握
      time = mediaClock.monotonicTime(time);                                  // 補正が必要なら補正する
      applyTime(time);                                                        // 時刻を適用する
    });
  }

  /**
   * Raw player position in milliseconds, before correction.
   */
  abstract protected long currentPosition();

  void setDuration(long length) {
    this.duration = length;
  }

  /**
   * While playing, the corrected time is preferred once the clock can give one; while stopped, the
   * time captured by stopCorrecting or setTime is returned unchanged.
   */
  long getTime() {
    if (correcting) {
      // 再生中は補正時刻が求められるようになったら、補正時刻を利用する。そうでなければ現在位置を返す
      Long correctedTime = mediaClock.currentTime();
      if (correctedTime != null) return correctedTime;
      return currentPosition();
    } else {
      // 再生していない時は停止時の時間を返す
      return frozenTime;
    }
  }

  /**
   * 現在の再生時間として値を決め打ちして、直ぐに再生時間を変更する
   */
  void setTime(long forcedTime) {
    // Rebasing the correction on the forced value keeps later ticks from reporting the stale
    // player position right after a seek.
    mediaClock.setMediaTime(forcedTime);                                                    // 補正の元を作り直す
    frozenTime = forcedTime;

    applyTime(forcedTime);                                                            // 時刻を適用する
  }

  void startCorrecting() {
    // startCorrecting and stopCorrecting must alternate; calling either twice in a row throws.
    if (correcting) throw new IllegalStateException();
    correcting = true;
    // 補正の元をリセットする
    mediaClock.setMediaTime(null);
  }

  void stopCorrecting() {
    if (!correcting) throw new IllegalStateException();
    correcting = false;
    
    // 補正時刻が求められればそれを、なければ現在の再生位置を停止時の時間とする
    Long correctedTime = mediaClock.currentTime();
    // Falls back to the raw position when no corrected time is available yet.
    if (correctedTime == null) correctedTime = currentPosition();
    frozenTime = correctedTime;
  }

  /**
   * 時間の値を範囲内に収めてから適用する。
   */
  private void applyTime(long time) {

    // 時刻が0未満になった時に対処
    time = Math.max(0, time);

    // 再生時間の長さより大きくなった場合に対処
    time = Math.min(time, duration);
    
    // The value is clamped first: with duration 5000, a time of -20 becomes 0 and a time of 5300
    // becomes 5000.
    notifyPosition(time);
  }
  
  protected abstract void notifyPosition(long position);
}
