package com.cm55.ve.waveform;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * WAVファイル全体を読み込んで最大の絶対値を取得し、正規化ゲインを計算する。
 */
public class GainCalculator {

  /** 読み込み単位のフレーム数 */
  private static final int FRAMES = 4096;

  /** 最大の絶対値(0～1) */
  private double maxValue;

  /**
   * Reads the whole file once, in blocks of FRAMES frames. The file is closed even when reading
   * fails.
   */
  public GainCalculator(File file) throws IOException, UnsupportedAudioFileException {
    WavFile wavFile = WavFile.open(file);
    try {
      int numChannels = wavFile.getNumChannels();
      double[] buffer = new double[FRAMES * numChannels];
      int frames;
      while ((frames = wavFile.readFrames(buffer, FRAMES)) > 0) {
        // Only frames * numChannels entries are fresh; the rest of the buffer still holds an
        // earlier block.
        for (int i = 0; i < frames * numChannels; i++) {
          maxValue = Math.max(maxValue, Math.abs(buffer[i]));
        }
      }
    } finally {
      wavFile.close();
    }
  }

  /**
   * The gain brings the loudest peak to half the scale height (byte value 127 of 255, which the
   * resampler's debug check expects to stay under 128). A silent file gets 1.
   */
  public double getGain() {
    // A peak of 0.25 gives a gain of 2.
    return maxValue > 0 ? 0.5 / maxValue : 1;
  }
}
