/*
 * Colours a slot by how far its text overruns the time a reader needs at the configured characters
 * per second: transparent when it fits, solid soft red when badly over, and a partly transparent
 * soft red in between.
 */
package com.cm55.ve.slot.view;

import com.cm55.ve.m.sub.SubtitleSettings;
import com.cm55.ve.playback.Colors;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import javafx.scene.paint.Color;

@Singleton
public class CharRateColorizer {

  /**
   * Configuration to use
   */
  @Inject private SubtitleSettings.SubtitleSettingsProvider settingsProvider;
  
  private double baseRed, baseGreen, baseBlue;
  
  private Color transparent;
  
  /**
   * Constructor.
   */
  public CharRateColorizer() {
    baseRed = Colors.softRed.getRed();
    baseGreen = Colors.softRed.getGreen();
    baseBlue = Colors.softRed.getBlue();
    transparent = Color.color(0, 0, 0, 0);
  }
  
  /**
   * With 10 chars per second each char needs 100 ms, so 25 chars need 2500 ms; in a 2000 ms slot
   * the overrun is 500 of an allowed 1000, giving alpha 0.5. At 3000 ms or more it is full soft
   * red, and zero chars always stay transparent.
   */
  public Color colorFor(int charCount, double durationMilli) {
    double millisPerChar = 1000.0 / settingsProvider.get().getCharsPerSecond(); // translate cps to milliseconds per character
    double saneDuration = charCount * millisPerChar;
    if (saneDuration <= durationMilli) return transparent;
    double extendDurationMilli = durationMilli * 0.5;
    if (saneDuration >= durationMilli + extendDurationMilli) return Colors.softRed;
    double rate = (saneDuration - durationMilli) / extendDurationMilli;
    return Color.color(baseRed, baseGreen, baseBlue, rate);
  }
  
}
