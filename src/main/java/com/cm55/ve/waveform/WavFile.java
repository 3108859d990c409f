package com.cm55.ve.waveform;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * 16bit PCMのWAVファイル（ffmpegが出力するもの）を読み込む。
 * Samples are handed out as doubles in [-1, 1], the channels of a frame side by side.
 */
public class WavFile {

  private final File file;
  private final AudioFormat format;
  private final long numFrames;
  private AudioInputStream in;

  /** 読み込み用バイトバッファ */
  private byte[] bytes = new byte[0];

  private WavFile(File file) throws IOException, UnsupportedAudioFileException {
    this.file = file;
    in = AudioSystem.getAudioInputStream(file);
    format = in.getFormat();
    // May be AudioSystem.NOT_SPECIFIED (-1) when the stream length is unknown.
    numFrames = in.getFrameLength();
    // Only signed 16-bit little-endian samples are decoded below.
    if (!AudioFormat.Encoding.PCM_SIGNED.equals(format.getEncoding()) || format.getSampleSizeInBits() != 16) {
      in.close();
      throw new UnsupportedAudioFileException("not 16bit PCM: " + file);
    }
  }

  /**
   * ファイルをオープンする。先頭フレームから読み込める状態になる。
   */
  public static WavFile open(File file) throws IOException, UnsupportedAudioFileException {
    return new WavFile(file);
  }

  /** サンプリングレート(1秒あたりのフレーム数) */
  public long getSampleRate() {
    return (long)format.getSampleRate();
  }

  /** 総フレーム数 */
  public long getNumFrames() {
    return numFrames;
  }

  /** チャンネル数 */
  public int getNumChannels() {
    return format.getChannels();
  }

  /**
   * 先頭フレームに戻る。
   */
  public void rewind() throws IOException, UnsupportedAudioFileException {
    // Reopening the file is the only way back to the first frame; the old stream is closed first.
    in.close();
    in = AudioSystem.getAudioInputStream(file);
  }

  /**
   * 最大numFramesフレームを読み込み、buffer先頭からチャンネル順に格納する。
   * Entries of buffer past the frames read are left as they were.
   * @return 読み込んだフレーム数。終端では0
   */
  public int readFrames(double[] buffer, int numFrames) throws IOException {
    int frameSize = format.getFrameSize();
    int length = numFrames * frameSize;
    // The byte buffer only grows and is reused across calls.
    if (bytes.length < length) bytes = new byte[length];
    int filled = 0;
    // read may return fewer bytes than asked for, so this loops until the block is full or the
    // stream ends.
    while (filled < length) {
      int count = in.read(bytes, filled, length - filled);
      if (count < 0) break;
      filled += count;
    }
    // A trailing partial frame is dropped, so 1002 bytes with 4-byte frames give 250 frames.
    int frames = filled / frameSize;
    // buffer must hold at least numFrames times the channel count entries.
    int samples = frames * format.getChannels();
    for (int i = 0; i < samples; i++) {
      // Little-endian: low byte first, the high byte carries the sign.
      buffer[i] = ((bytes[i * 2 + 1] << 8) | (bytes[i * 2] & 0xFF)) / 32768.0;
    }
    return frames;
  }

  /** ファイルを閉じる */
  public void close() throws IOException {
    in.close();
  }
}
