/*
 * Interpolates between coarse media-time callbacks by adding the wall-clock time elapsed since the
 * last sample, and keeps the reported value from going backwards. setMediaTime resets the sample
 * and the monotonic floor; monotonicTime and currentTime read through estimateTime, which
 * resamples whenever the media time changes.
 */
package com.cm55.ve.playback;

/**
 * メディアから得られる時刻を補間し、より精密な刻みの時刻を提供する。
 */
public class MediaClock {
  
  /** メディアのコールバックから得られた時刻 */
  private Long mediaTime = null;
  /** メディア時間を得たシステム時間 */
  private Long sampledAt = null;
  /** 返却した時刻 */
  private Long lastReported = null;
  
  /**
   * メディアから得られた時刻を設定する。
   * 再生を停止したい場合はnullを指定する。
   */
  public void setMediaTime(Long time) {
    mediaTime = time;
    if (time != null) {
      sampledAt = System.currentTimeMillis();
    } else {
      sampledAt = null;
    }
    lastReported = null;
  }
  
  /**
   * 指定されたメディア時刻から現在の時刻を推測して返す。
   * 前回返した時刻より戻ることはない。
   */
  public long monotonicTime(long time) {
    long lat = estimateTime(time);
    // Example: if 1500 was reported last and the estimate is now 1480, 1500 is returned again.
    if (lastReported != null) lat = Math.max(lastReported, lat);
    lastReported = lat;
    return lat;
  }

  /**
   * メディアの時刻に基づいて、現在の時刻を推測する
   */
  private long estimateTime(long time) {
    // mediaTimeがnullは、スタートしていない、または停止中。
    if (mediaTime == null)  {
      sampledAt = System.currentTimeMillis();
      mediaTime = time;
      return time;
    }
    
    // メディア時刻が変わった場合
    if (time != mediaTime) {
      // 新しいtimeが古いものよりも小さいことも有り得る。
      // このとき古い数値順で報告すると戻ったように見える。
      // それは不本意なので最大値を報告する
      long newTime = Math.max(time, mediaTime);
      sampledAt = System.currentTimeMillis();
      mediaTime = time;
      return newTime;
    }
    // 同じ時刻で呼び出された場合は、経過したシステム時間を加えて返す
    return time + (System.currentTimeMillis() - sampledAt);
  }

  /** 現在の時刻を得る */
  public Long currentTime() {
    if (mediaTime != null) return monotonicTime(mediaTime);
    return null;
  }
}
