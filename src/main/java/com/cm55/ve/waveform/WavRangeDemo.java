/*
 * Opens a fixed WAV file, prints its sample rate, then reads it in blocks of 100 frames and prints
 * the smallest and largest sample value over all channels; any exception is printed to standard
 * error.
 */
package com.cm55.ve.waveform;

import java.io.File;

public class WavRangeDemo {

  public static void main(String args[]) {
    File file = new File("c:\\users\\admin\\desktop\\audio.wav");
    try {
    
      WavFile wavFile = WavFile.open(file);
      long sampleRate = wavFile.getSampleRate();
      long numFrames = wavFile.getNumFrames();
      int numChannels = wavFile.getNumChannels();
      System.out.println("" + sampleRate);
      wavFile.rewind();
      
      double [] buffer = new double[100 * numChannels];
      double min = Double.MAX_VALUE;
      double max = -Double.MAX_VALUE;
      int transferred = 0;
      do {
        transferred = wavFile.readFrames(buffer, 100);
        // The buffer holds interleaved channels and is reused, so only transferred frames times
        // numChannels entries come from this read.
        for (int s = 0; s < transferred * numChannels; s++) {
          if (buffer[s] > max) max = buffer[s];
          if (buffer[s] < min) min = buffer[s]; 
        }
      } while(transferred != 0);
      wavFile.close();
      System.out.printf("Min: %f, Max: %f\n", min, max);
    } catch (Exception ex) {
      System.err.println(ex);
    }
  }
}
