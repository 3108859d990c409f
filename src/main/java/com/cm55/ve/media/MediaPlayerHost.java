/*
 * Creates the vlcj direct-rendering player and draws its frames into the screen's WritableImage.
 * It turns vlcj callbacks into MediaEvents on a bus that delivers them on the JavaFX thread. load
 * stops playback, clears the frame and starts the new file. The first playing callback afterwards
 * sends Loaded with the media length, and the started and playing flags filter later callbacks so
 * that Playing and Stopped alternate. The frame size from the buffer callback is passed to the
 * screen and sent as VideoSize on the next video output.
 */
package com.cm55.ve.media;

import com.cm55.eventBus.EventBus;
import com.cm55.eventBus.Unlistener;
import com.sun.jna.Memory;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;

import uk.co.caprica.vlcj.component.DirectMediaPlayerComponent;
import uk.co.caprica.vlcj.player.MediaPlayer;
import uk.co.caprica.vlcj.player.MediaPlayerEventAdapter;
import uk.co.caprica.vlcj.player.direct.BufferFormat;
import uk.co.caprica.vlcj.player.direct.BufferFormatCallback;
import uk.co.caprica.vlcj.player.direct.DirectMediaPlayer;
import uk.co.caprica.vlcj.player.direct.format.RV32BufferFormat;

/**
 * ウィンドウに媒体プレイヤーを組み込む。プレイヤーの初期化も行う。
 * <p>
 * ユーザーの明示的操作（再生他）は含まず、入力ファイルの処理のみを担当する。
 */
class MediaPlayerHost {

  /** 読み込み後、最初にplaying状態になったときに 読み込んだファイルの長さを通知する */
  private PendingLoad pendingLoad;
  /**
   * Holds the file from load until the first playing callback, when the player's length is read
   * and sent with it in Loaded.
   */
  class PendingLoad {
    File file;
    public PendingLoad(File file) {
      this.file = file;
    }
    void dispatchLoaded(long length) {
      eventBus.dispatchEvent(new MediaEvents.Loaded(file, length));
    }
  }
  
  /** 読み込み後、最初にvideoOutputが通知されたときにサイズを通知する */
  private FrameSize frameSize;
  /**
   * Size from the last buffer-format callback. It is kept until the next videoOutput sends it as
   * VideoSize and clears it.
   */
  class FrameSize {
    int width;
    int height;
    FrameSize(int width, int height) {
      this.width = width;
      this.height = height;
    }
    void dispatchSize() {
      eventBus.dispatchEvent(new MediaEvents.VideoSize(width, height));
    }
  }
  
  /**
   * ファイルの読み込み後、最初にplaying状態になったときtrueとなる。
   */
  private boolean started;
 
  /** 現在再生状態か */
  private boolean playing;
 
  private MediaScreen screen;
  
  /** VLCJのメディアプレイヤ */
  private DirectMediaPlayer player;
  
  DirectMediaPlayer getPlayer() {return player;}
 
   
  /**
   * Every dispatch is deferred with Platform.runLater. Listeners, including MediaController's
   * eventHandler, therefore run on the JavaFX thread in dispatch order.
   */
  public static class MainThreadEventBus  extends EventBus {
    @Override
    public <T> void dispatchEvent(T t) {
      Platform.runLater(()->super.dispatchEvent(t));
    }
  };
  private MainThreadEventBus eventBus = new MainThreadEventBus();

  VideoComponent videoComponent;

  Unlistener<MediaEvents.MediaEvent> listen(Consumer<MediaEvents.MediaEvent> listener) {
    return eventBus.listen(MediaEvents.MediaEvent.class, listener);
  }
  
  MediaPlayerHost(MediaScreen screen, MediaController controller) {
    
    this.screen = screen;
    
    // スクリーン用のイメージを取得
    WritableImage fb = screen.getFrame();
    PixelWriter pw = fb.getPixelWriter();
    // Video is always rendered at the frame buffer's size. The source size only reaches the
    // screen, for the aspect ratio.
    int width = (int) fb.getWidth(), height = (int) fb.getHeight();
    
    videoComponent = new VideoComponent(
        pw, width, height, 
        new SizeListener() {
          /**
           * 画像のサイズが変化するとコールバックされる。
           */
          @Override
          public void onSizeChanged(int w, int h) {
            screen.onMediaSizeChanged(w, h);
            frameSize = new FrameSize(w, h);
          }
        });
    
    player = videoComponent.getMediaPlayer();
    
    // コントローラの持ち主となる宣言
    controller.bindHolder(this);

    player.setVolume(30);

    // ホストのプレイヤーイベントを処理する
    player.addMediaPlayerEventListener(new MediaPlayerEventAdapter() {

      /**
       * メディアの再生開始、もしくは再開時に通知される。
       * 読み込み後の最初の通知でファイルの長さを通知する。
       */
      @Override
      public void playing(MediaPlayer mediaPlayer) {
        // After a load, the first playing callback sends Loaded and sets started. The check below
        // then sends Playing in the same callback, so listeners see Loaded before Playing.
        if (pendingLoad != null) {
          pendingLoad.dispatchLoaded(mediaPlayer.getLength()); // イベントを発行
          pendingLoad = null;  
          started = true;
        }
        // Playing is reported only after a load has started, and only once per transition, so
        // repeated playing callbacks do not start the clock's correction twice.
        if (started && !playing) {                             // 開始状態となればイベントを発行
          playing = true;
          eventBus.dispatchEvent(new MediaEvents.Playing());
        }
      }

      /**
       * メディアの再生が一時停止すると通知される。
       */
      @Override
      public void paused(MediaPlayer mediaPlayer) {
        // Pause, stop and finish each send Stopped only if playing was reported, which keeps
        // the clock's start and stop of correction paired.
        if (started && playing) {
          playing = false;
          eventBus.dispatchEvent(new MediaEvents.Stopped(MediaEvents.StopReason.PAUSED));
        }
      }

      /**
       * メディアの再生が停止したときに通知される。
       */
      @Override
      public void stopped(MediaPlayer mediaPlayer) {
        // The stop of load() may arrive after it has cleared started, and still ends the playing.
        if (playing) { 
          playing = false;
          eventBus.dispatchEvent(new MediaEvents.Stopped(MediaEvents.StopReason.STOPPED));
        }
      }

      /**
       * メディアの再生が終了すると通知される。
       */
      @Override
      public void finished(MediaPlayer mediaPlayer) {
        if (started && playing) {
          playing = false;
          eventBus.dispatchEvent(new MediaEvents.Stopped(MediaEvents.StopReason.FINISHED));
        }
      }

      @Override
      public void videoOutput(MediaPlayer mediaPlayer, int newCount) {
        if (frameSize != null) {
          frameSize.dispatchSize();
          frameSize = null;
        }
      }

    });
  }

  void load(File file) {

    // すでに再生中の場合に停止する
    player.stop();
    
    // 画像をいったんクリアする
    screen.clearFrame();

    // 最初のplaying通知までは未開始とする
    started = false;
    
    // With a null file the player is only stopped and cleared. started stays false, so later
    // playing callbacks send no Playing.
    if (file == null) return;
    pendingLoad = new PendingLoad(file);
    
    player.prepareMedia(file.getAbsolutePath());             // ファイルをロード
    player.start();                                          // ロード開始
    // Subtitles are turned off with track -1.
    player.setSpu(-1);
  }

  void releaseVideo() {
    videoComponent.releaseSurface();
  }
  
  /**
   * The buffer callback forwards the source size to the listener on the JavaFX thread. It always
   * asks for RV32 frames of the fixed target size.
   */
  public static class VideoComponent extends DirectMediaPlayerComponent {

    private PixelWriter writer;
    private PixelFormat<ByteBuffer> pixelFormat;
    private boolean released;

    public VideoComponent(PixelWriter pw, int width, int height, SizeListener sizeListener) {
      super(new BufferFormatCallback() {
        @Override
        public BufferFormat getBufferFormat(int sourceWidth, int sourceHeight) {
          Platform.runLater(()->{
            sizeListener.onSizeChanged(sourceWidth, sourceHeight);
          });
          return new RV32BufferFormat(width, height);
        }
      });
      this.writer = pw;
      // Frame bytes are copied as premultiplied BGRA.
      pixelFormat = PixelFormat.getByteBgraPreInstance();
    }

    public void releaseSurface() {
      release();
      released = true;
    }

    @Override
    public void display(DirectMediaPlayer mediaPlayer, Memory[] nativeBuffers, BufferFormat bufferFormat) {
      // Once releaseSurface has run, frames are dropped.
      if (released) return;
      Platform.runLater(() -> {
        
        // The copy runs on the JavaFX thread with the native buffers locked. unlock runs on every
        // path, including the early return for an empty buffer.
        Memory[] m = mediaPlayer.lock();
        try {
          if (m == null || m.length == 0) return;
          Memory minst = m[0];
          ByteBuffer byteBuffer = minst.getByteBuffer(0, minst.size());
          // The first plane's pitch gives the row stride in bytes.
          writer.setPixels(0, 0, bufferFormat.getWidth(), bufferFormat.getHeight(), pixelFormat, byteBuffer,
              bufferFormat.getPitches()[0]);
        } finally {
          mediaPlayer.unlock();
        }
      });
    }

  }
  
  public interface SizeListener {
    
    /**
     * width, height are media original
     * @param width
     * @param height
     */
    void onSizeChanged(int width, int height);
  }
}
