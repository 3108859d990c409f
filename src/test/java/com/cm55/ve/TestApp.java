package com.cm55.ve;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.cm55.ve.playback.BaseWindow;
import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.TKClipboard;
import com.sun.javafx.tk.Toolkit;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.TransferMode;
import javafx.scene.robot.Robot;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * Starts the program once per test JVM the way AppMain does, in a fresh temporary user.home,
 * goes through the advert for unlicensed use as a user would, and gives tests the windows it opens.
 */
public class TestApp {

  /**
   * This is set once per JVM, and later calls to start return it.
   */
  private static Stage mainStage;

  /** The home folder the program was started with */
  public static File home;

  public static synchronized Stage start() throws Exception {
    return start(new String[0]);
  }

  /** Starts the program with the program arguments (e.g. "-plugins", folder) */
  public static synchronized Stage start(String... args) throws Exception {
    // A later call gets the first program back, whatever its own arguments are.
    if (mainStage != null) return mainStage;
    home = Files.createTempDirectory("home").toFile();
    // The property is set before the launch so the program's settings go under the temporary home.
    System.setProperty("user.home", home.getPath());
    // Application.launch does not return until the program ends, hence its own thread.
    new Thread(() -> Application.launch(AppMain.class, args), "launcher").start();

    // The advert shows first; its SKIP button appears after ten seconds.
    Button skip = (Button)waitFor(() -> find(n -> n instanceof Button && n.isVisible()
        && "SKIP".equals(((Button)n).getText())), 30);
    // The button is pressed later on the JavaFX thread, as a click would be.
    Platform.runLater(skip::fire);
    // The main window is the one whose title starts with "SubSupport".
    mainStage = waitFor(() -> showing().stream().filter(w -> w instanceof Stage
        && ((Stage)w).getTitle() != null && ((Stage)w).getTitle().startsWith("SubSupport"))
        .map(w -> (Stage)w).findFirst().orElse(null), 10);
    return mainStage;
  }

  /** Presses the main window's button with the text and returns the window it opens */
  public static Stage open(String buttonText) throws Exception {
    Button button = (Button)onFx(() -> lookup(mainStage.getScene().getRoot(),
        n -> n instanceof Button && buttonText.equals(((Button)n).getText())));
    Platform.runLater(button::fire);
    // This returns the first showing stage other than the main one. With several other windows
    // open, which one comes back depends on the order of the window list.
    return waitFor(() -> showing().stream()
        .filter(w -> w instanceof Stage && w != mainStage && w.getScene().getRoot() != null)
        .map(w -> (Stage)w).findFirst().orElse(null), 20);
  }

  /**
   * Waits for a visible button with the text in any showing window (an alert's OK, say) and
   * presses it; the press runs later on the JavaFX thread, as a click would.
   */
  public static void press(String text) throws Exception {
    Button button = (Button)waitFor(() -> find(n -> n instanceof Button && n.isVisible()
        && text.equals(((Button)n).getText())), 10);
    Platform.runLater(button::fire);
  }

  /** The program's window object behind the stage: the outer instance of its close handler */
  public static BaseWindow window(Stage stage) throws Exception {
    Object handler = stage.getOnCloseRequest();
    // This works only when the close handler is an inner-class instance from a BaseWindow. A
    // lambda handler has no this$0 field, and this line then throws NoSuchFieldException.
    Field outer = handler.getClass().getDeclaredField("this$0");
    outer.setAccessible(true);
    return (BaseWindow)outer.get(handler);
  }

  /** Asks the window to close as its close box does, and waits until the main window is back */
  public static void close(Stage stage) throws Exception {
    // The close request is fired as an event so the window's own close handler runs, as the close
    // box would trigger it.
    Platform.runLater(() -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
    waitFor(() -> !stage.isShowing() && mainStage.isShowing() ? true : null, 10);
  }

  /**
   * Drops the files on the node as a drag from the desktop would: the node's own drag-over and
   * drop handlers receive them.
   */
  public static void drop(Node node, File... files) throws Exception {
    onFx(() -> {
      // a local clipboard that offers the files for copying
      TKClipboard local = Toolkit.getToolkit().createLocalClipboard();
      // Every call except getTransferModes goes to the local clipboard. That one reports COPY, the
      // mode the drag events below carry.
      TKClipboard clipboard = (TKClipboard)Proxy.newProxyInstance(TKClipboard.class.getClassLoader(),
          new Class<?>[] { TKClipboard.class }, (proxy, method, args) ->
          method.getName().equals("getTransferModes") ? EnumSet.of(TransferMode.COPY) : method.invoke(local, args));
      Dragboard board = DragboardHelper.createDragboard(clipboard);
      ClipboardContent content = new ClipboardContent();
      content.putFiles(Arrays.asList(files));
      board.setContent(content);
      // Drag-over comes first, as in a real drag, so a handler that accepts the transfer there has
      // done so before the drop.
      for (EventType<DragEvent> type: List.of(DragEvent.DRAG_OVER, DragEvent.DRAG_DROPPED)) {
        Event.fireEvent(node, new DragEvent(type, board, 1, 1, 1, 1, TransferMode.COPY, null, null, null));
      }
      return null;
    });
  }

  /**
   * Ends the processes (with their children) whose command line holds the text, e.g. the browsers
   * the desktop started for a URL, which would keep the test JVM's output open after it ends.
   * Returns whether there were any. Chromium rewrites its command line, so /proc is read.
   */
  public static boolean endProcesses(String text) {
    List<ProcessHandle> found = ProcessHandle.allProcesses().filter(p -> {
      try {
        // Only Linux has /proc. A process that ended meanwhile, or whose entry cannot be read,
        // counts as no match.
        return Files.readString(Path.of("/proc", "" + p.pid(), "cmdline")).contains(text);
      } catch (Exception ex) {
        return false;
      }
    }).collect(Collectors.toList());
    for (ProcessHandle p: found) {
      // The children are ended first, then the process itself.
      p.descendants().forEach(ProcessHandle::destroy);
      p.destroy();
    }
    return !found.isEmpty();
  }

  /** Runs the action with a robot on the JavaFX thread: the real pointer and keyboard */
  public static void robot(Consumer<Robot> action) throws Exception {
    onFx(() -> {
      // The robot is made and used on the JavaFX thread.
      action.accept(new Robot());
      return null;
    });
  }

  /** Clicks the real mouse on the node at the point of its own coordinates */
  public static void click(Node node, double x, double y) throws Exception {
    // The point is converted on the JavaFX thread before the robot moves there.
    Point2D at = onFx(() -> node.localToScreen(x, y));
    robot(r -> {
      r.mouseMove(at);
      r.mouseClick(MouseButton.PRIMARY);
    });
  }

  public static List<Window> showing() throws Exception {
    return onFx(() -> Window.getWindows().stream().filter(Window::isShowing).collect(Collectors.toList()));
  }

  /** The first node of any showing window that matches */
  public static Node find(Predicate<Node> test) throws Exception {
    return onFx(() -> {
      for (Window w: Window.getWindows()) {
        // A showing window without a scene is skipped.
        if (!w.isShowing() || w.getScene() == null) continue;
        Node found = lookup(w.getScene().getRoot(), test);
        if (found != null) return found;
      }
      return null;
    });
  }

  /** The labeled control (button, label, check box...) of the text in any showing window */
  public static Labeled labeled(String text) throws Exception {
    return (Labeled)find(n -> n instanceof Labeled && text.equals(((Labeled)n).getText()));
  }

  /**
   * The search is depth-first, testing the node itself before its children, and returns null when
   * nothing matches. A predicate that always returns false visits the whole tree.
   */
  public static Node lookup(Node node, Predicate<Node> test) {
    if (test.test(node)) return node;
    if (node instanceof Parent) {
      for (Node child: ((Parent)node).getChildrenUnmodifiable()) {
        Node found = lookup(child, test);
        if (found != null) return found;
      }
    }
    return null;
  }

  /**
   * This must not be called on the JavaFX thread: the action would wait behind this call, and the
   * get would time out after 10 s.
   */
  public static <T> T onFx(Callable<T> callable) throws Exception {
    CompletableFuture<T> future = new CompletableFuture<>();
    Platform.runLater(() -> {
      try {
        future.complete(callable.call());
      } catch (Throwable th) {
        // The action's exception comes back from get wrapped in an ExecutionException.
        future.completeExceptionally(th);
      }
    });
    return future.get(10, TimeUnit.SECONDS);
  }

  /** Polls until the supplier gives a non-null value */
  public static <T> T waitFor(Callable<T> callable, int seconds) throws Exception {
    // The supplier runs at least once, even with 0 seconds. Any exception other than
    // IllegalStateException ends the wait at once.
    long end = System.currentTimeMillis() + seconds * 1000L;
    while (true) {
      try {
        T value = callable.call();
        if (value != null) return value;
      } catch (IllegalStateException ex) {
        // the toolkit is not up yet
      }
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      Thread.sleep(100);
    }
  }
}
