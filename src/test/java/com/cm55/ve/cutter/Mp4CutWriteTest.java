package com.cm55.ve.cutter;

import static com.cm55.ve.cutter.Mp4CutWindowTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.cm55.ve.TestApp;
import com.cm55.ve.cut.model.CutSetting;
import com.cm55.ve.i18n.Messages;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Writing the pieces of the MP4 cut window (the trial's one save of this test JVM): each enabled
 * piece becomes a playable MP4 of its keyframe span, with the subtitles of its span beside it.
 */
public class Mp4CutWriteTest {

  @Test
  public void writesEnabledPieces() throws Exception {
    TestApp.start();
    File dir = Files.createTempDirectory("cut").toFile();
    File movie = makeMovie(dir, "in.mp4", 10);
    // Cues at 0.5–1.5 s, 3.5–4.5 s and 7.2–8.0 s, one in each piece.
    Files.writeString(new File(dir, "in.srt").toPath(), "1\n00:00:00,500 --> 00:00:01,500\none\n\n"
        + "2\n00:00:03,500 --> 00:00:04,500\ntwo\n\n3\n00:00:07,200 --> 00:00:08,000\nthree\n\n");
    File out = new File(dir, "out");
    out.mkdir();
    // the output folder, as the folder chooser would have stored it
    CutSetting.CutSettingStore store = new CutSetting.CutSettingStore();
    CutSetting setting = store.get();
    setting.outputDir.setPath(out);
    store.put(setting);

    Stage window = TestApp.open(messages.get(Messages.MP4_CUT));
    openMovie(window, movie);
    // Points at 3000 and 7000 ms give pieces 0–3 s, 3–7 s and 7–10 s.
    pressBand(window, 3000);
    pressBand(window, 7000);
    TestApp.waitFor(() -> rows(window).size() == 3 ? true : null, 10);
    // The middle piece is disabled; the written names keep the row numbers, 001 and 003.
    TestApp.onFx(() -> { rows(window).get(1).enabled.set(false); return null; });

    TestApp.press(messages.get(Messages.EDIT_BUTTON));
    DialogPane dialog = dialogPane();
    TestApp.onFx(() -> { ((RadioButton)TestApp.lookup(dialog, n -> n instanceof RadioButton
        && "SRT".equals(((RadioButton)n).getText()))).fire(); return null; });
    assertEquals(List.of("in-001.mp4", "in-003.mp4"), fileList(dialog));
    // the source moves away after it was opened: the cut still reads the open source
    assertTrue(movie.renameTo(new File(dir, "moved.mp4")));
    // cancel is pressed when the cut has ended but its end has not yet reached the FX thread
    TestApp.onFx(() -> {
      // The progress window is recognised by its title when it is added to the window list.
      Window.getWindows().addListener((ListChangeListener<Window>)c -> {
        while (c.next()) for (Window w: c.getAddedSubList()) {
          if (w instanceof Stage && messages.get(Messages.CUTTING).equals(((Stage)w).getTitle())) {
            // Run later, so the progress window finishes showing before cancelAfterCut holds the
            // FX thread.
            Platform.runLater(() -> cancelAfterCut(w));
          }
        }
      });
      return null;
    });
    press(dialog, ButtonType.OK);

    File[] pieces = { new File(out, "in-001.mp4"), new File(out, "in-003.mp4") };
    // Only the main window left and the last piece written mean the cut is over.
    TestApp.waitFor(() -> TestApp.showing().size() == 1 && pieces[1].exists() ? true : null, 30);
    // the late cancel's wait dialog is not left behind
    assertEquals(1, TestApp.showing().size());
    assertEquals(List.of("in-001.mp4", "in-001.srt", "in-003.mp4", "in-003.srt"),
        List.of(out.list()).stream().sorted().collect(Collectors.toList()));
    // 3 s each at 25 frames a second, the last one to the movie's final frame, not rotated
    for (File piece: pieces) {
      // 3 s at 25 frames a second is 75 frames, for both 0–3 s and 7–10 s.
      assertEquals("75", ffprobe("-count_frames", "-select_streams", "v:0",
          "-show_entries", "stream=nb_read_frames", piece));
      // Empty output means no rotation side data.
      assertEquals("", ffprobe("-show_entries", "stream_side_data=rotation", piece));
      // Video and sound.
      assertEquals("2", ffprobe("-show_entries", "format=nb_streams", piece));
    }
    String srt = Files.readString(new File(out, "in-003.srt").toPath());
    // The cue at 7.2–8.0 s moves back by the piece's start at 7 s to 0.2–1.0 s.
    assertTrue(srt.contains("0:00:00,200 --> 0:00:01,000\nthree"), srt);

    // the next edit marks the files to be overwritten
    TestApp.press(messages.get(Messages.EDIT_BUTTON));
    TestApp.waitFor(() -> TestApp.labeled(messages.get(Messages.OVERWRITE)) != null ? true : null, 10);
    press(dialogPane(), ButtonType.CANCEL);
    closeDiscarding(window);
  }

  /** Waits on the FX thread until the cut's worker thread has ended, then presses the progress's cancel */
  static void cancelAfterCut(Window progress) {
    try {
      // Sleeping here holds the FX thread, so the end of the cut, posted to it, waits until cancel
      // has been pressed.
      while (Thread.getAllStackTraces().keySet().stream()
          .anyMatch(t -> t.getClass().getEnclosingClass() == CutWriteRunner.class)) Thread.sleep(50);
    } catch (InterruptedException ex) {
      throw new RuntimeException(ex);
    }
    DialogPane pane = (DialogPane)TestApp.lookup(progress.getScene().getRoot(), n -> n instanceof DialogPane);
    ((Button)pane.lookupButton(ButtonType.CANCEL)).fire();
  }

  static DialogPane dialogPane() throws Exception {
    return (DialogPane)TestApp.waitFor(() -> TestApp.find(n -> n instanceof DialogPane), 10);
  }

  static void press(DialogPane dialog, ButtonType button) throws Exception {
    TestApp.onFx(() -> { ((Button)dialog.lookupButton(button)).fire(); return null; });
  }

  /** The file names listed by the output dialog */
  static List<String> fileList(DialogPane dialog) throws Exception {
    return TestApp.onFx(() -> ((TableView<?>)TestApp.lookup(dialog, n -> n instanceof TableView)).getItems()
        .stream().map(row -> ((CutFileListPane.FileRow)row).fileName).collect(Collectors.toList()));
  }

  static String ffprobe(Object... args) throws Exception {
    // csv=p=0 prints bare values, one line per entry.
    List<String> command = new java.util.ArrayList<>(List.of("ffprobe", "-v", "error", "-of", "csv=p=0"));
    for (Object arg: args) command.add(arg.toString());
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    // The output is read to its end before waitFor, so a full pipe cannot stall ffprobe.
    String output = new String(process.getInputStream().readAllBytes()).trim();
    assertEquals(0, process.waitFor(), output);
    return output;
  }
}
