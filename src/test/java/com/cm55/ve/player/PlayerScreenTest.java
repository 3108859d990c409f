package com.cm55.ve.player;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.cm55.ve.TestApp;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.timeline2.WaveformView;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.shape.Line;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The player window on a movie made by ffmpeg, played by VLC. The tests run in order on one
 * window; the program finds ffmpeg through -plugins, a folder with a link to the ffmpeg on the PATH.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class PlayerScreenTest {

  static Messages messages = new Messages();
  static File movie;
  static Path ffmpegLink;
  static Stage window;

  @BeforeAll
  static void openPlayer() throws Exception {
    File dir = Files.createTempDirectory("player").toFile();
    movie = new File(dir, "in.mp4");
    // 30 seconds of video and sound; the checks below on 0:00:30.000, the seek range and the
    // waveform rely on that length.
    Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error",
        "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=30",
        "-f", "lavfi", "-i", "sine=frequency=440:duration=30", "-c:v", "libx264", "-pix_fmt", "yuv420p",
        "-g", "25", "-bf", "0", "-c:a", "aac", "-shortest", movie.getPath()).inheritIO().start();
    assertEquals(0, ffmpeg.waitFor());
    File plugins = new File(dir, "plugins");
    plugins.mkdir();
    ffmpegLink = plugins.toPath().resolve("ffmpeg");
    // This is a link and not a copy, so that the waveform test can delete it and put it back.
    Files.createSymbolicLink(ffmpegLink, onPath("ffmpeg"));
    TestApp.start("-plugins", plugins.getPath());
    window = TestApp.open(messages.get(Messages.PLAYER));
  }

  /** A drop on the video opens the movie: frames are drawn, the time runs and play/pause stops it. */
  @Test @Order(1)
  public void openAndPlay() throws Exception {
    Node video = TestApp.onFx(() -> lookup(n -> n instanceof ImageView).getParent());
    TestApp.drop(video, movie);
    TestApp.waitFor(() -> "in.mp4".equals(window.getTitle()) ? true : null, 10);
    // The second time label is the length.
    TestApp.waitFor(() -> "0:00:30.000".equals(timeLabels().get(1)) ? true : null, 10);
    TestApp.waitFor(() -> time() > 500 ? true : null, 10);
    WritableImage frame = (WritableImage)((ImageView)TestApp.onFx(() -> lookup(n -> n instanceof ImageView))).getImage();
    // A pixel of 0 is the empty image; any other value at the middle means a frame was drawn.
    TestApp.waitFor(() -> TestApp.onFx(() -> frame.getPixelReader().getArgb(
        (int)frame.getWidth() / 2, (int)frame.getHeight() / 2)) != 0 ? true : null, 10);
    pause();
    long paused = time();
    // Paused time must not move in half a second.
    Thread.sleep(500);
    assertEquals(paused, time());
    TestApp.press(messages.get(Messages.PLAY_PAUSE));
    TestApp.waitFor(() -> time() > paused + 300 ? true : null, 10);
  }

  /** The speed buttons change the rate; the speed list is edited and an invalid one refused. */
  @Test @Order(2)
  public void speed() throws Exception {
    seekSeconds(2);
    // Play is pressed only when paused, since the button toggles.
    if (!running()) TestApp.press(messages.get(Messages.PLAY_PAUSE));
    // Half a second is given for the new rate to take effect before measuring.
    select("200");
    Thread.sleep(500);
    long start = time(), wall = System.currentTimeMillis();
    Thread.sleep(1500);
    // At 200 the time must run more than 1.5 times as fast as the wall clock, which leaves slack
    // below the exact 2.
    assertTrue(time() - start > 1.5 * (System.currentTimeMillis() - wall), "twice as fast");
    select("100");
    pause();

    pressSetIn(messages.get(Messages.SPEED_TITLE));
    enterLine("10,100,300");
    // The list "10,100,300" is refused, and the earlier list is shown back unchanged.
    TestApp.waitFor(() -> TestApp.labeled(messages.get(Messages.INVALID_INPUT)), 10);
    TestApp.press(ButtonType.OK.getText());
    TestApp.waitFor(() -> "25,50,75,100,150,200".equals(lineText()) ? true : null, 10);
    enterLine("50,100,180");
    TestApp.waitFor(() -> TestApp.labeled("180"), 10);
    // The buttons follow the new list: 180 appears and 200 is gone.
    assertNull(TestApp.labeled("200"));
  }

  /** The seek slider, the precise slider with its range buttons and their editor */
  @Test @Order(3)
  public void seek() throws Exception {
    pause();
    seekSeconds(10);
    TestApp.waitFor(() -> time() == 10000 ? true : null, 5);
    // The precise slider is the only one with a negative minimum: -4 moves 4 seconds back from
    // 10000 to 6000, and then it springs back to 0.
    Slider precise = slider(s -> s.getMin() < 0);
    TestApp.onFx(() -> { precise.setValue(-4); return null; });
    TestApp.waitFor(() -> time() == 6000 ? true : null, 5);
    TestApp.waitFor(() -> precise.getValue() == 0 ? true : null, 5);

    select("1m");
    // With the 1m range the slider's maximum is 30, half the range; 20s below gives 10.
    TestApp.waitFor(() -> precise.getMax() == 30 ? true : null, 5);
    pressSetIn(messages.get(Messages.PLAYBACK_POSITION));
    enterLine("30");
    TestApp.waitFor(() -> TestApp.labeled(messages.get(Messages.INVALID_INPUT)), 10);
    TestApp.press(ButtonType.OK.getText());
    TestApp.waitFor(() -> "30s,1m,2m,3m,5m".equals(lineText()) ? true : null, 10);
    enterLine(",");
    TestApp.waitFor(() -> TestApp.labeled(messages.get(Messages.INVALID_INPUT)), 10);
    TestApp.press(ButtonType.OK.getText());
    TestApp.waitFor(() -> "30s,1m,2m,3m,5m".equals(lineText()) ? true : null, 10);
    enterLine("20s");
    TestApp.waitFor(() -> precise.getMax() == 10 ? true : null, 10);
  }

  /** A click on the video opens the large video; a drag there seeks; ESC or a click closes it */
  @Test @Order(4)
  public void videoDialog() throws Exception {
    pause();
    seekSeconds(5);
    TestApp.waitFor(() -> time() == 5000 ? true : null, 5);
    Node video = TestApp.onFx(() -> lookup(n -> n instanceof ImageView).getParent());
    click(video);
    Node dialog = TestApp.waitFor(() -> TestApp.onFx(() -> {
      for (Window w: Window.getWindows()) {
        if (w != window && w.isShowing() && TestApp.lookup(w.getScene().getRoot(), n -> n instanceof ImageView) != null) {
          return w.getScene().getRoot();
        }
      }
      return null;
    }), 10);
    // On the large video, a drag 50 pixels to the left moves forward 1000 ms, from 5000 to 6000.
    mouse(dialog, MouseEvent.MOUSE_PRESSED, 300);
    mouse(dialog, MouseEvent.MOUSE_DRAGGED, 250);
    mouse(dialog, MouseEvent.MOUSE_RELEASED, 250);
    TestApp.waitFor(() -> time() == 6000 ? true : null, 5);
    assertTrue(dialog.getScene().getWindow().isShowing());
    TestApp.onFx(() -> {
      Event.fireEvent(dialog, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, false, false, false, false));
      return null;
    });
    TestApp.waitFor(() -> !dialog.getScene().getWindow().isShowing() ? true : null, 5);
    click(video);
    TestApp.waitFor(() -> dialog.getScene().getWindow().isShowing() ? true : null, 5);
    click(dialog);
    TestApp.waitFor(() -> !dialog.getScene().getWindow().isShowing() ? true : null, 5);
    // Closing by a click does not seek.
    assertEquals(6000, time());
  }

  /** A drag on the timeline seeks: 20 ms a pixel, to the left is forward */
  @Test @Order(5)
  public void timelineDrag() throws Exception {
    pause();
    seekSeconds(5);
    TestApp.waitFor(() -> time() == 5000 ? true : null, 5);
    Node timeline = TestApp.onFx(() -> lookup(n -> n instanceof WaveformView).getParent().getParent());
    // 100 pixels to the left at 20 ms a pixel: 5000 + 2000 = 7000.
    mouse(timeline, MouseEvent.MOUSE_PRESSED, 300);
    mouse(timeline, MouseEvent.MOUSE_DRAGGED, 200);
    mouse(timeline, MouseEvent.MOUSE_RELEASED, 200);
    TestApp.waitFor(() -> time() == 7000 ? true : null, 5);
  }

  /** Without ffmpeg the generate button shows an error; with it the waveform is drawn, flat past the sound */
  @Test @Order(6)
  public void waveform() throws Exception {
    // The target is kept so the link can be put back below.
    Path target = Files.readSymbolicLink(ffmpegLink);
    Files.delete(ffmpegLink);
    TestApp.press(messages.get(Messages.MSG_GENERATE));
    // The error names the path of the ffmpeg link it looked for.
    TestApp.waitFor(() -> TestApp.find(n -> n instanceof Label && String.valueOf(((Label)n).getText()).contains(ffmpegLink.toString())), 10);
    TestApp.press(ButtonType.OK.getText());
    // After the error the generate button stays, so generating can be tried again.
    TestApp.waitFor(() -> TestApp.labeled(messages.get(Messages.MSG_GENERATE)).isVisible() ? true : null, 10);

    Files.createSymbolicLink(ffmpegLink, target);
    TestApp.press(messages.get(Messages.MSG_GENERATE));
    TestApp.waitFor(() -> waveformLines() > 0 ? true : null, 30);
    assertFalse(TestApp.labeled(messages.get(Messages.MSG_GENERATE)).isVisible());

    // the sound's last frame begins second 30, so the rest of that second is silent
    seekSeconds(29);
    double tallest = TestApp.waitFor(() -> TestApp.onFx(() -> {
      List<Double> heights = new ArrayList<>();
      TestApp.lookup(lookup(n -> n instanceof WaveformView), n -> {
        // Only the lines past x 1500 are counted; the result is taken only once exactly 49 of them
        // are there.
        if (n instanceof Line && ((Line)n).getStartX() > 1500) heights.add(((Line)n).getEndY() - ((Line)n).getStartY());
        return false;
      });
      return heights.size() == 49 ? heights.stream().max(Double::compare).get() : null;
    }), 5);
    assertEquals(0, tallest);
  }

  /**
   * Closing keeps the movie, its time and the volume; the next open asks, resumes at that time and
   * reads the waveform from the cache.
   */
  @Test @Order(7)
  public void resume() throws Exception {
    pause();
    seekSeconds(20);
    Slider volume = slider(s -> s.getMax() == 100);
    TestApp.onFx(() -> { volume.setValue(70); return null; });
    TestApp.close(window);

    window = TestApp.open(messages.get(Messages.PLAYER));
    TestApp.waitFor(() -> TestApp.labeled(messages.get(Messages.CONFIRM_RESTORE_MOVIE)), 10);
    TestApp.press(ButtonType.YES.getText());
    // Playback may run on after the resume, so the time is checked within 20 to 25 seconds, not as
    // exactly 20.
    TestApp.waitFor(() -> time() >= 20000 ? true : null, 10);
    assertTrue(time() < 25000, "resumed at " + time());
    assertEquals(70, slider(s -> s.getMax() == 100).getValue());
    // The generate button was not pressed, so these lines come from the cache.
    TestApp.waitFor(() -> waveformLines() > 0 ? true : null, 10);
    assertFalse(TestApp.labeled(messages.get(Messages.MSG_GENERATE)).isVisible());
  }

  static Path onPath(String name) {
    for (String dir: System.getenv("PATH").split(File.pathSeparator)) {
      Path path = Path.of(dir, name);
      if (Files.isExecutable(path)) return path;
    }
    // Setup stops here when ffmpeg is not installed.
    throw new AssertionError(name + " not on the PATH");
  }

  static Node lookup(Predicate<Node> test) {
    return TestApp.lookup(window.getScene().getRoot(), test);
  }

  /** The texts of the time label: the position, then the length */
  static List<String> timeLabels() throws Exception {
    return TestApp.onFx(() -> {
      List<String> texts = new ArrayList<>();
      TestApp.lookup(window.getScene().getRoot(), n -> {
        // Dashes are allowed because the time label can show dashes in place of digits; time()
        // reads that as 0.
        if (n instanceof Label && ((Label)n).getText().matches("[-\\d]+:[-\\d]{2}:[-\\d]{2}\\.[-\\d]{3}")) {
          texts.add(((Label)n).getText());
        }
        return false;
      });
      return texts;
    });
  }

  /** The playback time shown in the time label, in milliseconds */
  static long time() throws Exception {
    String text = timeLabels().get(0);
    if (text.startsWith("-")) return 0;
    String[] parts = text.split("[:.]");
    return ((Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60 + Long.parseLong(parts[2])) * 1000
        + Long.parseLong(parts[3]);
  }

  static boolean running() throws Exception {
    long before = time();
    // Stopped means no change in 300 ms.
    Thread.sleep(300);
    return time() != before;
  }

  /** Pauses with the play/pause button unless paused already */
  static void pause() throws Exception {
    if (!running()) return;
    TestApp.press(messages.get(Messages.PLAY_PAUSE));
    // The supplier is inverted: it is done once the time stops.
    TestApp.waitFor(() -> running() ? null : true, 10);
  }

  static Slider slider(Predicate<Slider> test) throws Exception {
    return (Slider)TestApp.onFx(() -> lookup(n -> n instanceof Slider && test.test((Slider)n)));
  }

  /** Moves the seek slider as a user does */
  static void seekSeconds(double seconds) throws Exception {
    // The seek slider is the one ranging over the movie's 30 seconds.
    Slider seek = slider(s -> s.getMin() == 0 && s.getMax() == 30);
    TestApp.onFx(() -> { seek.setValue(seconds); return null; });
  }

  static void select(String caption) throws Exception {
    RadioButton button = (RadioButton)TestApp.labeled(caption);
    // Fired later, so that a dialog it opens does not hold up the test thread.
    Platform.runLater(button::fire);
  }

  /** Presses the set button in the box of the title */
  static void pressSetIn(String title) throws Exception {
    Node box = TestApp.labeled(title).getParent();
    Button button = (Button)TestApp.onFx(() -> TestApp.lookup(box,
        n -> n instanceof Button && messages.get(Messages.SET_BUTTON).equals(((Button)n).getText())));
    Platform.runLater(button::fire);
  }

  static String lineText() throws Exception {
    TextField field = (TextField)TestApp.find(n -> n instanceof TextField);
    // null when no line dialog is open.
    return field == null ? null : field.getText();
  }

  /** Types the text into the line dialog and presses its OK */
  static void enterLine(String text) throws Exception {
    TextField field = (TextField)TestApp.waitFor(() -> TestApp.find(n -> n instanceof TextField), 10);
    TestApp.onFx(() -> { field.setText(text); return null; });
    TestApp.press(ButtonType.OK.getText());
  }

  static int waveformLines() throws Exception {
    return TestApp.onFx(() -> {
      int[] count = { 0 };
      TestApp.lookup(lookup(n -> n instanceof WaveformView), n -> {
        if (n instanceof Line) count[0]++;
        return false;
      });
      return count[0];
    });
  }

  /** A press and a release without a move; the release runs later, as it may open a modal dialog */
  static void click(Node node) throws Exception {
    mouse(node, MouseEvent.MOUSE_PRESSED, 100);
    Platform.runLater(() -> fire(node, MouseEvent.MOUSE_RELEASED, 100));
  }

  static void mouse(Node node, EventType<MouseEvent> type, double x) throws Exception {
    TestApp.onFx(() -> { fire(node, type, x); return null; });
  }

  /** A mouse event with the primary button at x, half the height of the node */
  static void fire(Node node, EventType<MouseEvent> type, double x) {
    Point2D p = node.localToScene(x, node.getLayoutBounds().getHeight() / 2);
    Point2D s = node.localToScreen(x, node.getLayoutBounds().getHeight() / 2);
    // The primary button reads as held for every event but the release; the event is marked
    // synthesized.
    Event.fireEvent(node, new MouseEvent(type, p.getX(), p.getY(), s.getX(), s.getY(), MouseButton.PRIMARY, 1,
        false, false, false, false, type != MouseEvent.MOUSE_RELEASED, false, false, true, false, false, null));
  }
}
