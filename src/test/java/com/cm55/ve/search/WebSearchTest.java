package com.cm55.ve.search;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.fxmisc.richtext.StyleClassedTextArea;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.cm55.ve.TestApp;
import com.cm55.ve.i18n.Messages;
import com.sun.net.httpserver.HttpServer;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.skin.TextAreaSkin;
import javafx.scene.input.Clipboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

/**
 * Web search: the engines and the browser chosen in the search settings, and a mouse release on a
 * word of the reference text that opens the engine's page for it, served here on localhost, in the
 * desktop browser or in Chrome through chromedriver. The tests run in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class WebSearchTest {

  static Messages messages = new Messages();
  static HttpServer server;
  /** The paths and queries of the pages the browsers asked for */
  static BlockingQueue<String> requests = new LinkedBlockingQueue<>();
  static String site;
  static File in;
  static Stage window;
  static StyleClassedTextArea ref;

  @BeforeAll
  static void openWindow() throws Exception {
    // Port 0 lets the system pick a free port; the real one is read back after start.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // A browser asks for /favicon.ico on its own; leaving it out keeps the queue to the pages
      // the tests expect, in order.
      if (!exchange.getRequestURI().getPath().equals("/favicon.ico")) requests.add(exchange.getRequestURI().toString());
      byte[] page = "<html><body>found</body></html>".getBytes();
      exchange.sendResponseHeaders(200, page.length);
      exchange.getResponseBody().write(page);
      exchange.close();
    });
    server.start();
    site = "http://127.0.0.1:" + server.getAddress().getPort();

    in = Files.createTempDirectory("in").toFile();
    Files.writeString(new File(in, "ref.txt").toPath(), "The quick brown fox\njumps over the lazy dog\n");
    Files.writeString(new File(in, "ref.srt").toPath(), "1\n00:00:00,000 --> 00:00:05,000\nA red fox runs\n");

    TestApp.start("-plugins", "/usr/bin");
    window = TestApp.open(messages.get(Messages.TRANSLATOR));
    ref = (StyleClassedTextArea)TestApp.onFx(() -> TestApp.lookup(window.getScene().getRoot(),
        n -> n instanceof StyleClassedTextArea));
    TestApp.drop(ref.getParent(), new File(in, "ref.txt"));
  }

  /**
   * Ends the browsers the desktop started for the pages of the test's server too: they would keep
   * the test JVM's output open after it ends.
   */
  @AfterAll
  static void stopServer() {
    // Stops at once, without waiting for exchanges still open.
    server.stop(0);
    TestApp.endProcesses(site);
  }

  /** The next page a browser asked for */
  static String request() throws Exception {
    // Waits up to 30 seconds, since starting a browser or chromedriver takes time; null means
    // nothing arrived.
    String request = requests.poll(30, TimeUnit.SECONDS);
    assertNotNull(request, "no page was asked for");
    return request;
  }

  /** Opens the search settings from the engine list's button; the dialog waits for an answer */
  static void openSettings() throws Exception {
    Button button = (Button)TestApp.onFx(() -> TestApp.lookup(window.getScene().getRoot(), n -> n instanceof Button
        && messages.get(Messages.SETTINGS).equals(((Button)n).getText())));
    // Fired later on the FX thread rather than through onFx, because the dialog waits for an
    // answer and would hold that call until closed.
    Platform.runLater(button::fire);
    TestApp.waitFor(() -> TestApp.labeled(messages.get(Messages.RESET_DEFAULTS)), 10);
  }

  static TableView<?> engineTable() throws Exception {
    return (TableView<?>)TestApp.find(n -> n instanceof TableView);
  }

  /** Adds an engine through the engine dialog */
  static void addEngine(String name, String url) throws Exception {
    TestApp.press(messages.get(Messages.ADD));
    TestApp.waitFor(() -> TestApp.labeled(messages.get(Messages.ENGINE_SETTING_HINT)), 10);
    Node hint = TestApp.labeled(messages.get(Messages.ENGINE_SETTING_HINT));
    List<TextField> fields = TestApp.onFx(() -> hint.getScene().getRoot().lookupAll(".text-field").stream()
        .map(n -> (TextField)n).collect(Collectors.toList()));
    TestApp.onFx(() -> { fields.get(0).setText(name); fields.get(1).setText(url); return null; });
    pressIn(messages.get(Messages.ENGINE_SETTING_HINT), ButtonType.OK.getText());
    // waitFor keeps trying while the supplier gives null, so the dialog's absence is turned into
    // true.
    TestApp.waitFor(() -> TestApp.labeled(messages.get(Messages.ENGINE_SETTING_HINT)) == null ? true : null, 10);
  }

  /** Presses the button of the text in the window that shows the label */
  static void pressIn(String label, String text) throws Exception {
    Node labeled = TestApp.labeled(label);
    Button button = (Button)TestApp.onFx(() -> TestApp.lookup(labeled.getScene().getRoot(),
        n -> n instanceof Button && text.equals(((Button)n).getText())));
    // Fired later for the same reason: the button may close a dialog that another waiting dialog
    // opened.
    Platform.runLater(button::fire);
  }

  static List<String> engineNames() throws Exception {
    ListView<?> list = (ListView<?>)TestApp.onFx(() -> TestApp.lookup(window.getScene().getRoot(), n -> n instanceof ListView));
    return TestApp.onFx(() -> list.getItems().stream().map(e -> ((SearchSetting.Engine)e).name).collect(Collectors.toList()));
  }

  static void selectEngine(int index) throws Exception {
    ListView<?> list = (ListView<?>)TestApp.onFx(() -> TestApp.lookup(window.getScene().getRoot(), n -> n instanceof ListView));
    TestApp.onFx(() -> { list.getSelectionModel().select(index); return null; });
  }

  static MouseEvent release() {
    // A primary-button release with click count 1; the search is driven by the release, not by a
    // click.
    return new MouseEvent(MouseEvent.MOUSE_RELEASED, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
        false, false, false, false, false, false, false, false, false, false, null);
  }

  /** The bounds of the character at the index in the text area */
  static Rectangle2D at(TextArea text, int index) throws Exception {
    return TestApp.onFx(() -> ((TextAreaSkin)text.getSkin()).getCharacterBounds(index));
  }

  /**
   * The settings add engines, remove one and keep the changes on OK; resetting to the defaults is
   * undone by Cancel.
   */
  @Test
  @Order(1)
  public void editsEngines() throws Exception {
    openSettings();
    // The word is appended to the URL, so "quick" gives "/q?w=quick".
    addEngine("local", site + "/q?w=");
    addEngine("local2", site + "/r?w=");
    TableView<?> engines = engineTable();
    TestApp.onFx(() -> { engines.getSelectionModel().select(1); return null; });
    TestApp.press(messages.get(Messages.REMOVE));
    // 4 defaults plus the 2 added engines make 6, and removing row 1 leaves 5.
    TestApp.waitFor(() -> TestApp.onFx(() -> engines.getItems().size() == 5) ? true : null, 10);
    // The settings dialog is the window holding the reset button, so OK is pressed there.
    pressIn(messages.get(Messages.RESET_DEFAULTS), ButtonType.OK.getText());
    TestApp.waitFor(() -> TestApp.labeled(messages.get(Messages.RESET_DEFAULTS)) == null ? true : null, 10);
    // Later tests depend on this order: index 3 is "local" (path /q) and index 4 is "local2" (path
    // /r).
    assertEquals(List.of("weblio", "google translate", "google", "local", "local2"), engineNames());

    openSettings();
    TestApp.press(messages.get(Messages.RESET_DEFAULTS));
    Label question = (Label)TestApp.waitFor(() -> TestApp.find(n -> n instanceof Label
        && messages.get(Messages.RESET_CONFIRM).equals(((Label)n).getText())), 10);
    pressIn(question.getText(), ButtonType.OK.getText());
    TableView<?> table = engineTable();
    // Resetting brings back the 4 defaults; Cancel must then leave the five kept engines.
    TestApp.waitFor(() -> TestApp.onFx(() -> table.getItems().size() == 4) ? true : null, 10);
    pressIn(messages.get(Messages.RESET_DEFAULTS), ButtonType.CANCEL.getText());
    TestApp.waitFor(() -> TestApp.labeled(messages.get(Messages.RESET_DEFAULTS)) == null ? true : null, 10);
    assertEquals(5, engineNames().size());
  }

  /** A mouse release on a word copies it and opens the chosen engine's page in the desktop browser */
  @Test
  @Order(2)
  public void desktopBrowserOpensWord() throws Exception {
    selectEngine(3);
    TestApp.onFx(() -> {
      // Index 6 falls inside "quick" (q is at 4), so the release searches that whole word.
      ref.moveTo(6);
      Event.fireEvent(ref, release());
      return null;
    });
    assertEquals("/q?w=quick", request());
    assertEquals("quick", TestApp.onFx(() -> Clipboard.getSystemClipboard().getString()));
  }

  /** Choosing another engine in the list runs the last word again there */
  @Test
  @Order(3)
  public void chosenEngineRerunsWord() throws Exception {
    // No new release is needed: changing the engine reruns "quick" on local2.
    selectEngine(4);
    assertEquals("/r?w=quick", request());
  }

  /** With Chrome chosen, chromedriver starts Chrome, which opens the page of the selected text */
  @Test
  @Order(4)
  public void chromeOpensWord() throws Exception {
    openSettings();
    RadioButton chrome = (RadioButton)TestApp.labeled(messages.get(Messages.INTERNAL_BROWSER));
    TestApp.onFx(() -> { chrome.fire(); return null; });
    pressIn(messages.get(Messages.RESET_DEFAULTS), ButtonType.OK.getText());
    // the last word runs again in the new browser
    TestApp.waitFor(() -> TestApp.find(n -> n instanceof DialogPane && String.valueOf(((DialogPane)n).getContentText())
        .equals(messages.get(Messages.STARTING_DRIVER, "chromedriver"))), 10);
    // The driver dialog shows before Chrome asks for the page; "quick" is rerun with local2 still
    // selected.
    assertEquals("/r?w=quick", request());

    TestApp.onFx(() -> {
      // In "The quick brown fox", characters 10 to 19 are "brown fox"; the engine URL gets the
      // space as "+", so the path is "/r?w=brown+fox".
      ref.selectRange(10, 19);
      Event.fireEvent(ref, release());
      return null;
    });
    assertEquals("/r?w=brown+fox", request());
  }

  /** In the subtitle edit window, a click or a drag in the reference text searches too */
  @Test
  @Order(5)
  public void subtitleEditReferenceTextSearches() throws Exception {
    TestApp.close(window);
    window = TestApp.open(messages.get(Messages.SUB_EDIT));
    // The reference table is the one whose placeholder shows the empty-table message.
    TableView<?> refTable = (TableView<?>)TestApp.waitFor(() -> TestApp.find(n -> n instanceof TableView
        && ((TableView<?>)n).getPlaceholder() instanceof Label
        && messages.get(Messages.EMPTY_TABLE).equals(((Label)((TableView<?>)n).getPlaceholder()).getText())), 10);
    ToggleButton refToggle = (ToggleButton)TestApp.find(n -> n instanceof ToggleButton
        && messages.get(Messages.REF_LIST_TITLE).equals(((ToggleButton)n).getText()));
    TestApp.onFx(() -> { refToggle.fire(); return null; });
    TestApp.drop(refTable, new File(in, "ref.srt"));
    TextArea text = (TextArea)TestApp.waitFor(() -> TestApp.find(n -> n instanceof TextArea
        && !((TextArea)n).isEditable() && ((TextArea)n).getText().contains("fox")), 10);
    // a real click on a word, then a real drag over two words, once the text is laid out
    TestApp.waitFor(() -> TestApp.onFx(() -> text.getWidth() > 200) ? true : null, 5);
    String words = TestApp.onFx(text::getText);
    // In "A red fox runs", "red" starts at 2 and the "x" of "fox" is at 8; the bounds are local to
    // the text area.
    Rectangle2D redStart = at(text, words.indexOf("red")), foxEnd = at(text, words.indexOf("fox") + 2);
    // A click at the left edge of the "x" lands in "fox"; local2 and Chrome are still chosen from
    // the earlier tests.
    TestApp.click(text, foxEnd.getMinX(), foxEnd.getMinY() + foxEnd.getHeight() / 2);
    assertEquals("/r?w=fox", request());
    // One pixel inside the first and last characters, so the drag covers exactly "red fox" and no
    // space beyond.
    TestApp.robot(robot -> robot.mouseMove(text.localToScreen(redStart.getMinX() + 1, redStart.getMinY() + redStart.getHeight() / 2)));
    TestApp.robot(robot -> robot.mousePress(MouseButton.PRIMARY));
    TestApp.robot(robot -> robot.mouseMove(text.localToScreen(foxEnd.getMaxX() - 1, foxEnd.getMinY() + foxEnd.getHeight() / 2)));
    // released, as a user would, once the selection has followed the pointer
    TestApp.waitFor(() -> TestApp.onFx(() -> text.getSelectedText().equals("red fox")) ? true : null, 5);
    TestApp.robot(robot -> robot.mouseRelease(MouseButton.PRIMARY));
    assertEquals("/r?w=red+fox", request());
    TestApp.close(window);
  }
}
