/*
 * Wraps one mp4parser Track with the timing Cutter needs, all in seconds. The constructor computes
 * the track's duration and, when the track lists sync samples, the start time of each sync sample.
 * sampleIndices maps cut times to sample indices for CroppedTrack, and findSyncRange locates the
 * sync samples around a time. Both the sync times and the index lookup rely on computeSampleTimes,
 * whose result is cached in sampleTimes.
 */
package com.cm55.ve.mp4.cut;

import com.googlecode.mp4parser.authoring.Track;

import java.io.IOException;
import java.util.Arrays;

/**
 * 個々のトラックの「カット」にかかわる情報を提供し、さまざまな操作を行う。
 * 
 * 
 */
public class TrackInfo
{
  /** track(ビデオ又はオーディオ)についての、同期サンプル */
  double[] syncTimes;

  /** MP4トラック */
  Track track;

  /** Track内の各サンプルの秒数での開始位置 */
  double[] sampleTimes;

  /** durationSeconds 秒数での時間の長さ */
  double durationSeconds;

  /**
   * MP4トラックのインスタンスを作成する。
   */
  public TrackInfo(Track _track) {
    track = _track;

    // The cast makes the division floating point: 90000 units at timescale 90000 give 1.0 s.
    durationSeconds = (double)track.getDuration() / track.getTrackMetaData().getTimescale();
    
    long[] syncSamples_ = track.getSyncSamples();
    // A null or empty sync list leaves syncTimes null, which hasSyncSamples reports and TrackSet
    // uses to pick the video track.
    if (syncSamples_ != null && syncSamples_.length > 0) {
      computeSyncTimes(syncSamples_);
    } else {
      syncSamples_ = null;
    }
  }

  // ///////////////////////////////////////////////////////////////////////////
  // トラック関連
  // ///////////////////////////////////////////////////////////////////////////

  /** このトラックをクローズする */
  public void close() {
    try {
      track.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  /** このトラックの時間長さ(秒数)を返す */
  public double getDurationSeconds() {
    return durationSeconds;
  }

  // ///////////////////////////////////////////////////////////////////////////
  // synctime関連
  // ///////////////////////////////////////////////////////////////////////////

  /**
   * トラックにある同期サンプルについて、サンプル所在(秒単位)を計算する。
   */
  private void computeSyncTimes(long[] syncSamples_) {
    syncTimes = new double[syncSamples_.length];
    long currentSample = 0;
    double[] samplePositions = computeSampleTimes();
    for (int i = 0; i < samplePositions.length; i++) {
      // Sync sample numbers are 1-based, hence the +1, and binarySearch expects them ascending.
      // Example: sync samples {1, 31} at 1/30 s per sample give syncTimes {0.0, 1.0}.
      int found = Arrays.binarySearch(syncSamples_, currentSample + 1);
      if (found >= 0) {
        syncTimes[found] = samplePositions[i];
      }
      currentSample++;
    }
  }

  /** このトラックの同期秒数一覧を返す */
  public double[] getSyncTimes() {
    return syncTimes;
  }

  /** このトラックが、同期サンプルの持てるタイプのトラックかどうかを返す */
  public boolean hasSyncSamples() {
    return syncTimes != null;
  }

  // ///////////////////////////////////////////////////////////////////////////
  // サンプル関連
  // ///////////////////////////////////////////////////////////////////////////

  /** 指定された秒数に対する、同期サンプルの範囲を返す */
  public SyncRange findSyncRange(double cutHere) {
    // Requires sync times. With syncTimes {0, 2, 4}, time 3 gives (2, 3, 4), and time 5, past the
    // last, gives (4, 5, 4).
    double prevTime = 0;
    for (double timeOfSyncSample : syncTimes) {
      if (timeOfSyncSample > cutHere) {
        return new SyncRange(prevTime, cutHere, timeOfSyncSample);
      }
      prevTime = timeOfSyncSample;
    }
    return new SyncRange(prevTime, cutHere, syncTimes[syncTimes.length - 1]);
  }

  /**
   * 指定された[開始時間、終了時間]の時間帯の、各サンプルインデックスを算定する。 指定時間として、開始時間と終了時点のセットを順次与えると、その開始サンプルと終了サンプルを返す。
   */
  public int[] sampleIndices(double[] times) {
    int[] indices = new int[times.length];
    double[] samplePositions = computeSampleTimes();
    int index = 0;
    for (double currentTime : samplePositions) {
      for (int i = 0; i < times.length; i++) {
        // Each index ends as the last sample starting at or before its time. Example: sample
        // starts {0, 0.5, 1.0, 1.5} and times {0.7, 1.5} give {1, 3}. Adjacent spans share a
        // boundary index, and CroppedTrack's exclusive end keeps them from overlapping.
        if (currentTime <= times[i]) {
          indices[i] = index;
        }
      }
      index++;
    }
    return indices;
  }

  /**
   * サンプルの長さから各サンプルの所在を秒数で返す。 これは2回呼ばれることがあるのでキャッシュされる。
   */
  private double[] computeSampleTimes() {
    if (sampleTimes != null)
      return sampleTimes;
    long[] sampleDurations = track.getSampleDurations();
    sampleTimes = new double[sampleDurations.length];
    double currentTime = 0;
    double timeScale = track.getTrackMetaData().getTimescale();
    for (int i = 0; i < sampleDurations.length; i++) {
      sampleTimes[i] = currentTime;
      // Each start is the sum of the earlier durations: durations {512, 512, 1024} at timescale
      // 1024 give {0, 0.5, 1.0}.
      currentTime += sampleDurations[i] / timeScale;
    }
    return sampleTimes;
  }

}
