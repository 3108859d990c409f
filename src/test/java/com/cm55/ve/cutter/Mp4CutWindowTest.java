package com.cm55.ve.cutter;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.cm55.ve.TestApp;
import com.cm55.ve.cut.model.CutPoint;
import com.cm55.ve.cut.view2.CutLayout;
import com.cm55.ve.cut.view2.CutLineNode;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.media.MediaController;

import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

/**
 * The MP4 cut window on a movie made by ffmpeg with a keyframe every second: opening by drop, cut
 * points on keyframes, the cut-point CSV, and restoring the work when the window is opened again.
 * Writing the pieces is in {@link Mp4CutWriteTest}, since the trial allows one save per test JVM.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class Mp4CutWindowTest {

  static Messages messages = new Messages();
  static File dir;
  static File movie;

  @BeforeAll
  static void setUp() throws Exception {
    TestApp.start();
    dir = Files.createTempDirectory("cut").toFile();
    // The movie is 10 s long with a keyframe every second, so keyframes lie at 0, 1000, …, 9000
    // ms.
    movie = makeMovie(dir, "in.mp4", 10);
  }

  /** Opening: files without a video track are refused with a message; a dirty drop asks first */
  @Test @Order(1)
  public void opensMovieByDrop() throws Exception {
    // Every frame of this movie is a keyframe; the window answers it with the same no-video-track
    // alert as the sound-only file.
    File intra = new File(dir, "intra.mp4");
    ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=2", "-c:v", "libx264",
        "-pix_fmt", "yuv420p", "-g", "1", intra.getPath());
    File mp3 = new File(dir, "sound.mp3");
    ffmpeg("-f", "lavfi", "-i", "sine=duration=2", mp3.getPath());

    Stage window = TestApp.open(messages.get(Messages.MP4_CUT));
    Node screen = screen(window);
    for (File file: new File[] { intra, mp3 }) {
      // Each drop's alert must be answered before the next drop, since the drop waits on it.
      dropLater(screen, file);
      answerAlert(messages.get(Messages.NO_VIDEO_TRACK), ButtonType.OK);
    }
    // Neither file was opened, so the table stays empty.
    assertEquals(0, TestApp.onFx(() -> rows(window).size()));

    openMovie(window, movie);
    // With no other point, the first row spans the whole 10 s movie.
    assertEquals("0:00:10.000", TestApp.onFx(() -> rows(window).get(0).timeDisplay.getValue()));
    // one line per keyframe on the zoomed timeline
    assertTrue(TestApp.onFx(() -> TestApp.lookup(window.getScene().getRoot(),
        n -> n instanceof CutLineNode && ((CutLineNode)n).getStartTime().millis == 1000)) != null);

    // with a cut point set, another drop asks first; cancel keeps the points
    pressBand(window, 3000);
    // Dropping even the same movie asks, because a cut point is set.
    dropLater(screen, movie);
    answerAlert(messages.get(Messages.CONFIRM_DISCARD), ButtonType.CANCEL);
    assertEquals(List.of(0L, 3000L), times(window));
    // The cut point makes the window ask on close, so it is closed through that question.
    closeDiscarding(window);
  }

  /** Cut points: the label band toggles the nearest keyframe; the table and name field edit them */
  @Test @Order(2)
  public void setsCutPointsOnKeyframes() throws Exception {
    Stage window = TestApp.open(messages.get(Messages.MP4_CUT));
    openMovie(window, movie);
    // 2900 ms snaps to the keyframe at 3000 ms and 7200 ms to 7000 ms.
    pressBand(window, 2900);
    pressBand(window, 7200);
    // 100 ms snaps to the keyframe at 0, the first row's point, so nothing changes.
    pressBand(window, 100); // the first keyframe is never toggled
    assertEquals(List.of(0L, 3000L, 7000L), times(window));
    // 3100 ms snaps to 3000 ms again, which removes that point.
    pressBand(window, 3100);
    assertEquals(List.of(0L, 7000L), times(window));
    pressBand(window, 3000);
    // Row 2 runs from 3000 to 7000 ms, so its time shows 4 s.
    assertEquals("2,0:00:04.000", TestApp.onFx(() -> {
      CutPoint cp = rows(window).get(1);
      return cp.number.get() + "," + cp.timeDisplay.getValue();
    }));

    // the first row cannot be deleted; the last can
    pressLater(deleteButton(window, 0));
    // Deleting the first row shows an alert, so its button is fired later and the alert answered
    // here.
    answerAlert(messages.get(Messages.CANNOT_DELETE_FIRST), ButtonType.OK);
    // Deleting the last row asks nothing, so its button is fired straight on the FX thread.
    Button delete = TestApp.waitFor(() -> TestApp.onFx(() -> deleteButton(window, 2)), 10);
    TestApp.onFx(() -> { delete.fire(); return null; });
    assertEquals(List.of(0L, 3000L), times(window));

    // selecting a row seeks there, and the name field names that point
    TestApp.onFx(() -> { table(window).getSelectionModel().select(1); return null; });
    TextField name = nameField(window);
    // The text is set again until the label takes it, since the selection reaches the name field
    // later.
    TestApp.waitFor(() -> TestApp.onFx(() -> {
      name.setText("second");
      return "second".equals(rows(window).get(1).label.get()) ? true : null;
    }), 10);
    // The check box is looked for while still checked, so a click unchecks row 1's.
    CheckBox enabled = (CheckBox)TestApp.waitFor(() -> TestApp.onFx(() -> TestApp.lookup(table(window),
        n -> n instanceof CheckBox && ((CheckBox)n).isSelected() && isRow(n, 1))), 10);
    TestApp.onFx(() -> { enabled.fire(); return null; });
    assertFalse(TestApp.onFx(() -> rows(window).get(1).enabled.get()));

    // reset asks, then clears all but the first point
    TestApp.press(messages.get(Messages.CLEAR_BUTTON));
    answerAlert(messages.get(Messages.CONFIRM_CLEAR), ButtonType.OK);
    TestApp.waitFor(() -> times(window).size() == 1 ? true : null, 10);
    TestApp.close(window);
  }

  /** A dropped CSV snaps to keyframes; Ctrl+S in the name field writes it back */
  @Test @Order(3)
  public void loadsAndSavesCutPointCsv() throws Exception {
    File csv = new File(dir, "in.csv");
    // Columns are number, time in ms, enabled, label; 2900 snaps to 3000 and 6100 to 6000.
    Files.writeString(csv.toPath(), "1,0,true,\n2,2900,false,b\n3,6100,true,c\n");
    Stage window = TestApp.open(messages.get(Messages.MP4_CUT));
    openMovie(window, movie);
    TestApp.drop(cutPointsPane(window), csv);
    assertEquals(List.of(0L, 3000L, 6000L), times(window));
    assertEquals("false,b", TestApp.onFx(() -> rows(window).get(1).enabled.get() + "," + rows(window).get(1).label.get()));

    TestApp.onFx(() -> { rows(window).get(2).label.set("last"); return null; });
    TextField name = nameField(window);
    TestApp.onFx(() -> {
      // Ctrl+S: the fourth flag is the control key.
      Event.fireEvent(name, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.S, false, true, false, false));
      return null;
    });
    // Written back with every field quoted, the snapped times and the changed label.
    assertEquals("\"1\",\"0\",\"true\",\"\"\n\"2\",\"3000\",\"false\",\"b\"\n\"3\",\"6000\",\"true\",\"last\"\n",
        Files.readString(csv.toPath(), StandardCharsets.UTF_8));
    // closed between the second and the third point, where the next open resumes
    TestApp.onFx(() -> { player(window).seek(4000); return null; });
    TestApp.close(window);
  }

  /** Reopening the window offers to restore the movie, its time and the cut points of its CSV */
  @Test @Order(4)
  public void restoresOnReopen() throws Exception {
    Stage window = TestApp.open(messages.get(Messages.MP4_CUT));
    answerAlert(messages.get(Messages.CONFIRM_RECOVER), ButtonType.OK);
    TestApp.waitFor(() -> times(window).size() == 3 ? true : null, 20);
    assertEquals("last", TestApp.onFx(() -> rows(window).get(2).label.get()));
    // the movie plays on from there, since a row that follows playback does not seek; a row
    // selected by hand does
    TestApp.waitFor(() -> TestApp.onFx(() -> player(window).getTime() > 5000 ? true : null), 10);
    TestApp.onFx(() -> { table(window).getSelectionModel().select(0); return null; });
    assertTrue(TestApp.onFx(() -> player(window).getTime() < 1000));
    TestApp.close(window);
  }

  // ---------------------------------------------------------------------------------------------

  /** Makes a movie with a keyframe every second and no B-frames */
  static File makeMovie(File dir, String name, int seconds) throws Exception {
    File file = new File(dir, name);
    // -g 25 at 25 frames a second puts a keyframe every second; -bf 0 leaves out B-frames.
    ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=" + seconds,
        "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=" + seconds,
        "-c:v", "libx264", "-pix_fmt", "yuv420p", "-g", "25", "-bf", "0", "-c:a", "aac", "-b:a", "64k",
        "-shortest", file.getPath());
    return file;
  }

  static void ffmpeg(String... args) throws Exception {
    // -y overwrites an existing output file without asking.
    List<String> command = new java.util.ArrayList<>(List.of("ffmpeg", "-hide_banner", "-loglevel", "error", "-y"));
    command.addAll(List.of(args));
    // inheritIO shows ffmpeg's errors in the test output; any other exit code fails the test.
    assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
  }

  /** Drops the movie on the screen and waits until its keyframes are laid out */
  static void openMovie(Stage window, File movie) throws Exception {
    TestApp.drop(screen(window), movie);
    // A single row and a drawn keyframe line mean the movie is loaded and laid out.
    TestApp.waitFor(() -> TestApp.onFx(() -> rows(window).size() == 1 && TestApp.lookup(window.getScene().getRoot(),
        n -> n instanceof CutLineNode) != null ? true : null), 20);
  }

  static MediaController player(Stage window) throws Exception {
    return TestApp.window(window).getEnvironment().mediaControl;
  }

  static Node screen(Stage window) throws Exception {
    // The screen is the drop target that is not a BorderPane; the cut-point pane is the one that
    // is.
    return TestApp.onFx(() -> TestApp.lookup(window.getScene().getRoot(),
        n -> n.getOnDragDropped() != null && !(n instanceof BorderPane)));
  }

  static Node cutPointsPane(Stage window) throws Exception {
    return TestApp.onFx(() -> TestApp.lookup(window.getScene().getRoot(),
        n -> n.getOnDragDropped() != null && n instanceof BorderPane));
  }

  @SuppressWarnings("unchecked")
  static TableView<CutPoint> table(Stage window) {
    return (TableView<CutPoint>)TestApp.lookup(window.getScene().getRoot(), n -> n instanceof TableView);
  }

  static List<CutPoint> rows(Stage window) {
    return table(window).getItems();
  }

  static List<Long> times(Stage window) throws Exception {
    return TestApp.onFx(() -> rows(window).stream().map(cp -> cp.getNodeTime().millis).collect(Collectors.toList()));
  }

  static TextField nameField(Stage window) throws Exception {
    // The name field is the only TextField outside the table.
    return (TextField)TestApp.onFx(() -> TestApp.lookup(window.getScene().getRoot(), n -> n instanceof TextField
        && !isInside(n, table(window))));
  }

  static boolean isInside(Node node, Node parent) {
    for (Node n = node; n != null; n = n.getParent()) if (n == parent) return true;
    return false;
  }

  static boolean isRow(Node node, int index) {
    for (Node n = node; n != null; n = n.getParent()) {
      // The nearest TableRow above the node decides; a node in no row matches no index.
      if (n instanceof javafx.scene.control.TableRow) return ((javafx.scene.control.TableRow<?>)n).getIndex() == index;
    }
    return false;
  }

  static Button deleteButton(Stage window, int index) {
    return (Button)TestApp.lookup(table(window), n -> n instanceof Button
        && messages.get(Messages.DELETE).equals(((Button)n).getText()) && isRow(n, index));
  }

  /** Presses the zoomed timeline's label band where the time lies */
  static void pressBand(Stage window, long millis) throws Exception {
    TestApp.onFx(() -> {
      Pane pane = (Pane)TestApp.lookup(window.getScene().getRoot(), n -> n instanceof Pane
          && ((Pane)n).getChildren().stream().anyMatch(c -> c instanceof CutLayout));
      // the timeline lies at 20 ms a pixel
      Node layout = pane.getChildren().stream().filter(c -> c instanceof CutLayout).findFirst().get();
      // At 20 ms a pixel, 3000 ms lies 150 px right of the layout's left edge.
      double x = layout.getLayoutX() + millis / 20.0;
      // 10 px above the pane's bottom edge is within the label band.
      double y = pane.getHeight() - 10;
      Point2D scene = pane.localToScene(x, y);
      // A press and a release at the same point, fired on the FX thread, act as a click.
      for (var type: List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED)) {
        Event.fireEvent(pane, new MouseEvent(type, scene.getX(), scene.getY(), 0, 0, MouseButton.PRIMARY, 1,
            false, false, false, false, true, false, false, false, false, false, null));
      }
      return null;
    });
  }

  /** Fires the button later, as a click would, so that an alert it shows does not block */
  static void pressLater(Button button) {
    javafx.application.Platform.runLater(button::fire);
  }

  /** Drops from another thread, so that an alert the drop shows does not block the test */
  static void dropLater(Node node, File file) {
    new Thread(() -> {
      try {
        TestApp.drop(node, file);
      } catch (Exception ex) {
        // the alert is checked by the caller
      }
    }).start();
  }

  /** Waits for an alert with the message and presses its button */
  static void answerAlert(String message, ButtonType button) throws Exception {
    DialogPane pane = (DialogPane)TestApp.waitFor(() -> TestApp.find(n -> n instanceof DialogPane
        && message.equals(((DialogPane)n).getContentText())), 20);
    TestApp.onFx(() -> { ((Button)pane.lookupButton(button)).fire(); return null; });
    // Waits until the alert's window is gone, so a later lookup does not find this one again.
    TestApp.waitFor(() -> TestApp.onFx(() -> pane.getScene() == null || !pane.getScene().getWindow().isShowing()) ? true : null, 10);
  }

  /** Closes the window, answering OK when it asks to discard the cut points */
  static void closeDiscarding(Stage window) throws Exception {
    // Closing asks a question and waits on it, so it runs on another thread while the answer is
    // given here.
    Thread closer = new Thread(() -> {
      try {
        TestApp.close(window);
      } catch (Exception ex) {
        throw new RuntimeException(ex);
      }
    });
    closer.start();
    answerAlert(messages.get(Messages.CONFIRM_DISCARD), ButtonType.OK);
    // Waits at most 15 s; the assertion below catches a window that did not close.
    closer.join(15000);
    assertFalse(TestApp.onFx(window::isShowing));
  }
}
