/*
 * Event types passed from the player host to MediaController and on to UI listeners. Loaded,
 * Playing and Stopped subclass MediaEvent, which is the class the host's listeners subscribe to.
 * TimeChanged and VideoSize are not MediaEvent subtypes.
 */
package com.cm55.ve.media;

import com.cm55.fx.FxEventType;

import java.io.File;

public class MediaEvents {

  public static final FxEventType<Loaded> LOADED = new FxEventType<>();

  public static final FxEventType<Long> POSITION = new FxEventType<>();

  public static final FxEventType<VideoSize> VIDEO_SIZE = new FxEventType<>();

  public static final FxEventType<Playing> PLAYING = new FxEventType<>();

  public static final FxEventType<Stopped> STOPPED = new FxEventType<>();

  static public class MediaEvent {
  }
  
  static public class Loaded extends MediaEvent {
    public final File file;
    /**
     * The player's getLength value, read at the first playing callback after a load.
     * MediaController uses it as the limit for seeks and for the clock.
     */
    public final long length;
    public Loaded(File file, long length)  {
      this.file =file;
      this.length = length;
    }
    @Override public String toString() {return file+","+length;}
  }
  
  /**
   * Carries a clock time that has already been clamped to the range from 0 to the duration.
   */
  static public class TimeChanged {
    public final long time;
    public TimeChanged(long time) { this.time = time; }
  }
  
  static public class VideoSize {
    public final int width; public final int height;
    public VideoSize(int width, int height) { this.width = width; this.height = height; }
  }
  
  static public class Playing extends MediaEvent {
  }
  
  static public class Stopped extends MediaEvent {
    public final StopReason reason;

    public Stopped(StopReason reason) {
      this.reason = reason;
    }

    @Override
    public String toString() {
      return "stop " + reason;
    }
  }
  
  static public enum StopReason {
    /**
     * FINISHED is the only reason after which MediaController restarts the player on the next
     * seek.
     */
    PAUSED, STOPPED, FINISHED;
    static public StopReason[] copyValues() {return values().clone();}
    static public StopReason fromName(String name) {
      // Enum.valueOf throws IllegalArgumentException for an unknown name.
      return valueOf(StopReason.class, name);
    }
  }
}
