/*
 * Holds a waveform reduced to one unsigned byte per output sample, with its sample rate and gain,
 * and stores it as a cache file. The nested store builds instances through the injected resampler.
 * It writes signature, rate, byte count, gain and bytes in that order, and reads them back in the
 * same order, giving null on a signature mismatch or any read failure. Values are handed out as
 * fractions from 0 to 1.
 */
package com.cm55.ve.waveform;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** 音声波形キャッシュ。生成及び保存 */
public class WaveformCache {

  /** 指定ファイルから音声波形キャッシュを生成し、ファイルに保存する */
  @Singleton
  public static class CacheStore {
    
    /**
     * createFromWav dereferences this field, so it only works on a store built by the injector.
     */
    @Inject private WaveformResampler resampler;
    
    /** WAVファイルから、キャッシュを生成する */
    public WaveformCache createFromWav(File wavFile, int sampleRate) throws Exception {
      return resampler.resampleFile(wavFile, sampleRate);
    }
    
    /** キャッシュを読み込む */
    public WaveformCache loadCache(File cacheFile, byte [] fileSignature) {

      DataInputStream in = null;
      try {
        in = new DataInputStream(new FileInputStream(cacheFile));
        
        //with signature
        byte [] signature = new byte[fileSignature.length];
        in.read(signature);
        // A cache made for another source is treated like a missing file: the caller gets null.
        if (!Arrays.equals(fileSignature, signature)) return null;
      
        // Read order must match saveCache exactly: rate, byte count, gain, then the bytes.
        int sampleRate = in.readInt();
        int length = in.readInt();
        double gain = in.readDouble();
        byte [] resampledBytes = new byte[length];
        in.readFully(resampledBytes);
        return new WaveformCache(sampleRate, resampledBytes, gain);     
      } catch(Exception ex) {
        // A missing file or short data, such as an EOFException from readFully, also ends here as
        // null.
        return null;
      } finally {
        if (in != null) try {in.close(); } catch (IOException ioe) {}
      }
    }
    
    /**
     * キャッシュをファイルに保存する。ファイルシグネチャ付き。
     */
    public void saveCache(WaveformCache waveform, File cacheFile, byte [] fileSignature) throws Exception {
      DataOutputStream out = new DataOutputStream(new FileOutputStream(cacheFile));
      try {
        out.write(fileSignature);
        out.writeInt(waveform.sampleRate);
        out.writeInt(waveform.bytes.length);
        out.writeDouble(waveform.gain);
        out.write(waveform.bytes);
      } finally {
        out.close();
      }
    }
  }

  /** サンプリングレート */
  private int sampleRate;
  /** バイト */
  private byte [] bytes;
  /** ゲイン */
  private double gain;

  /** コンストラクタ */
  WaveformCache(int sampleRate, byte [] sampleBytes, double gain) {
    this.sampleRate = sampleRate;
    this.bytes = sampleBytes;
    this.gain = gain;
  }
  
  @Override
  public String toString() {
    return sampleRate + "," + bytes.length + "," + gain;
  }

  /** サンプリングレートを返す */
  public int getSampleRate() {
    return sampleRate;
  }

  /** ゲインを返す */
  public double getGain() {
    return gain;
  }

  /** サンプル数を返す */
  public int getByteCount() {
    return bytes.length;
  }
  
  /** 内部格納データから 0.0～1.0の範囲の値を得る */
  public double getNormalizedValue(int index) {
    if (index < 0) return 0;
    if (index >= bytes.length) return 0;
    // Masking reads the byte as unsigned, so 255 gives 1.0 and 128 about 0.502; indexes outside
    // the array read as silence.
    return (bytes[index] & 0xFF) / 255.0;
  }
  
  /** デバッグ用 */
  public void dumpBytes() {
    for (int i = 0; i < bytes.length; i++) {
      byte b = bytes[i];
      System.out.println("" + i + "," + (b & 0xFF));
    }
  }
  
  /** デバッグ用 */
  public String histogram() {
    int [] statistics = new int[256];
    
    IntStream.range(0, bytes.length)
      .map(i -> bytes[i] & 0xFF)
      .forEach(value -> statistics[value]++);
    // A one-element array acts as a counter the lambda can change, labelling buckets 000 to 255 in
    // stream order.
    int [] index = new int[1];
    return Arrays.stream(statistics)
      .mapToObj(count -> String.format("%03d:%d", index[0]++, count)+ "\n")
      .collect(Collectors.joining());
  }
}
