package com.cm55.ve.main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.cm55.ve.FileChoosers;
import com.cm55.ve.TestApp;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.m.sub.ReferenceTextModel;
import com.cm55.ve.m.sub.ShortcutController;
import com.cm55.ve.m.sub.ShortcutFunction;
import com.cm55.ve.m.sub.SubSlotNavigator;
import com.cm55.ve.m.sub.SubSlotRepository;
import com.cm55.ve.media.MediaController;
import com.cm55.ve.media.MediaScreen;
import com.cm55.ve.playback.Colors;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.slot.Slot;
import com.cm55.ve.slot.view.SlotNode;
import com.cm55.ve.slotpanel.timeline.SlotBlock;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The subtitle edit window, one job after another on one window, with a 30 s movie and subtitle
 * files made here: edit.srt (1–3.5 s, 5–7 s, 10–12 s) to edit and ref.sbv (1–3 s, 4–6 s,
 * 8–9.5 s) for reference.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class SubEditWindowTest {

  /**
   * Controls are found by their texts, so these default-language texts only match while the window
   * shows the same language.
   */
  static Messages messages = new Messages();
  /**
   * Shared by every test. Each ordered test starts from the state the one before left.
   */
  static File folder, movie, edit, ref;
  static Stage mainStage, stage;
  static Environment environ;
  static MediaController player;
  static TableView<?> editTable, refTable;
  static TextArea area, refArea;

  @BeforeAll
  static void open() throws Exception {
    folder = Files.createTempDirectory("subedit").toFile();
    movie = new File(folder, "movie.mp4");
    // 30 s at 25 frames per second, with "-g 25" putting a keyframe every 25 frames (once a
    // second) and no B-frames. Needs ffmpeg on the path.
    Process ffmpeg = new ProcessBuilder("ffmpeg", "-hide_banner", "-loglevel", "error", "-y",
        "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=30",
        "-c:v", "libx264", "-pix_fmt", "yuv420p", "-g", "25", "-bf", "0", movie.getPath()).inheritIO().start();
    assertEquals(0, ffmpeg.waitFor());
    edit = write("edit.srt", "1\n00:00:01,000 --> 00:00:03,500\nHello\nworld\n\n"
        + "2\n00:00:05,000 --> 00:00:07,000\nSecond line\n\n3\n00:00:10,000 --> 00:00:12,000\nThird apple\n");
    ref = write("ref.sbv", "0:00:01.000,0:00:03.000\nReference one\n\n"
        + "0:00:04.000,0:00:06.000\nReference two apple\n\n0:00:08.000,0:00:09.500\nReference three\n");
    mainStage = TestApp.start();
    // Opens the subtitle edit window through the main window's button with this text.
    attach(TestApp.open(messages.get(Messages.SUB_EDIT)));
  }

  /** Finds the parts of the window */
  static void attach(Stage window) throws Exception {
    stage = window;
    environ = TestApp.window(stage).getEnvironment();
    player = environ.mediaControl;
    // The two tables are told apart only by their placeholder labels.
    editTable = table(messages.get(Messages.EMPTY_LIST_PLACEHOLDER));
    refTable = table(messages.get(Messages.EMPTY_TABLE));
    // The edit text is the editable area and the reference text the read-only one.
    area = (TextArea)in(stage, n -> n instanceof TextArea && ((TextArea)n).isEditable());
    refArea = (TextArea)in(stage, n -> n instanceof TextArea && !((TextArea)n).isEditable());
  }

  /** J2: a movie dropped on the video area plays and names the window */
  @Test @Order(1)
  public void loadsMovieByDrop() throws Exception {
    loadMovie();
    assertEquals("movie.mp4", stage.getTitle());
  }

  /** J3: subtitles dropped on the edit list fill the table, the timeline and the overview bar */
  @Test @Order(2)
  public void opensSubtitlesByDrop() throws Exception {
    // 6 s is inside the second cue (5–7 s), so "Second line" is the text expected below.
    seek(6000);
    TestApp.drop(editTable, edit);
    assertEquals("1000-3500 Hello/world, 5000-7000 Second line, 10000-12000 Third apple", slots());
    assertEquals(3, (int)TestApp.onFx(() -> editTable.getItems().size()));
    // the timeline shows the slots near the playhead
    assertNotNull(TestApp.onFx(() -> slotNode(repository().getSlots().get(1))));
    // One overview block for each of the three slots.
    assertEquals(3, all(stage, n -> n instanceof SlotBlock).size());
    assertNotNull(in(stage, n -> n instanceof Label && edit.getAbsolutePath().equals(((Label)n).getText())));
    // the slot at the playhead is shown for editing, and showing it changes nothing
    TestApp.waitFor(() -> "Second line".equals(text()) ? true : null, 5);
    assertFalse(repository().dirtyProperty().get());
  }

  /**
   * Reading rules: a BOM and CRLF are read, an overlapping cue shortens the one before and a cue
   * out of time order is left out; SBV text before the first time line is dropped. A file with no
   * cues, an SBV with no time lines or a cue ending before it starts fails with an alert, and
   * the list and its file stay as they were.
   */
  @Test @Order(3)
  public void readsSrtAndSbvRules() throws Exception {
    // Cue 2 starts at 3 s inside cue 1 (1–4 s), so cue 1 ends at 3 s. Cue 3 (2 s) is before cue 2
    // and is left out. Cue 4 has a one-digit hour.
    File srt = write("rules.srt", "\uFEFF1\r\n00:00:01,000 --> 00:00:04,000\r\nfirst\r\n\r\n"
        + "2\r\n00:00:03,000 --> 00:00:05,000\r\nsecond\r\ntwo lines\r\n\r\n"
        + "3\r\n00:00:02,000 --> 00:00:02,500\r\nout of order\r\n\r\n4\r\n0:00:08,000 --> 0:00:09,000\r\nlast\r\n");
    TestApp.drop(editTable, srt);
    assertEquals("1000-3000 first, 3000-5000 second/two lines, 8000-9000 last", slots());
    // The second blank line after "one" stays as an empty line, shown as "one/".
    File sbv = write("rules.sbv", "no time yet\n0:00:01.000,0:00:02.000\none\n\n\n0:00:03.500,0:00:04.000\ntwo\n");
    TestApp.drop(editTable, sbv);
    assertEquals("1000-2000 one/, 3500-4000 two", slots());

    // After each bad file, the slots and the file label must still be those of rules.sbv.
    for (File bad: new File[] { write("empty.srt", ""), write("none.sbv", "no time lines\n"),
        write("reversed.srt", "1\n00:00:05,000 --> 00:00:01,000\nback\n") }) {
      dropExpectingAlert(editTable, bad);
      assertEquals("1000-2000 one/, 3500-4000 two", slots(), bad.getName());
      assertNotNull(in(stage, n -> n instanceof Label && sbv.getAbsolutePath().equals(((Label)n).getText())));
    }
    // The later tests start from the three slots of edit.srt.
    TestApp.drop(editTable, edit);
    assertEquals(3, repository().getSlots().size());
  }

  /**
   * J4: reference subtitles dropped on the left list show the text around the playhead, within the
   * before/after margins; the list follows the playhead without seeking, a row picked seeks, and
   * Clear unloads them.
   */
  @Test @Order(4)
  public void showsReferenceText() throws Exception {
    ToggleButton refToggle = (ToggleButton)in(stage, n -> n instanceof ToggleButton
        && messages.get(Messages.REF_LIST_TITLE).equals(((ToggleButton)n).getText()));
    // The reference table and text stay hidden until the toggle is fired.
    assertFalse(TestApp.onFx(() -> shown(refTable) || shown(refArea)));
    TestApp.onFx(() -> { refToggle.fire(); return null; });
    TestApp.waitFor(() -> shown(refTable) && shown(refArea) ? true : null, 5);

    // 4.5 s is inside the second reference cue (4–6 s). With 5 s margins the span is -0.5–9.5 s,
    // which holds all three.
    seek(4500);
    TestApp.drop(refTable, ref);
    // the default margins are 5 s before and after
    TestApp.waitFor(() -> "Reference one\nReference two apple\nReference three\n".equals(TestApp.onFx(refArea::getText)) ? true : null, 5);
    // The first spinner is the margin before, the second the margin after.
    List<Node> spinners = all(refTable.getParent().getParent(), n -> n instanceof Spinner);
    // With both margins 0, only the cue at 4.5 s is shown.
    setSpinner(spinners.get(0), 0);
    setSpinner(spinners.get(1), 0);
    TestApp.waitFor(() -> "Reference two apple\n".equals(TestApp.onFx(refArea::getText)) ? true : null, 5);
    // A 2 s margin before gives 2.5–4.5 s, which reaches the first cue ending at 3 s.
    setSpinner(spinners.get(0), 2);
    TestApp.waitFor(() -> "Reference one\nReference two apple\n".equals(TestApp.onFx(refArea::getText)) ? true : null, 5);
    // the row of the playhead is selected, and the playhead stays where it is
    assertEquals(1, (int)TestApp.onFx(() -> refTable.getSelectionModel().getSelectedIndex()));
    assertEquals(4500, player.getTime());

    // Picking row 2 seeks to its start, 8 s.
    TestApp.onFx(() -> { refTable.getSelectionModel().select(2); return null; });
    TestApp.waitFor(() -> player.getTime() == 8000 ? true : null, 5);

    TestApp.press(messages.get(Messages.CLEAR));
    TestApp.waitFor(() -> TestApp.onFx(() -> refArea.getText().isEmpty() && refTable.getItems().isEmpty()) ? true : null, 5);
    assertNull(environ.get(ReferenceTextModel.class).getFile());
  }

  /**
   * J5: typing with no slot at the playhead makes one ending just after it, typing more changes
   * its text, and emptying the text deletes it
   */
  @Test @Order(5)
  public void editsSlotText() throws Exception {
    // 8 s is in the gap between 7 s and 10 s, where there is no slot.
    seek(8000);
    TestApp.waitFor(() -> text().isEmpty() ? true : null, 5);
    type("New");
    // the slot of 3 s is kept inside the gap between 7 s and 10 s
    assertEquals("1000-3500 Hello/world, 5000-7000 Second line, 7000-10000 New, 10000-12000 Third apple", slots());
    // Rows are in time order, so the new slot is row 2.
    TestApp.waitFor(() -> editTable.getSelectionModel().getSelectedIndex() == 2 ? true : null, 5);
    assertEquals(8000, player.getTime());
    assertTrue(repository().dirtyProperty().get());
    type(" slot");
    assertEquals("7000-10000 New slot", slots().split(", ")[2]);
    TestApp.onFx(() -> { area.selectAll(); return null; });
    // Backspace over the whole selection empties the text, which deletes the slot.
    key(KeyCode.BACK_SPACE, false);
    assertEquals("1000-3500 Hello/world, 5000-7000 Second line, 10000-12000 Third apple", slots());
  }

  /** J6: dragging a slot's end, start or middle on the timeline resizes or moves it */
  @Test @Order(6)
  public void dragsSlotTiming() throws Exception {
    seek(10000);
    // The timeline pane is the one with a press handler that holds slot nodes.
    Pane wave = (Pane)in(stage, n -> n.getOnMousePressed() != null
        && TestApp.lookup(n, m -> m instanceof SlotNode) != null);
    // The playhead is drawn at the middle of the pane.
    double mark = TestApp.onFx(() -> wave.getWidth() / 2);
    // 1 px is 20 ms and the playhead (10 s) is at the mark: the end zone of 10–12 s is at 11.9 s
    drag(wave, mark + 95, 60, 50);
    // +50 px is +1000 ms on the end: 12000 becomes 13000.
    assertEquals("10000-13000 Third apple", slots().split(", ")[2]);
    // mark + 5 is 10.1 s, the start zone. -25 px is -500 ms on the start only.
    drag(wave, mark + 5, 60, -25);
    assertEquals("9500-13000 Third apple", slots().split(", ")[2]);
    // mark + 50 is 11 s, the middle. +25 px moves both ends by 500 ms: 9500-13000 becomes
    // 10000-13500.
    drag(wave, mark + 50, 60, 25);
    assertEquals("10000-13500 Third apple", slots().split(", ")[2]);
  }

  /**
   * J10: the default function keys in the edit text: start earlier moves only the start, end
   * later/earlier, seek back/forward, previous/next slot, play/pause and the video window
   */
  @Test @Order(7)
  public void runsShortcutKeys() throws Exception {
    // 11 s is inside the third slot, now 10000-13500.
    seek(11000);
    // F6 moves the start 1 s earlier: 10000 to 9000.
    key(KeyCode.F6, false);
    assertEquals("9000-13500 Third apple", slots().split(", ")[2]);
    // F4 ends 1 s later and F5 ends 1 s earlier.
    key(KeyCode.F4, false);
    assertEquals("9000-14500 Third apple", slots().split(", ")[2]);
    key(KeyCode.F5, false);
    assertEquals("9000-13500 Third apple", slots().split(", ")[2]);
    // F2 seeks 1 s back and F3 1 s forward.
    key(KeyCode.F2, false);
    assertEquals(10000, player.getTime());
    key(KeyCode.F3, false);
    assertEquals(11000, player.getTime());
    // F7 goes to the previous slot, F8 to the next.
    key(KeyCode.F7, false);
    TestApp.waitFor(() -> "Second line".equals(text())
        && editTable.getSelectionModel().getSelectedIndex() == 1 ? true : null, 5);
    key(KeyCode.F8, false);
    TestApp.waitFor(() -> "Third apple".equals(text()) ? true : null, 5);
    key(KeyCode.F1, false);
    TestApp.waitFor(() -> player.isPlaying() ? true : null, 10);
    key(KeyCode.F1, false);
    waitPaused();
    // the video window waits until it closes; in it, only the player's keys work
    seek(11000);
    List<Window> before = TestApp.showing();
    // Sent through runLater, since the key does not return until the video window closes.
    Platform.runLater(() -> Event.fireEvent(area, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F9, false, false, false, false)));
    Window video = TestApp.waitFor(() -> TestApp.showing().stream().filter(w -> !before.contains(w)).findFirst().orElse(null), 5);
    // F6 is ignored there (the slot stays 9000-13500), F3 seeks 11 s to 12 s and F9 closes the
    // window.
    for (KeyCode code: new KeyCode[] { KeyCode.F6, KeyCode.F3, KeyCode.F9 }) {
      TestApp.onFx(() -> {
        Event.fireEvent(video.getScene().getRoot(), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, false, false, false));
        return null;
      });
    }
    TestApp.waitFor(() -> video.isShowing() ? null : true, 5);
    assertEquals(12000, player.getTime());
    assertEquals("9000-13500 Third apple", slots().split(", ")[2]);
  }

  /**
   * J7: a row picked seeks to its slot; in playback the current slot follows in the table, the
   * editor and the timeline; a click on the overview bar seeks to the slot there
   */
  @Test @Order(8)
  public void followsPlayback() throws Exception {
    TestApp.onFx(() -> { editTable.getSelectionModel().select(0); return null; });
    TestApp.waitFor(() -> player.getTime() == 1000 && "Hello\nworld".equals(text()) ? true : null, 5);

    // 300 ms before the second slot (5 s), so playing crosses into it.
    seek(4700);
    TestApp.press(messages.get(Messages.PLAY_PAUSE));
    Slot second = repository().getSlots().get(1);
    TestApp.waitFor(() -> navigator().getCurrentSlot() == second && "Second line".equals(text())
        && editTable.getSelectionModel().getSelectedIndex() == 1 ? true : null, 10);
    // Child 2 of a slot node is the rectangle whose blue stroke marks the current slot.
    assertTrue(TestApp.onFx(() -> ((Rectangle)slotNode(second).getChildren().get(2)).getStroke().equals(Colors.blue)));
    TestApp.press(messages.get(Messages.PLAY_PAUSE));
    waitPaused();

    // The overview block of the first slot. The click goes to its parent at a point 2 px inside
    // the block.
    SlotBlock first = (SlotBlock)in(stage, n -> n instanceof SlotBlock);
    TestApp.onFx(() -> {
      Point2D p = first.localToScene(2, 2);
      Event.fireEvent(first.getParent(), new MouseEvent(MouseEvent.MOUSE_CLICKED, p.getX(), p.getY(), 0, 0,
          MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, true, null));
      return null;
    });
    TestApp.waitFor(() -> player.getTime() == 1000 ? true : null, 5);
  }

  /**
   * J8: Ctrl+F in the edit text and the Search toggle of the reference list open a search of
   * their slots; every word must match, in any case; a hit picked seeks to its slot
   */
  @Test @Order(9)
  public void searchesSlots() throws Exception {
    TestApp.onFx(() -> {
      // Ctrl+F: the control flag is the sixth argument.
      Event.fireEvent(area, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F, false, true, false, false));
      return null;
    });
    // Both words match "Third apple", in any case and order.
    TableView<?> hits = search(messages.get(Messages.PLAYER_TITLE), "APPLE third");
    assertEquals(1, hits.getItems().size());
    TestApp.onFx(() -> { hits.getSelectionModel().select(0); return null; });
    // The third slot starts at 9 s since F6 moved it.
    TestApp.waitFor(() -> player.getTime() == 9000 ? true : null, 5);
    // No slot holds both words.
    assertEquals(0, search(messages.get(Messages.PLAYER_TITLE), "apple second").getItems().size());
    ToggleButton preview = (ToggleButton)in(stage, n -> n instanceof ToggleButton
        && messages.get(Messages.PREVIEW).equals(((ToggleButton)n).getText()));
    TestApp.onFx(() -> { preview.fire(); return null; });
    TestApp.waitFor(() -> window(messages.get(Messages.PLAYER_TITLE)) == null ? true : null, 5);

    // The reference file was cleared in showsReferenceText, so it is dropped again.
    TestApp.drop(refTable, ref);
    ToggleButton searchToggle = (ToggleButton)in(stage, n -> n instanceof ToggleButton
        && messages.get(Messages.SEARCH).equals(((ToggleButton)n).getText()));
    TestApp.onFx(() -> { searchToggle.fire(); return null; });
    TableView<?> refHits = search(messages.get(Messages.SEARCH_DIALOG_TITLE), "Reference");
    assertEquals(3, refHits.getItems().size());
    TestApp.onFx(() -> { refHits.getSelectionModel().select(1); return null; });
    // Row 1 of the hits is the second reference cue, starting at 4 s.
    TestApp.waitFor(() -> player.getTime() == 4000 ? true : null, 5);
    TestApp.onFx(() -> { searchToggle.fire(); return null; });
    TestApp.waitFor(() -> window(messages.get(Messages.SEARCH_DIALOG_TITLE)) == null ? true : null, 5);
  }

  /**
   * J11: the Settings dialog stores a key binding and the slot settings; the new key works, new
   * slots take the new length and the slots are recoloured for the new reading speed
   */
  @Test @Order(10)
  public void storesSettings() throws Exception {
    Button settings = (Button)TestApp.onFx(() -> TestApp.lookup(area.getParent(), n -> n instanceof Button));
    // Fired through runLater, since the dialog does not return until it closes and would hold
    // onFx.
    TestApp.onFx(() -> { Platform.runLater(settings::fire); return null; });
    Window dialog = TestApp.waitFor(() -> window(messages.get(Messages.SETTINGS_TITLE)), 10);
    TestApp.onFx(() -> {
      TableView<?> keys = (TableView<?>)TestApp.lookup(dialog.getScene().getRoot(), n -> n instanceof TableView);
      // the combo box of the F10 row
      ((KeyBindingPane.KeyBindingRow)keys.getItems().get(9)).valueProperty.set(ShortcutFunction.SEEK_FORWARD_5S);
      return null;
    });
    List<Node> spinners = all(dialog.getScene().getRoot(), n -> n instanceof Spinner);
    // The first spinner is the new slot length in seconds (a double), the second the reading speed
    // in characters per second.
    setSpinner(spinners.get(0), 2.0);
    setSpinner(spinners.get(1), 1);
    TestApp.press("OK");
    TestApp.waitFor(() -> window(messages.get(Messages.SETTINGS_TITLE)) == null ? true : null, 5);

    assertEquals(ShortcutFunction.SEEK_FORWARD_5S, environ.get(ShortcutController.class).getSettings().getFunction("F10"));
    // 12 characters at 1 per second are far too many for 2.5 s
    Slot first = repository().getSlots().get(0);
    assertEquals(Colors.softRed, TestApp.onFx(() -> ((Rectangle)slotNode(first).getChildren().get(2)).getFill()));
    seek(15000);
    // F10 is now bound to seek forward 5 s: 15 s becomes 20 s.
    key(KeyCode.F10, false);
    assertEquals(20000, player.getTime());
    type("Short");
    // The 2 s slot ends 100 ms after the playhead: 18100-20100.
    assertEquals("18100-20100 Short", slots().split(", ")[3]);
  }

  /**
   * J9: New asks before dropping changes; Save asks the format, then the file (the movie's name
   * with the format's extension), and writes the slots behind the trial gate, which refuses a
   * second save within the hour
   */
  @Test @Order(11)
  public void savesAsSrt() throws Exception {
    // The list has unsaved changes, so New asks; Cancel keeps all 4 slots.
    TestApp.press(messages.get(Messages.NEW));
    alert(messages.get(Messages.DISCARD_CHANGES));
    TestApp.press(ButtonType.CANCEL.getText());
    alertGone();
    assertEquals(4, repository().getSlots().size());

    File out = save("srt");
    // The hour is written with one digit.
    assertEquals("1\n0:00:01,000 --> 0:00:03,500\nHello\nworld\n\n2\n0:00:05,000 --> 0:00:07,000\nSecond line\n\n"
        + "3\n0:00:09,000 --> 0:00:13,500\nThird apple\n\n4\n0:00:18,100 --> 0:00:20,100\nShort\n\n",
        Files.readString(out.toPath()));

    // Ctrl+S is a second save within the hour. It is sent through runLater, since the refusal
    // alert waits.
    Platform.runLater(() -> Event.fireEvent(area, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.S, false, true, false, false)));
    // Only the text before the placeholder is matched, since the value filled in is not known
    // here.
    alert(messages.get(Messages.TRIAL_WAIT, "#").split("#")[0]);
    TestApp.press("OK");
  }

  /**
   * Closing asks before dropping changes and stores the files; opened again, the window offers to
   * restore the edit, reference and movie files; New then empties the list
   */
  @Test @Order(12)
  public void closesAndResumes() throws Exception {
    // 25 s is past every slot, so typing makes a new slot and leaves unsaved changes.
    seek(25000);
    type("changed");
    // Sent through runLater, since the close request waits for the confirmation.
    Platform.runLater(() -> stage.fireEvent(new javafx.stage.WindowEvent(stage, javafx.stage.WindowEvent.WINDOW_CLOSE_REQUEST)));
    alert(messages.get(Messages.DISCARD_CHANGES));
    TestApp.press("OK");
    TestApp.waitFor(() -> stage.isShowing() ? null : true, 10);

    Button subEdit = (Button)TestApp.onFx(() -> TestApp.lookup(mainStage.getScene().getRoot(),
        n -> n instanceof Button && messages.get(Messages.SUB_EDIT).equals(((Button)n).getText())));
    Platform.runLater(subEdit::fire);
    alert(messages.get(Messages.RESTORE_CONFIRM));
    TestApp.press(ButtonType.YES.getText());
    // The reopened window is the one named after the movie.
    attach(TestApp.waitFor(() -> TestApp.showing().stream().filter(w -> w instanceof Stage && w != mainStage
        && "movie.mp4".equals(((Stage)w).getTitle())).map(w -> (Stage)w).findFirst().orElse(null), 20));
    TestApp.waitFor(() -> movie.equals(player.getFile()) ? true : null, 20);
    TestApp.waitFor(() -> repository().getSlots().size() == 4 ? true : null, 10);
    // The restored edit file is movie.srt saved in savesAsSrt. Its 4 slots show that the "changed"
    // slot was dropped.
    assertEquals(new File(folder, "movie.srt"), environ.get(SubEditListPane.class).getFile());
    assertEquals(ref, environ.get(ReferenceTextModel.class).getFile());
    // the reference list is open again, with the margins set before
    TestApp.waitFor(() -> shown(refTable) ? true : null, 5);
    List<Node> spinners = all(refTable.getParent().getParent(), n -> n instanceof Spinner);
    // The margins 2 and 0 set in showsReferenceText come back.
    assertEquals(List.of(2, 0), TestApp.onFx(() -> List.of(((Spinner<?>)spinners.get(0)).getValue(), ((Spinner<?>)spinners.get(1)).getValue())));

    // No alert is awaited: the restored list has no changes.
    TestApp.press(messages.get(Messages.NEW));
    TestApp.waitFor(() -> repository().getSlots().isEmpty() && editTable.getItems().isEmpty() ? true : null, 5);
    assertNull(environ.get(SubEditListPane.class).getFile());
  }

  // helpers

  /** Drops the movie on the video area and pauses it once it plays */
  static void loadMovie() throws Exception {
    // The dropped movie starts playing by itself, so it is paused here.
    TestApp.drop(environ.get(MediaScreen.class).node(), movie);
    TestApp.waitFor(() -> movie.equals(player.getFile()) && player.isPlaying() ? true : null, 20);
    TestApp.press(messages.get(Messages.PLAY_PAUSE));
    waitPaused();
  }

  /**
   * Saves with the Save button in the format; the file chooser offers the movie's name with the
   * format's extension, in the movie's folder, and is answered so
   */
  static File save(String format) throws Exception {
    TestApp.press(messages.get(Messages.SAVE));
    // Save first offers the formats as buttons named by their extensions.
    TestApp.press(format);
    File out = new File(folder, "movie." + format);
    String[] offered = FileChoosers.answerSaveChooser(messages.get(Messages.SAVE_FILE_TITLE, format), out);
    // The chooser must have offered the movie's folder and the name it suggests.
    assertArrayEquals(new String[] { folder.getPath(), out.getName() }, offered);
    TestApp.waitFor(() -> out.exists() ? true : null, 10);
    // the file is written on the JavaFX thread, so it is complete once that thread is free again
    TestApp.onFx(() -> null);
    assertFalse(repository().dirtyProperty().get());
    return out;
  }

  static File write(String name, String text) throws Exception {
    File file = new File(folder, name);
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  static SubSlotRepository repository() {
    return environ.get(SubSlotRepository.class);
  }

  static SubSlotNavigator navigator() {
    return environ.get(SubSlotNavigator.class);
  }

  /** The editor's text, read on the JavaFX thread while playback may change it */
  static String text() throws Exception {
    return TestApp.onFx(area::getText);
  }

  /** The edited slots as "start-end line/line", joined by ", " */
  static String slots() throws Exception {
    return TestApp.onFx(() -> repository().getSlots().stream()
        .map(s -> s.getRange().getStart() + "-" + s.getRange().getEnd() + " " + String.join("/", s.getLines()))
        .collect(Collectors.joining(", ")));
  }

  /** Waits until playback has stopped and the clock holds still */
  static void waitPaused() throws Exception {
    TestApp.waitFor(() -> {
      if (player.isPlaying()) return null;
      long time = player.getTime();
      // Sampled twice 200 ms apart, so a clock still moving after playback stops is not taken as
      // final.
      Thread.sleep(200);
      return !player.isPlaying() && player.getTime() == time ? true : null;
    }, 10);
  }

  static void seek(long time) throws Exception {
    TestApp.onFx(() -> { player.seek(time); return null; });
    // A seek takes effect later, so the clock is polled until it shows exactly that time.
    TestApp.waitFor(() -> player.getTime() == time ? true : null, 5);
  }

  /** Types the text into the edit text as keys would */
  static void type(String text) throws Exception {
    TestApp.onFx(() -> {
      for (char c: text.toCharArray()) {
        // KEY_TYPED events carry the character and an undefined key code, as typed keys do.
        Event.fireEvent(area, new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED, false, false, false, false));
      }
      return null;
    });
  }

  static void key(KeyCode code, boolean control) throws Exception {
    TestApp.onFx(() -> {
      // Only KEY_PRESSED is sent. The control flag makes Ctrl shortcuts such as Ctrl+F.
      Event.fireEvent(area, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, control, false, false));
      return null;
    });
  }

  /** Presses at the pane's point, moves by dx and releases there */
  static void drag(Pane pane, double x, double y, double dx) throws Exception {
    TestApp.onFx(() -> {
      Point2D p = pane.localToScene(x, y);
      for (EventType<MouseEvent> type: List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED)) {
        // Press at x, then drag and release at x + dx.
        double moved = type == MouseEvent.MOUSE_PRESSED ? 0 : dx;
        Event.fireEvent(pane, new MouseEvent(type, p.getX() + moved, p.getY(), 0, 0, MouseButton.PRIMARY, 1,
            false, false, false, false, true, false, false, false, false, false, null));
      }
      return null;
    });
  }

  /** Drops the file in the background, since the drop waits for the alert it shows; closes the alert */
  static void dropExpectingAlert(Node node, File file) throws Exception {
    new Thread(() -> {
      try { TestApp.drop(node, file); } catch (Exception ex) { throw new RuntimeException(ex); }
    }).start();
    // An empty start matches any alert with content text.
    alert("");
    TestApp.press("OK");
    alertGone();
  }

  /** Waits for an alert whose text starts so */
  static void alert(String start) throws Exception {
    TestApp.waitFor(() -> TestApp.find(n -> n instanceof DialogPane && ((DialogPane)n).getContentText() != null
        && ((DialogPane)n).getContentText().startsWith(start)), 10);
  }

  static void alertGone() throws Exception {
    TestApp.waitFor(() -> TestApp.find(n -> n instanceof DialogPane && ((DialogPane)n).getContentText() != null) == null ? true : null, 10);
  }

  static void setSpinner(Node spinner, Object value) throws Exception {
    TestApp.onFx(() -> {
      @SuppressWarnings("unchecked")
      Spinner<Object> s = (Spinner<Object>)spinner;
      // The value must be of the spinner's own type: an Integer for an integer spinner, a Double
      // for a double one.
      s.getValueFactory().setValue(value);
      return null;
    });
  }

  /** Types the words into the search dialog of the title and returns its hit table */
  static TableView<?> search(String title, String words) throws Exception {
    Window dialog = TestApp.waitFor(() -> window(title), 10);
    TextField field = (TextField)TestApp.onFx(() -> TestApp.lookup(dialog.getScene().getRoot(), n -> n instanceof TextField));
    TestApp.onFx(() -> {
      field.setText(words);
      // Enter runs the search.
      Event.fireEvent(field, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
      return null;
    });
    return (TableView<?>)TestApp.onFx(() -> TestApp.lookup(dialog.getScene().getRoot(), n -> n instanceof TableView));
  }

  /**
   * Null while no such window shows, which makes it usable as a wait condition.
   */
  static Window window(String title) throws Exception {
    return TestApp.showing().stream().filter(w -> w instanceof Stage && title.equals(((Stage)w).getTitle()))
        .findFirst().orElse(null);
  }

  static SlotNode slotNode(Slot slot) {
    // Matched by identity. Null while the slot is not drawn on the timeline.
    return (SlotNode)TestApp.lookup(stage.getScene().getRoot(), n -> n instanceof SlotNode && ((SlotNode)n).getSlot() == slot);
  }

  static TableView<?> table(String placeholder) throws Exception {
    return (TableView<?>)in(stage, n -> n instanceof TableView && ((TableView<?>)n).getPlaceholder() instanceof Label
        && placeholder.equals(((Label)((TableView<?>)n).getPlaceholder()).getText()));
  }

  /**
   * The scene graph is read on the JavaFX thread.
   */
  static Node in(Stage window, Predicate<Node> test) throws Exception {
    return TestApp.onFx(() -> TestApp.lookup(window.getScene().getRoot(), test));
  }

  static List<Node> all(Stage window, Predicate<Node> test) throws Exception {
    return all(TestApp.onFx(() -> window.getScene().getRoot()), test);
  }

  static List<Node> all(Node root, Predicate<Node> test) throws Exception {
    return TestApp.onFx(() -> {
      List<Node> found = new ArrayList<>();
      collect(root, test, found);
      return found;
    });
  }

  /**
   * Depth first, the node itself included.
   */
  static void collect(Node node, Predicate<Node> test, List<Node> found) {
    if (test.test(node)) found.add(node);
    if (node instanceof Parent) {
      for (Node child: ((Parent)node).getChildrenUnmodifiable()) collect(child, test, found);
    }
  }

  /** The node and every parent are visible */
  static boolean shown(Node node) {
    // A visible node inside a hidden parent is not shown, so every parent up to the root is
    // checked.
    for (Node n = node; n != null; n = n.getParent()) if (!n.isVisible()) return false;
    return true;
  }
}
