package com.cm55.ve.main2;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.cm55.ve.FileChoosers;
import com.cm55.ve.TestApp;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.timeline3.TimeFormat;


import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.Labeled;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

/**
 * The MP4 join window: add movies by drop, work the list, export one joined movie, close and
 * resume. The jobs run in order, each on the list the one before left behind.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class MovieJoinTest {

  /**
   * Shared by every test in order: each test opens its own window, but the files and the saved
   * state carry over.
   */
  static Messages messages = new Messages();
  static File dir, part3, part4, part5, notes;

  @BeforeAll
  static void makeMovies() throws Exception {
    // The app is started before anything, since TestApp.home is where the input folder is made.
    TestApp.start();
    dir = new File(TestApp.home, "in");
    dir.mkdirs();
    // The three parts differ only in length (3, 4 and 5 seconds), so each one can be told by the
    // length the player shows.
    part3 = movie("clip.part3.mp4", 3);
    part4 = movie("clip.part4.mp4", 4);
    part5 = movie("clip.part5.mp4", 5);
    notes = new File(dir, "notes.txt");
    Files.writeString(notes.toPath(), "hello");
  }

  /** A movie of the seconds made by ffmpeg, all alike but for their length */
  static File movie(String name, int seconds) throws Exception {
    File file = new File(dir, name);
    // With rate 25, -g 25 puts a key frame at every second, and -bf 0 leaves out B-frames.
    Process p = new ProcessBuilder("ffmpeg", "-hide_banner", "-loglevel", "error", "-y",
        "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=" + seconds,
        "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=" + seconds,
        "-c:v", "libx264", "-pix_fmt", "yuv420p", "-g", "25", "-bf", "0", "-c:a", "aac", "-b:a", "64k",
        "-shortest", file.getPath()).inheritIO().start();
    // A failed ffmpeg run fails the setup here rather than in a later test.
    assertEquals(0, p.waitFor());
    return file;
  }

  /** Dropped movies are sorted, a text file is refused, the first loads and the next follows */
  @Test @Order(1)
  public void addsDroppedMovies() throws Exception {
    Stage window = TestApp.open(messages.get(Messages.MP4_JOIN));
    Node screen = TestApp.onFx(() -> TestApp.lookup(window.getScene().getRoot(), n -> n instanceof ImageView).getParent());
    // The drop runs on its own thread, since the refusal message stays up until OK is pressed;
    // get() then rethrows whatever the drop threw.
    CompletableFuture<Void> dropped = CompletableFuture.runAsync(() -> {
      try { TestApp.drop(screen, part4, notes, part3); } catch (Exception e) { throw new RuntimeException(e); }
    });
    String refused = messages.get(Messages.UNSUPPORTED_FILE, notes.toString());
    TestApp.waitFor(() -> TestApp.find(n -> text(n).contains(refused)), 10);
    TestApp.press(ButtonType.OK.getText());
    dropped.get();
    TableView<?> table = table(window);
    // part4 was dropped before part3, so this order proves the sort; the text file is left out.
    assertEquals(List.of(part3.getName(), part4.getName()), names(table));
    // the first row is selected and loaded in the player; when it ends the next one plays
    TestApp.waitFor(() -> selected(table) == 0 && playerLength().startsWith("0:00:03") ? true : null, 10);
    // 15 seconds leaves time for the 3-second first part to play out and the next one to load.
    TestApp.waitFor(() -> selected(table) == 1 && playerLength().startsWith("0:00:04") ? true : null, 15);
    TestApp.close(window);
  }

  /** Closing keeps the list, the column widths and the split; reopening offers the list back */
  @Test @Order(2)
  public void resumesOnReopen() throws Exception {
    Stage window = TestApp.open(messages.get(Messages.MP4_JOIN));
    // The list left by the first test is offered back.
    TestApp.waitFor(() -> TestApp.labeled(messages.get(Messages.CONFIRM_RECOVER)), 10);
    TestApp.press(ButtonType.YES.getText());
    TableView<?> table = table(window);
    TestApp.waitFor(() -> names(table).equals(List.of(part3.getName(), part4.getName())) ? true : null, 10);
    Pane split = split(window);
    TestApp.onFx(() -> {
      table.getColumns().get(0).setPrefWidth(150);
      return null;
    });
    // The divider is moved 100 pixels to the left; the second child's width is measured after the
    // move and compared after reopening, within a pixel.
    dragDivider(split, -100);
    double listWidth = TestApp.onFx(() -> split.getChildren().get(1).getBoundsInParent().getWidth());
    // The width is awaited before closing, so that the width saved at close is 150.
    TestApp.waitFor(() -> table.getColumns().get(0).getWidth() == 150 ? true : null, 10);
    TestApp.close(window);

    // refused this time: the list stays empty, the columns and the split are back
    Stage again = TestApp.open(messages.get(Messages.MP4_JOIN));
    TestApp.waitFor(() -> TestApp.labeled(messages.get(Messages.CONFIRM_RECOVER)), 10);
    // NO drops the list but not the layout: the widths must come back all the same.
    TestApp.press(ButtonType.NO.getText());
    TableView<?> table2 = table(again);
    Pane split2 = split(again);
    TestApp.waitFor(() -> table2.getColumns().get(0).getWidth() == 150 ? true : null, 10);
    assertEquals(listWidth, TestApp.onFx(() -> split2.getChildren().get(1).getBoundsInParent().getWidth()), 1);
    assertEquals(List.of(), names(table2));
    TestApp.close(again);
  }

  /**
   * A row plays when selected; the duration column and the total; delete and clear ask first
   */
  @Test @Order(3)
  public void worksTheList() throws Exception {
    Stage window = TestApp.open(messages.get(Messages.MP4_JOIN));
    TableView<?> table = table(window);
    // Dropped on the table this time, again in reverse order.
    TestApp.drop(table, part4, part3);
    TestApp.waitFor(() -> selected(table) == 0 && playerLength().startsWith("0:00:03") ? true : null, 10);
    TestApp.onFx(() -> {
      table.getSelectionModel().select(1);
      return null;
    });
    TestApp.waitFor(() -> playerLength().startsWith("0:00:04") ? true : null, 10);

    List<String> durations = column(table, 1);
    assertTrue(durations.get(0).startsWith("0:00:03.") && durations.get(1).startsWith("0:00:04."), durations.toString());
    // Summed from the shown texts; for example "0:00:03.040" and "0:00:04.040" give 3040 + 4040 =
    // 7080.
    long total = millis(durations.get(0)) + millis(durations.get(1));
    assertNotNull(TestApp.labeled(messages.get(Messages.TOTAL_SIZE) + " : " + TimeFormat.formatMillis(total)));

    // delete asks: cancel keeps the row, OK removes it
    TestApp.press(messages.get(Messages.DELETE));
    TestApp.waitFor(() -> TestApp.labeled(messages.get(Messages.CONFIRM_DELETE)), 10);
    TestApp.press(ButtonType.CANCEL.getText());
    // The dialog must be gone before the rows are counted, or the count could run ahead of the
    // cancel.
    TestApp.waitFor(() -> TestApp.labeled(messages.get(Messages.CONFIRM_DELETE)) == null ? true : null, 10);
    assertEquals(2, names(table).size());
    // Row 1 (part4) is still selected from the select(1) above, so only part3 remains.
    TestApp.press(messages.get(Messages.DELETE));
    TestApp.waitFor(() -> TestApp.labeled(messages.get(Messages.CONFIRM_DELETE)), 10);
    TestApp.press(ButtonType.OK.getText());
    TestApp.waitFor(() -> names(table).equals(List.of(part3.getName())) ? true : null, 10);

    // clear asks too
    TestApp.press(messages.get(Messages.CLEAR));
    TestApp.waitFor(() -> TestApp.labeled(messages.get(Messages.CONFIRM_CLEAR)), 10);
    TestApp.press(ButtonType.OK.getText());
    TestApp.waitFor(() -> names(table).isEmpty() ? true : null, 10);
    TestApp.close(window);
  }

  /**
   * The PLAY button saves one movie joined from the list under the common prefix of the names
   * in the chosen folder, through the trial gate; the joined movie lasts as long as the parts.
   * Three parts are joined, and ffprobe reads no duration from a movie without its codec setup.
   */
  @Test @Order(4)
  public void exportsJoinedMovie() throws Exception {
    Stage window = TestApp.open(messages.get(Messages.MP4_JOIN));
    TableView<?> table = table(window);
    TestApp.drop(table, part3, part4, part5);
    TestApp.waitFor(() -> names(table).size() == 3 ? true : null, 10);
    File out = new File(TestApp.home, "out");
    out.mkdirs();

    // a longer file stands where the joined one goes: it must be replaced whole
    File joined = new File(out, "clip.mp4");
    // One million zero bytes, more than the joined movie takes; the length dropping below that
    // shows the file was rewritten, not written over in place.
    Files.write(joined.toPath(), new byte[1000000]);

    // the chooser offers the common prefix of the names; the movie goes to the folder chosen
    TestApp.press(messages.get(Messages.PLAY));
    // Index 1 is the name the chooser offers, index 0 the folder it starts in.
    assertEquals("clip.mp4", FileChoosers.answerSaveChooser(messages.get(Messages.SAVE_MOVIE_TITLE), joined)[1]);
    // The JOINING_MOVIES label going away is also awaited, so that ffprobe does not read a file
    // still being written.
    TestApp.waitFor(() -> joined.length() < 1000000 && TestApp.labeled(messages.get(Messages.JOINING_MOVIES)) == null ? true : null, 20);
    double sum = duration(part3) + duration(part4) + duration(part5);
    // A tolerance of 0.1 second is allowed between the sum of the parts and the joined movie.
    assertEquals(sum, duration(joined), 0.1);

    // the next time the chooser starts in that folder, and the trial gate refuses a second save
    File second = new File(out, "second.mp4");
    TestApp.press(messages.get(Messages.PLAY));
    assertEquals(out.getPath(), FileChoosers.answerSaveChooser(messages.get(Messages.SAVE_MOVIE_TITLE), second)[0]);
    // Only the first ten characters of the message are compared, so the seconds filled in take no
    // part unless they fall within them.
    TestApp.waitFor(() -> TestApp.find(n -> text(n).startsWith(messages.get(Messages.TRIAL_WAIT, "60").substring(0, 10))), 10);
    TestApp.press(ButtonType.OK.getText());
    // A refused save writes nothing.
    assertFalse(second.exists());
    TestApp.close(window);
  }

  /** The duration ffprobe reads from the movie, in seconds */
  static double duration(File movie) throws Exception {
    // With csv=p=0, ffprobe prints the bare number of seconds.
    Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
        movie.getPath()).start();
    // The output is read before waitFor, so a full pipe cannot stall the process.
    String text = new String(p.getInputStream().readAllBytes()).trim();
    assertEquals(0, p.waitFor());
    // A movie with no readable duration fails here with a NumberFormatException.
    return Double.parseDouble(text);
  }

  static Pane split(Stage window) throws Exception {
    // The SplitPane of com.cm55.fx.split, not the JavaFX control.
    return (Pane)TestApp.onFx(() -> TestApp.lookup(window.getScene().getRoot(), n -> n instanceof com.cm55.fx.split.SplitPane));
  }

  /** Drags the split's divider sideways with the real mouse */
  static void dragDivider(Pane split, double dx) throws Exception {
    Node divider = TestApp.onFx(() -> TestApp.lookup(split, n -> n instanceof com.cm55.fx.split.Divider));
    // The middle of the divider, in screen coordinates, as the robot needs.
    Point2D at = TestApp.onFx(() -> divider.localToScreen(divider.getBoundsInLocal().getWidth() / 2, divider.getBoundsInLocal().getHeight() / 2));
    double before = TestApp.onFx(() -> divider.getLayoutX());
    // the divider takes the drag once the pointer has come onto it
    TestApp.robot(r -> r.mouseMove(at.getX() - 30, at.getY()));
    TestApp.robot(r -> r.mouseMove(at.getX(), at.getY()));
    // The resize cursor shows the divider has seen the pointer; pressing earlier starts no drag.
    TestApp.waitFor(() -> divider.getCursor() == Cursor.H_RESIZE ? true : null, 5);
    TestApp.robot(r -> r.mousePress(MouseButton.PRIMARY));
    // The move is made in two halves, so that a drag event comes between the press and the end.
    TestApp.robot(r -> r.mouseMove(at.getX() + dx / 2, at.getY()));
    TestApp.robot(r -> r.mouseMove(at.getX() + dx, at.getY()));
    // released, as a user would, once the divider has followed the pointer
    TestApp.waitFor(() -> Math.abs(divider.getLayoutX() - before - dx) < 2 ? true : null, 10);
    TestApp.robot(r -> r.mouseRelease(MouseButton.PRIMARY));
  }

  static TableView<?> table(Stage window) throws Exception {
    return (TableView<?>)TestApp.onFx(() -> TestApp.lookup(window.getScene().getRoot(), n -> n instanceof TableView));
  }

  static List<String> names(TableView<?> table) throws Exception {
    return column(table, 0);
  }

  static List<String> column(TableView<?> table, int index) throws Exception {
    // Each cell is read by toString, so a null cell fails the test.
    return TestApp.onFx(() -> table.getItems().stream().map(row -> ((TableColumn<Object, ?>)table.getColumns().get(index))
        .getCellData(row).toString()).collect(Collectors.toList()));
  }

  /** The milliseconds of h:mm:ss.mmm */
  static long millis(String time) {
    // For example "0:00:03.040" splits into 0, 00, 03 and 040, which gives 3 * 1000 + 40 = 3040.
    String[] parts = time.split("[:.]");
    return ((Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60 + Long.parseLong(parts[2])) * 1000
        + Long.parseLong(parts[3]);
  }

  static int selected(TableView<?> table) throws Exception {
    return TestApp.onFx(() -> table.getSelectionModel().getSelectedIndex());
  }

  static String text(Node node) {
    // A node with no text counts as "", so callers can call contains and startsWith without a null
    // check.
    return node instanceof Labeled && ((Labeled)node).getText() != null ? ((Labeled)node).getText() : "";
  }

  /** The length the player shows for the loaded movie, the time label under the position */
  static String playerLength() throws Exception {
    // Table cells use the same format, so they are left out; the position and the length share a
    // parent, and the length is its second child.
    Labeled label = (Labeled)TestApp.find(n -> !(n instanceof IndexedCell) && text(n).matches("\\d+:\\d\\d:\\d\\d\\.\\d{3}")
        && n.getParent().getChildrenUnmodifiable().indexOf(n) == 1);
    return label == null ? "" : label.getText();
  }
}
