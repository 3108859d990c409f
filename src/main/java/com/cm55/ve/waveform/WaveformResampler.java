/*
 * Turns a WAV file into a WaveformCache. A first pass through a gain calculator supplies the gain,
 * then the file is reopened and read one second of source frames at a time. Each second is split
 * into sampleRate slices. Each slice becomes its peak absolute value, scaled by 255 and the gain
 * and clamped into an unsigned byte. The result holds sampleRate bytes per started second.
 */
package com.cm55.ve.waveform;

import com.google.inject.Singleton;

import java.io.File;
import java.util.Arrays;

@Singleton
public class WaveformResampler {
  private static final boolean debug = false;


  public WaveformCache resampleFile(File srcFile, int sampleRate) throws Exception {

    // 正規化ゲインを計算するためにファイルを読み込んで最大の絶対値を取得する。
    GainCalculator stats = new GainCalculator(srcFile);
    
    // WAVファイルをオープン
    WavFile wavFile = WavFile.open(srcFile);
    // The file is closed even when resampling throws.
    try {
    
      // 再サンプリングして、バイト列を作成する
      return resampleWav(
          wavFile, // 入力ファイル
          sampleRate, // サンプリングレート
          stats.getGain() // ゲイン
          );
    } finally {
      wavFile.close();
    }
  }
  
  /** 指定するサンプルレートでダウンサンプリングし、バイト配列に変更する */
  private WaveformCache resampleWav(
      WavFile srcWavFile, int sampleRate, double gain
      ) throws Exception {

    // 元のサンプリングレートはhertz単位(1秒あたりのサンプル数)
    long srcSampleRate = srcWavFile.getSampleRate();
    // 総フレーム数
    long srcNumFrames = srcWavFile.getNumFrames();
    // 元の音声チャンネル数
    int srcNumChannels = srcWavFile.getNumChannels();
    
    // 生成するリサンプリングバイト配列の長さを算出する
    // 元波形の秒数とサンプリングレートから算出する
    int numSampleBytes = (int)(((srcNumFrames + srcSampleRate - 1) / srcSampleRate) * sampleRate);
    
    // Duration is rounded up to whole seconds: 100000 frames at 44100 Hz gives
    // (100000+44099)/44100 = 3, so 3*sampleRate bytes.
    byte [] sampleBytes = new byte[numSampleBytes];

    // srcWavFileから1秒分読み込むバッファの長さ
    int srcBufferLength = (int)(srcSampleRate * srcNumChannels);
    // Channels are interleaved, so one second needs srcSampleRate*srcNumChannels values.
    double [] srcBuffer = new double[srcBufferLength];
    
    // 1秒あたりのバッファ長
    double [] resampleBuffer = new double[sampleRate];
    
    // sampleBytesに格納する際の開始位置
    int resampleIndex = 0;
    
    // フレーム単位で1秒づつ処理する(srcSampleRateで進む)
    for (
        long srcFrameIndex = 0;
        srcFrameIndex < srcNumFrames; 
        srcFrameIndex += srcSampleRate // srcSampleRateづつ進む
        ) {
    
      // 1秒読み込むのだから(srcSampleRate)フレーム得られる。
      // つまり1フレームがサンプリングの単位
      // 1フレームにはnumChannelsチャンネル分の値が存在する
      // ステレオの場合は num Channels=2となる。
      // The last second may be short; its unread tail is silence, not the previous second.
      int readFrames = srcWavFile.readFrames(srcBuffer, (int)srcSampleRate);
      Arrays.fill(srcBuffer, readFrames * srcNumChannels, srcBuffer.length, 0);

      downsamplePeaks(
        srcBuffer, // 入力データ
        resampleBuffer // リサンプリングデータ格納先
        );
      
      quantizeToBytes(
        resampleBuffer, // リサンプリングデータ
        sampleBytes, // バイトバッファ
        resampleIndex,  // 格納開始位置
        gain // ゲイン
        );
      
      // Each pass writes exactly sampleRate bytes, matching the rounded-up length, so the last
      // pass stays in bounds.
      resampleIndex += sampleRate;
    }
    
    if (debug) {
      int max = this.maxByteValue(sampleBytes);
      int limit = 128;
      if (max > limit) System.err.println("gain " + gain + " makes byte max " + max + ">" + limit);
    }
    
    return new WaveformCache(sampleRate, sampleBytes, gain);
  }
    
  /** 
   * 音声wavファイルデータを、希望サンプリングレートに間引きする 
   * @param srcBuffer 入力バッファ
   * @param resampleBuffer 出力バッファ 
   */
  private void downsamplePeaks(
      double [] srcBuffer, double [] resampleBuffer
      ) {
    
    // srcBuffer内の開始位置
    int srcStart = 0;
    // 1サンプルを切り出すためのsrcBuffer内の終了位置を計算する
    for (int resampleIndex = 0; resampleIndex < resampleBuffer.length; resampleIndex++) {
      // Computing each end from the next index covers the buffer without gaps: 88200 stereo values
      // into 100 outputs give slices of 882 values, and channels are mixed within a slice.
      int srcEnd = ((resampleIndex + 1) * srcBuffer.length) / resampleBuffer.length;
      // A slice with no values, possible when outputs outnumber inputs, stays at 0.
      double peak = 0;
      
      // srcStartからsrcEndまでの範囲の絶対値の最大値をサンプル値とする。
      for (int i = srcStart; i < srcEnd; i++) {
        peak = Math.max(peak, Math.abs(srcBuffer[i]));
      }
      
      resampleBuffer[resampleIndex] = peak;
      // 次の先頭はsrcEndになる。
      srcStart = srcEnd;
    }
  }
  
  /** 
   * リサンプリングしたデータを0～255の範囲の値に変換する
   * @param resampleBuffer 元リサンプリングデータ
   * @param sampleBytes 格納先バイトバッファ 
   * @param bytesIndex sampleBytes配列の格納開始位置
   * @param gain 増幅率倍率 
   */
  private void quantizeToBytes(
      double [] resampleBuffer, byte [] sampleBytes, int bytesIndex, double gain
      ) {
    
    for (int i = 0; i < resampleBuffer.length; i++) {
      // Example: peak 0.25 with gain 2 gives (int)127.5 = 127; anything of 256 or more is clamped
      // to 255.
      int resampledValue = (int)(255 * resampleBuffer[i] * gain);
      
      // 0～255の範囲に収める
      if (resampledValue < 0) resampledValue = 0;
      else if (resampledValue >= 256) resampledValue = 255;
      
      // Values above 127 become negative Java bytes; readers undo this with & 0xFF.
      sampleBytes[bytesIndex + i] = (byte)resampledValue;
    }
    
  }
  
  /** デバッグ用。指定するバイト配列の最大値を得る */
  private int maxByteValue(byte [] sampleBytes) {
    int maxValue = 0;
    
    for (byte b: sampleBytes) {
      // Masking reads each byte as 0 to 255.
      maxValue = Math.max(maxValue,  b & 0xFF);
    }
    return maxValue;
  }
}
