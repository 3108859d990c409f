package com.cm55.ve.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.fxmisc.richtext.StyleClassedTextArea;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.cm55.ve.TestApp;
import com.cm55.ve.i18n.Messages;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * The translator window: texts dropped on its two areas, saving behind the trial gate, the find
 * dialog, the synchronised view position and the restore at the next open. The tests run in order
 * on one window.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class TranslatorViewTest {

  static Messages messages = new Messages();
  static File in;
  static Stage window;
  /** The reference area's and the editing area's text */
  static StyleClassedTextArea ref, edit;

  @BeforeAll
  static void openWindow() throws Exception {
    TestApp.start();
    in = Files.createTempDirectory("in").toFile();
    // texts with non-ASCII characters and CR LF line ends; the reference one has a BOM
    StringBuilder refText = new StringBuilder("\ufeff");
    for (int i = 0; i < 80; i++) refText.append("参照 line " + i + " apple\r\n");
    Files.writeString(new File(in, "ref.txt").toPath(), refText);
    StringBuilder editText = new StringBuilder();
    for (int i = 0; i < 80; i++) editText.append("編集 line " + i + " banana\r\n");
    Files.writeString(new File(in, "edit.txt").toPath(), editText);
    // LF line ends, unlike the other two files.
    Files.writeString(new File(in, "other.txt").toPath(), "other\n");

    // the line separator for saving is CR LF, chosen in the settings dialog of the main window
    TestApp.open(messages.get(Messages.SETTINGS));
    ComboBox<?> combo = (ComboBox<?>)TestApp.waitFor(() -> TestApp.find(n -> n instanceof ComboBox), 10);
    TestApp.onFx(() -> { combo.getSelectionModel().select(0); return null; });
    TestApp.press(ButtonType.CLOSE.getText());

    window = open();
  }

  static Stage open() throws Exception {
    Stage stage = TestApp.open(messages.get(Messages.TRANSLATOR));
    List<StyleClassedTextArea> areas = TestApp.onFx(() -> {
      List<StyleClassedTextArea> list = new ArrayList<>();
      collect(stage.getScene().getRoot(), list);
      return list;
    });
    // Areas are collected in scene order: the reference area first, then the editing area.
    ref = areas.get(0);
    edit = areas.get(1);
    return stage;
  }

  static void collect(Node node, List<StyleClassedTextArea> list) {
    // A text area's own children are not searched.
    if (node instanceof StyleClassedTextArea) list.add((StyleClassedTextArea)node);
    else if (node instanceof Parent) for (Node child: ((Parent)node).getChildrenUnmodifiable()) collect(child, list);
  }

  /** Drops later, so that a question the drop asks can be answered */
  static void dropLater(StyleClassedTextArea area, File file) {
    new Thread(() -> {
      try {
        // The drop target is the area's parent, not the area.
        TestApp.drop(area.getParent(), file);
      } catch (Exception ex) {
        // a drop that waits on a question longer than the helper waits
      }
    }).start();
  }

  /** A key with Ctrl, pressed later as a user would */
  static void ctrl(Node node, KeyCode code) {
    Platform.runLater(() -> Event.fireEvent(node,
        new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, true, false, false)));
  }

  static String text(StyleClassedTextArea area) throws Exception {
    return TestApp.onFx(area::getText);
  }

  /** The content text of the showing alert that contains the text */
  static String alert(String part) throws Exception {
    return TestApp.waitFor(() -> {
      Node pane = TestApp.find(n -> n instanceof DialogPane && ((DialogPane)n).getContentText() != null
          && ((DialogPane)n).getContentText().contains(part));
      return pane == null ? null : ((DialogPane)pane).getContentText();
    }, 10);
  }

  /** Dropping a text shows it; dropping on unsaved edits asks first and keeps them on cancel */
  @Test
  @Order(1)
  public void opensDroppedTexts() throws Exception {
    TestApp.drop(ref.getParent(), new File(in, "ref.txt"));
    TestApp.drop(edit.getParent(), new File(in, "edit.txt"));
    // The BOM is gone and CR LF reads as a single line feed.
    assertTrue(text(ref).startsWith("参照 line 0 apple\n参照 line 1"), text(ref));
    assertTrue(text(edit).startsWith("編集 line 0 banana\n編集 line 1"), text(edit));

    // An unsaved edit makes the next drop ask.
    TestApp.onFx(() -> { edit.insertText(0, "typed "); return null; });
    dropLater(edit, new File(in, "other.txt"));
    alert(messages.get(Messages.DISCARD_CHANGES));
    TestApp.press(ButtonType.CANCEL.getText());
    TestApp.waitFor(() -> TestApp.find(n -> n instanceof DialogPane) == null ? true : null, 10);
    assertTrue(text(edit).startsWith("typed 編集"));

    TestApp.onFx(() -> { ref.insertText(0, "typed "); return null; });
    dropLater(ref, new File(in, "other.txt"));
    alert(messages.get(Messages.DISCARD_CHANGES));
    TestApp.press(ButtonType.OK.getText());
    // OK replaces the text, discarding the edit.
    TestApp.waitFor(() -> text(ref).equals("other\n") ? true : null, 10);
    // The reference text is reloaded for the later tests.
    TestApp.drop(ref.getParent(), new File(in, "ref.txt"));
    assertTrue(text(ref).startsWith("参照"));
  }

  /**
   * Ctrl+S writes the editing area to its file in UTF-8 with the chosen line separator; the trial
   * gate then refuses the reference area's save within the hour.
   */
  @Test
  @Order(2)
  public void savesBehindTheGate() throws Exception {
    ctrl(edit, KeyCode.S);
    File file = new File(in, "edit.txt");
    TestApp.waitFor(() -> Files.readString(file.toPath()).startsWith("typed ") ? true : null, 10);
    String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    // Saved with CR LF and, as the wait above shows, with no BOM.
    assertTrue(saved.startsWith("typed 編集 line 0 banana\r\n編集 line 1 banana\r\n"), saved);
    assertTrue(saved.endsWith("編集 line 79 banana\r\n"));

    TestApp.onFx(() -> { ref.insertText(0, "changed "); return null; });
    Button refSave = (Button)TestApp.onFx(() -> TestApp.lookup(window.getScene().getRoot(),
        n -> n instanceof Button && messages.get(Messages.SELECT_FILE).equals(((Button)n).getText())));
    Platform.runLater(refSave::fire);
    // The argument is a newline, so the text before it is the fixed start of the message.
    String wait = messages.get(Messages.TRIAL_WAIT, "\n");
    alert(wait.substring(0, wait.indexOf('\n')));
    TestApp.press(ButtonType.OK.getText());
    // The refused save leaves the reference file as it was, BOM included.
    assertTrue(Files.readString(new File(in, "ref.txt").toPath()).startsWith("\ufeff参照"));
  }

  /**
   * Ctrl+F opens the find dialog, whose field takes a click and typing; Enter lists the hits
   * ignoring case, choosing one selects it, and the list follows edits a second later.
   */
  @Test
  @Order(3)
  public void findsInText() throws Exception {
    ctrl(edit, KeyCode.F);
    // The find dialog's field is the TextField outside the translator window.
    TextField field = (TextField)TestApp.waitFor(() -> TestApp.find(n -> n instanceof TextField
        && n.getScene().getWindow() != window), 10);
    TableView<?> hits = (TableView<?>)TestApp.find(n -> n instanceof TableView && n.getScene() == field.getScene());
    // a click gives the field the focus, and the keys typed then reach it
    TestApp.click(field, 20, 10);
    TestApp.waitFor(() -> TestApp.onFx(field::isFocused) ? true : null, 5);
    TestApp.robot(r -> {
      for (KeyCode code: List.of(KeyCode.B, KeyCode.A, KeyCode.N, KeyCode.A, KeyCode.N, KeyCode.A, KeyCode.ENTER)) r.keyType(code);
    });
    // "banana" matches one word on each of the 80 lines.
    TestApp.waitFor(() -> TestApp.onFx(() -> hits.getItems().size() == 80) ? true : null, 5);

    TestApp.onFx(() -> { hits.getSelectionModel().select(9); return null; });
    int offset = text(edit).indexOf("編集 line 9 banana") + "編集 line 9 ".length();
    TestApp.waitFor(() -> TestApp.onFx(() -> edit.getSelection().getStart() == offset
        && "banana".equals(edit.getSelectedText())) ? true : null, 5);

    // "Banana" only matches when case is ignored, giving 81 hits.
    TestApp.onFx(() -> { edit.appendText("Banana\n"); return null; });
    TestApp.waitFor(() -> TestApp.onFx(() -> hits.getItems().size() == 81) ? true : null, 5);
  }

  /** With the view position synchronised, the reference area centres the editing area's line */
  @Test
  @Order(4)
  public void synchronisesViewPosition() throws Exception {
    CheckBox sync = (CheckBox)TestApp.labeled("Synchronize View Position");
    // Turned on only if off, since firing a checked box would uncheck it.
    TestApp.onFx(() -> { if (!sync.isSelected()) sync.fire(); return null; });
    TestApp.onFx(() -> { edit.moveTo(60, 0); return null; });
    // The middle of the reference area's visible lines must be within two lines of 60.
    TestApp.waitFor(() -> TestApp.onFx(() -> Math.abs((ref.firstVisibleParToAllParIndex()
        + ref.lastVisibleParToAllParIndex()) / 2 - 60) <= 2) ? true : null, 5);
  }

  /**
   * Closing asks before discarding edits; the next open asks to restore both files and brings back
   * their texts, the line in view and the options.
   */
  @Test
  @Order(5)
  public void restoresAtNextOpen() throws Exception {
    TestApp.onFx(() -> { edit.showParagraphAtTop(40); return null; });
    int line = TestApp.waitFor(() -> TestApp.onFx(() -> edit.firstVisibleParToAllParIndex() == 40
        ? (edit.firstVisibleParToAllParIndex() + edit.lastVisibleParToAllParIndex()) / 2 : null), 5);
    CheckBox webSearch = (CheckBox)TestApp.labeled("Enable Web Search/Dictionary");
    // The web search option is changed here and must come back changed, unchecked below.
    TestApp.onFx(() -> { webSearch.fire(); return null; });
    // Fired later, so the discard question does not block the test thread.
    Platform.runLater(() -> window.fireEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSE_REQUEST)));
    alert(messages.get(Messages.DISCARD_CHANGES));
    TestApp.press(ButtonType.OK.getText());
    TestApp.waitFor(() -> window.isShowing() ? null : true, 10);

    window = open();
    alert(messages.get(Messages.RESTORE_FILES));
    TestApp.press(ButtonType.OK.getText());
    TestApp.waitFor(() -> text(ref).startsWith("参照") && text(edit).startsWith("typed 編集") ? true : null, 10);
    assertTrue(((CheckBox)TestApp.labeled("Synchronize View Position")).isSelected());
    assertFalse(((CheckBox)TestApp.labeled("Enable Web Search/Dictionary")).isSelected());
    // The editing area's middle visible line comes back within two lines of where it was.
    TestApp.waitFor(() -> TestApp.onFx(() -> Math.abs((edit.firstVisibleParToAllParIndex()
        + edit.lastVisibleParToAllParIndex()) / 2 - line) <= 2) ? true : null, 5);
    TestApp.close(window);
  }
}
