package com.cm55.ve.concatui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.cm55.ve.FileChoosers;
import com.cm55.ve.TestApp;
import com.cm55.ve.concatui.model.ConcatListModel;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.media.MediaController;
import com.cm55.ve.media.MediaScreen;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.timeline.SubFileNode;
import com.cm55.ve.timeline.SubFileTrackPanel;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * The subtitle concat window, one job after another on one window, with a movie and three
 * subtitle files made here: a.srt (cues 1–2.5 s, 3–4 s), b.sbv (0.5–1.5 s, 2–3 s), c.srt (1–2 s).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class SubConcatPaneTest {

  static Messages messages = new Messages();
  static Stage stage;
  static Environment environ;
  static MediaController player;
  static ConcatListModel model;
  static File folder, movie;

  @BeforeAll
  static void open() throws Exception {
    folder = Files.createTempDirectory("concat").toFile();
    movie = new File(folder, "movie.mp4");
    // The movie is 20 s of test pattern at 25 frames a second, with a key frame every 25 frames
    // (once a second) and no B-frames.
    Process ffmpeg = new ProcessBuilder("ffmpeg", "-hide_banner", "-loglevel", "error", "-y",
        "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=20",
        "-c:v", "libx264", "-pix_fmt", "yuv420p", "-g", "25", "-bf", "0", movie.getPath()).inheritIO().start();
    // This needs ffmpeg on the path. A non-zero exit stops the class here.
    assertEquals(0, ffmpeg.waitFor());
    // Each file's last cue end decides where the next file starts: a ends at 4 s and b at 3 s.
    write("a.srt", "1\n0:00:01,000 --> 0:00:02,500\nalpha one\n\n2\n0:00:03,000 --> 0:00:04,000\nalpha two\n\n");
    write("b.sbv", "0:00:00.500,0:00:01.500\nbravo one\n\n0:00:02.000,0:00:03.000\nbravo two\n\n");
    write("c.srt", "1\n0:00:01,000 --> 0:00:02,000\ncharlie one\nsecond line\n\n");

    // This starts the program only if no earlier test class in this JVM did.
    TestApp.start();
    window(TestApp.open(messages.get(Messages.CONCAT)));
  }

  /** Takes the window's stage, environment, player and list model */
  static void window(Stage window) throws Exception {
    stage = window;
    // The program's window object is reached through TestApp.window's reflection on the close
    // handler.
    environ = TestApp.window(stage).getEnvironment();
    player = environ.mediaControl;
    model = environ.get(ConcatListModel.class);
  }

  /** Dropping a movie on the screen loads it into the player; it is paused for the later jobs */
  @Test @Order(1)
  public void loadsMovieByDrop() throws Exception {
    TestApp.drop(environ.get(MediaScreen.class).node(), movie);
    // The dropped movie starts playing as soon as it loads.
    TestApp.waitFor(() -> movie.equals(player.getFile()) && player.isPlaying() ? true : null, 20);
    // The duration is in milliseconds, and the movie is 20 s long.
    assertTrue(player.getDuration() > 19000, "" + player.getDuration());
    TestApp.press(messages.get(Messages.PLAY_PAUSE));
    TestApp.waitFor(() -> player.isPlaying() ? null : true, 10);
  }

  /** Dropped files are sorted by name, each placed after the previous one's last cue; the track shows them */
  @Test @Order(2)
  public void addsFilesInNameOrder() throws Exception {
    // The files are dropped in reverse name order to show the sorting.
    TestApp.drop(environ.get(SubtitleListPanel.class).node(),
        new File(folder, "c.srt"), new File(folder, "b.sbv"), new File(folder, "a.srt"));
    // a sits at 0 and ends at 4000. b sits at 4000 and ends at 4000 + 3000 = 7000, where c begins.
    assertEquals("a.srt@0,b.sbv@4000,c.srt@7000", files());
    // the END column shows where each file ends
    TableView<?> table = (TableView<?>)TestApp.find(n -> n instanceof TableView);
    // Column 3 of row 1 is b's END: 4000 + 3000.
    assertEquals("0:00:07.000", TestApp.onFx(() -> table.getColumns().get(3).getCellData(1)));
    assertEquals(List.of("a.srt", "b.sbv", "c.srt"), trackFiles());
  }

  /**
   * Selecting a row seeks to the file's start; dragging a file on the track moves it and pushes the
   * later file on, and it never goes before the previous file's end.
   */
  @Test @Order(3)
  public void alignsFileByDrag() throws Exception {
    TableView<?> table = (TableView<?>)TestApp.find(n -> n instanceof TableView);
    TestApp.onFx(() -> { table.getSelectionModel().select(1); return null; });
    // Row 1 is b, whose offset is 4000.
    assertEquals(4000, player.getTime());

    // 50 px is one second; the mark line is the playhead, and the slot band lies below the ruler
    Pane pane = (Pane)TestApp.onFx(() -> track().getParent());
    // The mark is the pane's centre, which is 4 s after the seek. 50 px to its right is 5 s,
    // inside b's first cue (4.5–5.5 s).
    double mark = pane.getWidth() / 2, slotY = environ.timelineMetrics.getTrackHeight() + 10;
    drag(pane, mark + 50, slotY, 50);
    // b moves one second to 5000. c would then overlap b's new end at 8000, so it is pushed there.
    assertEquals("a.srt@0,b.sbv@5000,c.srt@8000", files());
    // 75 px right of the mark is 5.5 s, where b's first cue now begins. Dragging 200 px left would
    // put b at 1000, so it stops at a's end, 4000, and c stays at 8000.
    drag(pane, mark + 75, slotY, -200);
    assertEquals("a.srt@0,b.sbv@4000,c.srt@8000", files());
  }

  /** The cue at the playhead shows in the text area; showing it edits nothing, typing edits the cue */
  @Test @Order(4)
  public void editsCueAtPlayhead() throws Exception {
    TextArea area = (TextArea)TestApp.find(n -> n instanceof TextArea);
    // 1.5 s falls in a's first cue, which runs 1–2.5 s.
    TestApp.onFx(() -> { player.seek(1500); return null; });
    assertEquals("alpha one", TestApp.onFx(area::getText));
    // Showing a cue leaves the file's shown flag false.
    assertFalse(model.getSubFiles().get(0).shown.get());

    TestApp.onFx(() -> {
      Event.fireEvent(area, new KeyEvent(KeyEvent.KEY_TYPED, "!", "", KeyCode.UNDEFINED, false, false, false, false));
      return null;
    });
    // A typed key goes into the cue at the playhead.
    assertEquals("alpha one!", TestApp.onFx(() -> model.findSlot(1500).joinLinesTrimmed()));
    // shown turns true for the edited first file only.
    assertTrue(model.getSubFiles().get(0).shown.get());
    assertFalse(model.getSubFiles().get(1).shown.get());
  }

  /** A search hit seeks to its cue, also in a file other than the selected one */
  @Test @Order(5)
  public void searchHitSeeks() throws Exception {
    ToggleButton toggle = (ToggleButton)TestApp.labeled(messages.get(Messages.SEARCH));
    TestApp.onFx(() -> { toggle.fire(); return null; });
    TextField field = (TextField)TestApp.waitFor(() ->
        TestApp.find(n -> n instanceof TextField && n.isVisible()), 10);
    TestApp.onFx(() -> {
      field.setText("charlie");
      Event.fireEvent(field, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
      return null;
    });
    // The search is limited to the field's scene so the file table is not taken for the hit table.
    TableView<?> hits = (TableView<?>)TestApp.find(n -> n instanceof TableView && n.getScene() == field.getScene());
    assertEquals(1, TestApp.onFx(() -> hits.getItems().size()));
    TestApp.onFx(() -> { hits.getSelectionModel().select(0); return null; });
    // charlie one starts 1 s into c, and c sits at 8000, giving 9000.
    TestApp.waitFor(() -> player.getTime() == 9000 ? true : null, 5);
    TestApp.onFx(() -> { toggle.fire(); return null; });
  }

  /**
   * Export asks the format and the file (the movie's name by default), and writes every cue shifted
   * by its file's offset; saving again to that file meets the trial gate's hour.
   */
  @Test @Order(6)
  public void exportsAndSavesAgain() throws Exception {
    TestApp.press(messages.get(Messages.EXPORT));
    // This picks the srt format in the dialog that follows.
    TestApp.press("srt");
    // the native save chooser offers the movie's name in its folder
    File out = new File(folder, "movie.srt");
    // The second element of the result is compared with the name the chooser offered.
    assertEquals("movie.srt", FileChoosers.answerSaveChooser(messages.get(Messages.EXPORT_TITLE), out)[1]);
    TestApp.waitFor(() -> out.exists() && out.length() > 0 ? true : null, 10);
    // Cues are shifted by their file's offset: b at 4000 gives 4.5–5.5 s and 6–7 s, and c at 8000
    // gives 9–10 s. The first cue keeps the "!" typed earlier.
    String written = "1\n0:00:01,000 --> 0:00:02,500\nalpha one!\n\n"
        + "2\n0:00:03,000 --> 0:00:04,000\nalpha two\n\n"
        + "3\n0:00:04,500 --> 0:00:05,500\nbravo one\n\n"
        + "4\n0:00:06,000 --> 0:00:07,000\nbravo two\n\n"
        + "5\n0:00:09,000 --> 0:00:10,000\ncharlie one\nsecond line\n\n";
    assertEquals(written, Files.readString(out.toPath()));
    assertEquals(out, environ.get(SubtitleListPanel.class).getFile());

    // an edit enables the file button; the second save within the hour is refused
    TextArea area = (TextArea)TestApp.find(n -> n instanceof TextArea);
    TestApp.onFx(() -> {
      // This makes an unsaved edit, which enables the file button.
      Event.fireEvent(area, new KeyEvent(KeyEvent.KEY_TYPED, "?", "", KeyCode.UNDEFINED, false, false, false, false));
      return null;
    });
    TestApp.press(messages.get(Messages.SELECT_FILE));
    // Formatting the message with "#" and cutting there gives the text before the wait.
    alert(messages.get(Messages.TRIAL_WAIT, "#").split("#")[0]);
    TestApp.press("OK");
    // The refused save leaves the exported file untouched.
    assertEquals(written, Files.readString(out.toPath()));
  }

  /** Remove and Clear both ask first; Clear also warns of the unsaved edits */
  @Test @Order(7)
  public void removesAndClears() throws Exception {
    TableView<?> table = (TableView<?>)TestApp.find(n -> n instanceof TableView);
    // Row 1 is b. Removing it leaves c at 8000, not pulled back.
    TestApp.onFx(() -> { table.getSelectionModel().select(1); return null; });
    TestApp.press(messages.get(Messages.REMOVE));
    TestApp.press("OK");
    TestApp.waitFor(() -> files().equals("a.srt@0,c.srt@8000") ? true : null, 10);
    assertEquals(List.of("a.srt", "c.srt"), trackFiles());

    TestApp.press(messages.get(Messages.CLEAR));
    // The first OK answers the confirmation. The "?" edit is still unsaved, so a second warning
    // follows.
    TestApp.press("OK");
    // the confirmation is followed by the warning of unsaved edits
    alert(messages.get(Messages.DISCARD_CHANGES_CONFIRM));
    TestApp.press("OK");
    TestApp.waitFor(() -> files().isEmpty() ? true : null, 10);
    assertEquals(List.of(), trackFiles());
  }

  /**
   * Closing warns of the unsaved edits and stores the movie, time, parts and output file; the
   * reopened window offers to restore them.
   */
  @Test @Order(8)
  public void resumesAfterClose() throws Exception {
    // The files are dropped in name order this time, and the offsets are again 0, 4000 and 7000.
    TestApp.drop(environ.get(SubtitleListPanel.class).node(),
        new File(folder, "a.srt"), new File(folder, "b.sbv"), new File(folder, "c.srt"));
    Pane pane = (Pane)TestApp.onFx(() -> track().getParent());
    TestApp.onFx(() -> { player.seek(4000); return null; });
    // This is the same one-second drag as in alignsFileByDrag, from the 4 s mark.
    drag(pane, pane.getWidth() / 2 + 50, environ.timelineMetrics.getTrackHeight() + 10, 50);
    assertEquals("a.srt@0,b.sbv@5000,c.srt@8000", files());
    // the trial gate's hour refuses another export, so the output file is set as an export sets it
    File out = new File(folder, "movie.srt");
    TestApp.onFx(() -> { environ.get(SubtitleListPanel.class).setFile(out); player.seek(6500); return null; });

    Stage old = stage;
    // A close request, as the close box would send, makes the window's warning show.
    Platform.runLater(() -> old.fireEvent(new WindowEvent(old, WindowEvent.WINDOW_CLOSE_REQUEST)));
    alert(messages.get(Messages.CONCAT_LIST_MODIFIED));
    TestApp.press("OK");
    TestApp.waitFor(() -> old.isShowing() ? null : true, 10);

    TestApp.open(messages.get(Messages.CONCAT));
    alert(messages.get(Messages.CONFIRM_RECOVER));
    TestApp.press(ButtonType.YES.getText());
    // The new window is the showing one, other than the old, that holds a subtitle track.
    window((Stage)TestApp.waitFor(() -> TestApp.showing().stream().filter(w -> w != old
        && TestApp.lookup(w.getScene().getRoot(), n -> n instanceof SubFileTrackPanel) != null)
        .findFirst().orElse(null), 10));
    // The player is back on the movie at or after the stored 6.5 s.
    TestApp.waitFor(() -> movie.equals(player.getFile()) && player.getTime() >= 6500 ? true : null, 20);
    // A time below 9000 shows it came from the stored 6500 and not the earlier 9000 the search hit
    // left.
    assertTrue(player.getTime() < 9000, "" + player.getTime());
    TestApp.waitFor(() -> files().equals("a.srt@0,b.sbv@5000,c.srt@8000") ? true : null, 10);
    assertEquals(out, environ.get(SubtitleListPanel.class).getFile());
  }

  /** Waits for an alert whose text holds the part */
  static void alert(String part) throws Exception {
    // This matches any Label in any showing window whose text holds the part.
    TestApp.waitFor(() -> TestApp.find(n -> n instanceof Label
        && String.valueOf(((Label)n).getText()).contains(part)), 10);
  }

  static void write(String name, String text) throws Exception {
    Files.writeString(new File(folder, name).toPath(), text);
  }

  /** The listed files with their offsets */
  static String files() throws Exception {
    // Gives name and offset in milliseconds, e.g. a.srt@0, in list order.
    return TestApp.onFx(() -> model.getSubFiles().stream().map(f -> f.getName() + "@" + f.getTime())
        .collect(Collectors.joining(",")));
  }

  /** The files the track shows */
  static List<String> trackFiles() throws Exception {
    return TestApp.onFx(() -> {
      List<String> names = new ArrayList<>();
      // The predicate always fails, so the whole track is walked. The names are sorted because the
      // nodes' order does not show the files' order.
      TestApp.lookup(track(), n -> {
        if (n instanceof SubFileNode) names.add(((SubFileNode)n).getSubFile().getName());
        return false;
      });
      return names.stream().sorted().collect(Collectors.toList());
    });
  }

  static Node track() {
    return TestApp.lookup(stage.getScene().getRoot(), n -> n instanceof SubFileTrackPanel);
  }

  /** Presses the mouse at x, y of the pane and drags it dx to the side */
  static void drag(Pane pane, double x, double y, double dx) throws Exception {
    TestApp.onFx(() -> {
      mouse(pane, MouseEvent.MOUSE_PRESSED, x, y);
      // A halfway step comes before the end point, so the drag arrives in two moves.
      mouse(pane, MouseEvent.MOUSE_DRAGGED, x + dx / 2, y);
      mouse(pane, MouseEvent.MOUSE_DRAGGED, x + dx, y);
      mouse(pane, MouseEvent.MOUSE_RELEASED, x + dx, y);
      return null;
    });
  }

  static void mouse(Node node, EventType<MouseEvent> type, double x, double y) {
    Point2D p = node.localToScene(x, y);
    // x and y go in as scene coordinates, and the screen coordinates stay 0. The primary button is
    // down, and stillSincePress is false.
    Event.fireEvent(node, new MouseEvent(type, p.getX(), p.getY(), 0, 0, MouseButton.PRIMARY, 1,
        false, false, false, false, true, false, false, false, false, false, null));
  }
}
