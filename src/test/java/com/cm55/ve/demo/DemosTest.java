package com.cm55.ve.demo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.fxmisc.richtext.CodeArea;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.cm55.fx.FxNode;
import com.cm55.ve.AdvertDialog;
import com.cm55.ve.TestApp;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * Starts each demo's window. JavaFX launches one program per JVM, so AdvertDialog's demo launcher
 * is that program, and the other demos run their own start code on new stages of its toolkit, as
 * their main methods' launch would.
 */
public class DemosTest {

  /** The launcher window of AdvertDialog.launchDemo, which stays open for the other demos */
  private static Window launcher;

  @BeforeAll
  public static void launch() throws Exception {
    // Application.launch returns only when the program exits, so the launcher runs on its own
    // thread.
    new Thread(() -> {
      try {
        AdvertDialog.launchDemo(new String[0]);
      } catch (Exception ex) {
        throw new RuntimeException(ex);
      }
    }, "launcher").start();
    // Up to 30 s, since this starts the JavaFX toolkit.
    Button execute = (Button)TestApp.waitFor(() -> TestApp.labeled("execute"), 30);
    // Kept, so hideDemoWindows leaves the launcher showing.
    launcher = TestApp.onFx(() -> execute.getScene().getWindow());
  }

  /** Hides what a demo left showing, so that the next one finds only its own windows */
  @AfterEach
  public void hideDemoWindows() throws Exception {
    TestApp.onFx(() -> {
      // The list is copied first because hiding a window removes it from Window.getWindows().
      for (Window w: new ArrayList<>(Window.getWindows())) if (w != launcher) w.hide();
      return null;
    });
  }

  /** Runs the demo program's start code on a new stage, on the JavaFX thread */
  private static Stage start(Callable<Application> demo) throws Exception {
    return TestApp.onFx(() -> {
      Stage stage = new Stage();
      // The demo's start runs on the FX thread, as the toolkit would call it.
      demo.call().start(stage);
      return stage;
    });
  }

  /** The window of the showing label with the text */
  private static Window windowOf(String labelText) throws Exception {
    Node label = TestApp.waitFor(() -> TestApp.labeled(labelText), 10);
    return TestApp.onFx(() -> label.getScene().getWindow());
  }

  /** The launcher's button shows the advert; its SKIP button appears after the countdown and closes it */
  @Test
  public void advertLauncherShowsAdvert() throws Exception {
    TestApp.press("execute");
    // The countdown label comes first; the SKIP button appears only after it.
    TestApp.waitFor(() -> TestApp.find(n -> n instanceof Label
        && ((Label)n).getText().startsWith("SKIP TO ")), 10);
    TestApp.press("SKIP");
    TestApp.waitFor(() -> TestApp.labeled("SKIP") == null ? true : null, 10);
  }

  /** The dialog has no buttons; a close request on its window hides it */
  @Test
  public void closeRequestDialog() throws Exception {
    start(CloseRequestDialog.CloseRequestApp::new);
    TestApp.press("open");
    Window dialog = windowOf("test dialog");
    // Fired later, so a handler that shows or waits does not block the test thread.
    Platform.runLater(() -> dialog.fireEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSE_REQUEST)));
    TestApp.waitFor(() -> dialog.isShowing() ? null : true, 10);
  }

  /** The dialog opened by the button hides itself a second later */
  @Test
  public void dialogDemo() throws Exception {
    start(DialogDemo.DialogDemoApp::new);
    TestApp.press("open");
    Window dialog = windowOf("test dialog");
    TestApp.waitFor(() -> dialog.isShowing() ? null : true, 10);
  }

  /** The toggle button shows the non-modal dialog and hides it again */
  @Test
  public void toggleDialog() throws Exception {
    Stage stage = start(ToggleDialog.ToggleDialogApp::new);
    ToggleButton toggle = (ToggleButton)TestApp.onFx(() -> TestApp.lookup(stage.getScene().getRoot(),
        n -> n instanceof ToggleButton));
    // Each toggle is fired later, so the dialog is shown or hidden on the FX thread.
    Platform.runLater(toggle::fire);
    Window dialog = windowOf("test dialog");
    Platform.runLater(toggle::fire);
    TestApp.waitFor(() -> dialog.isShowing() ? null : true, 10);
  }

  /** The second dialog opens where the first one is; a close request on either window closes it */
  @Test
  public void twoDialogs() throws Exception {
    start(TwoDialogs.TwoDialogsApp::new);
    TestApp.press("one");
    Window one = windowOf("test one");
    TestApp.press("two");
    Window two = windowOf("test two");
    // The second dialog's position matches the first's exactly.
    assertEquals(one.getX(), two.getX());
    assertEquals(one.getY(), two.getY());
    for (Window dialog: new Window[] { one, two }) {
      Platform.runLater(() -> dialog.fireEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSE_REQUEST)));
      TestApp.waitFor(() -> dialog.isShowing() ? null : true, 10);
    }
  }

  /** The open check box opens the side panel, whose close check box, still shown after layout, closes it */
  @Test
  public void openClosePanel() throws Exception {
    OpenClosePanel panel = TestApp.onFx(() -> {
      // Built on the FX thread because it creates controls and shows a stage.
      OpenClosePanel p = new OpenClosePanel(FxNode.wrap(new Label("main")), FxNode.wrap(new Label("side")), "close");
      Stage stage = new Stage();
      stage.setScene(new Scene(p.getPane(), 400, 300));
      stage.show();
      return p;
    });
    CheckBox open = (CheckBox)TestApp.onFx(() -> TestApp.lookup(panel.getPane(), n -> n instanceof CheckBox));
    CheckBox close = (CheckBox)TestApp.labeled("close");
    Platform.runLater(open::fire);
    TestApp.waitFor(() -> TestApp.onFx(() -> close.getParent().isVisible() && !open.isVisible() ? true : null), 10);
    // A forced layout after opening must not hide the close check box.
    TestApp.onFx(() -> { panel.getPane().requestLayout(); panel.getPane().layout(); return null; });
    assertTrue(TestApp.onFx(() -> close.isVisible()));
    Platform.runLater(close::fire);
    TestApp.waitFor(() -> TestApp.onFx(() -> open.isVisible() && !close.getParent().isVisible() ? true : null), 10);
  }

  /** The text area fills the 500x500 window and the button floats 10 pixels in from its corner */
  @Test
  public void textAreaDemo() throws Exception {
    Stage stage = start(TextAreaDemo::new);
    Button button = (Button)TestApp.waitFor(() -> TestApp.labeled("some button"), 10);
    TestApp.waitFor(() -> TestApp.onFx(() -> button.getWidth() > 0 ? true : null), 10);
    TestApp.onFx(() -> {
      assertEquals(500, stage.getWidth());
      Node pane = stage.getScene().getRoot();
      TextArea textArea = (TextArea)TestApp.lookup(pane, n -> n instanceof TextArea);
      assertEquals(pane.getLayoutBounds().getWidth(), textArea.getWidth());
      // Within one pixel, to allow for rounding in layout.
      assertEquals(pane.getLayoutBounds().getWidth() - 10, button.getBoundsInParent().getMaxX(), 1);
      assertEquals(pane.getLayoutBounds().getHeight() - 10, button.getBoundsInParent().getMaxY(), 1);
      return null;
    });
  }

  /** The code area numbers its lines, with the keyword stylesheet on its scene */
  @Test
  public void codeAreaDemo() throws Exception {
    Stage stage = start(CodeAreaDemo::new);
    assertEquals("Java Keywords Demo", stage.getTitle());
    assertTrue(stage.getScene().getStylesheets().get(0).endsWith("java-keywords.css"));
    CodeArea area = (CodeArea)TestApp.onFx(() -> TestApp.lookup(stage.getScene().getRoot(),
        n -> n instanceof CodeArea));
    Platform.runLater(() -> area.replaceText("class A {\n  int x;\n}"));
    // The third line's number label, trimmed because line numbers are padded.
    TestApp.waitFor(() -> TestApp.find(n -> n instanceof Label && "3".equals(((Label)n).getText().trim())), 10);
  }
}
