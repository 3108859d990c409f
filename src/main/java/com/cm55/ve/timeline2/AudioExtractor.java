/*
 * Runs ffmpeg to turn a media file's audio into a mono WAV and shows ffmpeg's output in a console
 * dialog that the user can cancel. convertToWav clears the output file and finds ffmpeg, then
 * starts the process through FxProcessTracker. stdout and stderr lines go to the console. When the
 * process exits or throws, the console closes, the dialog bounds are finished and
 * onProcessFinished reports true only for exit code zero.
 */
package com.cm55.ve.timeline2;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxProcessTracker;
import com.cm55.fx.FxProcessingConsole;
import com.cm55.fx.winBounds.WindowBounds;
import com.cm55.fx.winBounds.WindowBoundsPersister;
import com.cm55.miniSerial.Serialized;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.settings.BoundsStorage;
import com.cm55.ve.timeline3.AppPaths;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.util.function.Consumer;

/**
 * MP4から音声を抽出する
 */
@Singleton
public class AudioExtractor {

  @Inject
  private Messages messages;
  
  /** ConsoleDialogのWindowBounds */
  private WindowBoundsPersister<ConsoleWindowBounds> consolePersister;
  
  @Inject
  private AppPaths toolLocator;

  /**
   * Returns the ffmpeg location that AppPaths supplies; a null result makes convertToWav report
   * false without starting anything.
   */
  public File findFfmpeg(FxNode node) {
    return toolLocator.getFfmpegFile();
  }

  /**
   * Converts the audio of mp4In to a mono WAV file with ffmpeg
   * and reports the success to the handler.
   */
  public void convertToWav(FxNode node, File mp4In, File wavOut, Consumer<Boolean> handler) {
    // The old output is removed first; if it still exists afterwards, the conversion reports false
    // instead of running ffmpeg against it.
    wavOut.delete();
    if (wavOut.exists()) {
      handler.accept(false);
      return;
    }

    File ffmpeg = findFfmpeg(node);
    if (ffmpeg == null) {
      handler.accept(false);
      return;
    }

    // Parameters for FFMPEG
    ProcessBuilder builder = new ProcessBuilder(ffmpeg.getAbsolutePath(), 
      "-i", mp4In.getAbsolutePath(), "-vn", "-acodec", "pcm_s16le", "-ac", "1", "-ar", "2000", "-f", "wav",
      wavOut.getAbsolutePath());
      
    var console = new FxProcessingConsole(node, "Processing audio by ffmpeg. Please wait");
    var tracker = new FxProcessTracker(builder);

    // Cancel button support
    boolean[] cancelled = new boolean[]{false};
    // The one-element array lets this lambda and the later finish handling share a mutable flag;
    // cancelling also destroys the process.
    console.setCancelCallback(() -> {
      cancelled[0] = true;
      tracker.destroy();
    });

    tracker.setCallback(new FxProcessTracker.Callback() {

      @Override
      public void exception(Exception ex) {
        console.close();
        consolePersister.finish();        
        onProcessFinished(node, tracker, handler, cancelled[0]);
      }

      @Override
      public void exited(int retCode) {
        console.close();
        consolePersister.finish();
        onProcessFinished(node, tracker, handler, cancelled[0]);
      }

      @Override
      public void stdout(String line) {
        console.addLine(line);
      }

      @Override
      public void stderr(String line) {
        console.addLine(line);
      }
      
    }).start();

    // Console dialog bounds are stored under the ConsoleWindowBounds class; both finishing
    // callbacks call finish on this persister.
    consolePersister = new WindowBoundsPersister<ConsoleWindowBounds>(
      console.getDialog(), new BoundsStorage<>(ConsoleWindowBounds.class));
      
    console.open();
  }
  
  /**
   * Default console dialog bounds: 400 by 400, centered.
   */
  @Serialized(key=-1046374718807800104L)
  public static class ConsoleWindowBounds extends WindowBounds {
    public ConsoleWindowBounds() {
      width = 400.0;
      height = 400.0;
      centering();
    }
  }

  /**
   * An exception takes priority over the exit code; a nonzero code shows the conversion-failed
   * alert only when the user did not cancel, so a cancel reports false silently.
   */
  private void onProcessFinished(FxNode node, FxProcessTracker tracker, Consumer<Boolean> handler, boolean cancelled) {
    if (tracker.getException() != null) {
      FxAlerts.error(node, tracker.getException().getMessage());
      handler.accept(false);
      return;
    }

    if (tracker.getRetCode() != 0) {
      // No error message if the user cancelled the process
      if (!cancelled) {
        FxAlerts.error(node, messages.get(Messages.MSG_CONVERT_FAILED));
      }
      handler.accept(false);
      return;
    }
    handler.accept(true);
  }
  
}
