package com.cm55.ve;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import org.fxmisc.richtext.StyleClassedTextArea;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.cm55.ve.i18n.Messages;
import com.cm55.ve.license.LicenseData;
import com.cm55.ve.license.SaveTime;
import com.cm55.ve.media.MouseKeepAlive;
import com.cm55.ve.settings.EditorSettingsManager;
import com.cm55.ve.settings.IndexSetting;
import com.cm55.ve.settings.LineSeparatorSetting;
import com.cm55.ve.settings.TempFileSetting;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The main window's own jobs: the advert, the window position, the settings, help, language,
 * licence and trial. Before the start, the settings folder gets what an earlier run left there
 * (English, a position right of the screen, a temp-file folder with waveform files, a save 20
 * minutes ago); the tests then run in order on the one program.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class MainWindowJobsTest {

  static Messages en = new Messages();
  static File temp;
  static long lastSave;
  static CompletableFuture<Stage> starting;

  @BeforeAll
  static void start() throws Exception {
    // The tests find the program's controls by these English texts, so the program has to start in
    // English as well.
    en.setLanguage(Messages.Language.EN);

    IndexSetting language = new IndexSetting();
    // This is the language index the program starts with. switchesLanguage expects 0 once Japanese
    // has been chosen.
    language.index = 1;
    new IndexSetting.IndexSettingSerializer().put(language);

    MainWindow.Settings position = new MainWindow.Settings();
    position.locationSet = true;
    // This is meant to lie beyond the right edge of the primary screen. restoresWindowPosition
    // expects the window pulled back so its right edge meets the screen's, with y kept at 100.
    position.x = 5000;
    position.y = 100;
    new MainWindow.Settings.SettingsStore().put(position);

    // three waveform files of 0.6 MB, the oldest first, and a file that is no waveform
    temp = Files.createTempDirectory("temp").toFile();
    // Files 1 to 4 are 9, 8, 7 and 6 minutes old, so waveform-1 is the oldest. The three waveform
    // files hold 3 × 600 000 = 1.8 MB.
    for (int i = 1; i <= 4; i++) {
      File file = new File(temp, i < 4 ? "waveform-" + i + ".tmp" : "other.tmp");
      Files.write(file.toPath(), new byte[600_000]);
      file.setLastModified(System.currentTimeMillis() - (10 - i) * 60_000L);
    }
    TempFileSetting tempSetting = new TempFileSetting();
    tempSetting.setDirectory(temp);
    new TempFileSetting.TempFileSettingSerializer().put(tempSetting);

    SaveTime saveTime = new SaveTime();
    // This is kept in a field as well, since holdsSavesBackForAnHour counts the minutes left from
    // this same value.
    saveTime.lastSave = lastSave = System.currentTimeMillis() - 20 * 60_000L;
    new SaveTime.SaveTimeStore().put(saveTime);

    // The program starts on another thread so that showsAdvertFirst can see the advert before
    // TestApp.start presses SKIP. Every test waits on this future through main().
    starting = CompletableFuture.supplyAsync(() -> {
      try {
        // The plugin folder shows up again in the settings' system information.
        return TestApp.start("-plugins", "/usr/bin");
      } catch (Exception ex) {
        // The checked exception is wrapped as an unchecked one, and main() then throws it as an
        // ExecutionException.
        throw new CompletionException(ex);
      }
    });
  }

  static Stage main() throws Exception {
    // 60 s covers TestApp.start's 30 s wait for SKIP plus its 10 s wait for the main window.
    return starting.get(60, TimeUnit.SECONDS);
  }

  static void fire(ButtonBase button) throws Exception {
    // This runs and waits on the JavaFX thread, unlike TestApp.press, so a setting is already
    // stored by the time this returns.
    TestApp.onFx(() -> { button.fire(); return null; });
  }

  static Node inWindow(Stage stage, Class<?> type) throws Exception {
    return TestApp.onFx(() -> TestApp.lookup(stage.getScene().getRoot(), type::isInstance));
  }

  static Labeled labeledIn(Stage stage, String text) throws Exception {
    return (Labeled)TestApp.onFx(() -> TestApp.lookup(stage.getScene().getRoot(),
        n -> n instanceof Labeled && text.equals(((Labeled)n).getText())));
  }

  /** The content text of the showing alert that contains the text */
  static String alert(String part) throws Exception {
    // Returns the whole content text, or fails with an AssertionError after 10 seconds.
    return TestApp.waitFor(() -> {
      Node pane = TestApp.find(n -> n instanceof DialogPane && ((DialogPane)n).getContentText() != null
          && ((DialogPane)n).getContentText().contains(part));
      return pane == null ? null : ((DialogPane)pane).getContentText();
    }, 10);
  }

  /**
   * Waits for the process the desktop starts to show the URL (the browser, or the launcher that
   * starts it) and ends it.
   */
  static void awaitBrowser(String url) throws Exception {
    long end = System.currentTimeMillis() + 20_000;
    while (System.currentTimeMillis() < end) {
      // Ending the processes keeps the browser from outliving the test. The loop polls every 5 ms
      // for up to 20 s.
      if (TestApp.endProcesses(url)) return;
      Thread.sleep(5);
    }
    fail("no browser opened " + url);
  }

  /** Unlicensed, the advert shows first, counts down, and only its SKIP button brings the main window */
  @Test
  @Order(1)
  public void showsAdvertFirst() throws Exception {
    TestApp.waitFor(() -> TestApp.find(n -> n instanceof Labeled
        && String.valueOf(((Labeled)n).getText()).startsWith("SKIP TO ")), 30);
    // The button exists during the countdown but stays hidden until the countdown ends.
    Button skip = (Button)TestApp.find(n -> n instanceof Button && "SKIP".equals(((Button)n).getText()));
    assertFalse(skip.isVisible());
    Window advert = skip.getScene().getWindow();
    // No main window may show while the advert is up.
    assertTrue(TestApp.showing().stream().noneMatch(w -> w instanceof Stage
        && String.valueOf(((Stage)w).getTitle()).startsWith("SubSupport")));

    // main() waits for TestApp.start to press SKIP, and after that the advert has to be gone.
    assertTrue(main().isShowing());
    assertFalse(advert.isShowing());
  }

  /**
   * The position saved by the last run comes back, moved onto the screen where it lay beyond it;
   * another window keeps the bounds it had when it was closed.
   */
  @Test
  @Order(2)
  public void restoresWindowPosition() throws Exception {
    Stage main = main();
    Rectangle2D screen = TestApp.onFx(() -> Screen.getPrimary().getVisualBounds());
    // The comparison is exact, because the window moves just far enough for its right edge to sit
    // on the screen's. The position may land some time after the window shows, hence the wait.
    TestApp.waitFor(() -> main.getX() == screen.getMaxX() - main.getWidth() && main.getY() == 100 ? true : null, 5);

    Stage player = TestApp.open(en.get(Messages.PLAYER));
    TestApp.onFx(() -> {
      player.setX(30);
      player.setY(40);
      player.setWidth(500);
      player.setHeight(400);
      return null;
    });
    // Closing stores the bounds, and the reopened window has to get them back.
    TestApp.close(player);
    Stage again = TestApp.open(en.get(Messages.PLAYER));
    assertEquals(new Rectangle2D(30, 40, 500, 400),
        TestApp.onFx(() -> new Rectangle2D(again.getX(), again.getY(), again.getWidth(), again.getHeight())));
    TestApp.close(again);
  }

  /**
   * Each settings control saves at once; "Change" sets the waveform cache limit and trims the
   * cache to it; the dialog shows the settings folder and the system information.
   */
  @Test
  @Order(3)
  public void savesEachSettingAtOnce() throws Exception {
    main();
    Stage dialog = TestApp.open(en.get(Messages.SETTINGS));

    fire((ButtonBase)labeledIn(dialog, en.get(Messages.KEEP_ALIVE_OFF)));
    // The store is read straight after the click, which relies on fire having run synchronously.
    assertFalse(new MouseKeepAlive.SettingsStore().get().blocking);

    Spinner<?> fontSize = (Spinner<?>)inWindow(dialog, Spinner.class);
    // Three steps up from the stored size have to give 21.
    TestApp.onFx(() -> { fontSize.increment(3); return null; });
    assertEquals(21, new EditorSettingsManager.EditorSettings.EditorSettingsSerializer().get().editFontSize);

    ComboBox<?> separator = (ComboBox<?>)inWindow(dialog, ComboBox.class);
    // Index 2 of the first combo box in the dialog has to store a lone carriage return.
    TestApp.onFx(() -> { separator.getSelectionModel().select(2); return null; });
    assertEquals("\r", new LineSeparatorSetting.LineSeparatorSettingSerializer().get().separator);

    // The settings folder lies under the temporary home that TestApp.start set.
    assertNotNull(labeledIn(dialog, new File(TestApp.home, ".subsupport").getAbsolutePath()));
    String info = TestApp.onFx(() -> ((Labeled)TestApp.lookup(dialog.getScene().getRoot(), n -> n instanceof Labeled
        && String.valueOf(((Labeled)n).getText()).startsWith("SubSupport: "))).getText());
    assertTrue(info.contains("SubSupport: " + Version.VERSION + "\nJava Version: " + System.getProperty("java.version")), info);
    assertTrue(info.contains("OS Name: " + System.getProperty("os.name")), info);
    assertTrue(info.contains("Plugins: /usr/bin"), info);

    TestApp.press(en.get(Messages.CHANGE));
    Stage tempDialog = TestApp.waitFor(() -> TestApp.showing().stream().filter(w -> w instanceof Stage
        && "Temporary File Settings".equals(((Stage)w).getTitle())).map(w -> (Stage)w).findFirst().orElse(null), 10);
    Spinner<Integer> limit = (Spinner<Integer>)inWindow(tempDialog, Spinner.class);
    // A limit of 1 keeps only the newest waveform file: dropping waveform-1 and waveform-2 leaves
    // 0.6 MB. other.tmp is not a waveform file and stays.
    TestApp.onFx(() -> { limit.getValueFactory().setValue(1); return null; });
    TestApp.press(ButtonType.OK.getText());
    TestApp.waitFor(() -> tempDialog.isShowing() ? null : true, 10);
    assertEquals(List.of("other.tmp", "waveform-3.tmp"), Arrays.stream(temp.list()).sorted().toList());
    TempFileSetting stored = new TempFileSetting.TempFileSettingSerializer().get();
    assertEquals(1, stored.getMaxWaveformSize());
    assertEquals(temp, stored.getDirectory());
    // The settings dialog shows the new limit as " : 1" at a line end.
    assertNotNull(TestApp.find(n -> n instanceof Labeled && String.valueOf(((Labeled)n).getText()).contains(" : 1\n")));

    TestApp.press(ButtonType.CLOSE.getText());
    TestApp.waitFor(() -> dialog.isShowing() ? null : true, 10);
  }

  /** Help opens the main window's help page, in English, in the desktop browser */
  @Test
  @Order(4)
  public void opensHelp() throws Exception {
    main();
    TestApp.press(en.get(Messages.HELP));
    // This is the English page of the main window's help.
    awaitBrowser("https://help.example/_en");
  }

  /**
   * Choosing Japanese is saved and the help button follows it at once; the menu keeps English until
   * the next start.
   */
  @Test
  @Order(5)
  public void switchesLanguage() throws Exception {
    main();
    Stage dialog = TestApp.open(en.get(Messages.SETTINGS));
    fire((ButtonBase)labeledIn(dialog, Messages.Language.JA.label));
    // The choice is stored at once, before the dialog closes.
    assertEquals(0, new IndexSetting.IndexSettingSerializer().get().index);

    fire((ButtonBase)labeledIn(dialog, en.get(Messages.HELP)));
    // This is the settings dialog's own help page, awaited after the switch to Japanese.
    awaitBrowser("https://help.example/settings");
    TestApp.press(ButtonType.CLOSE.getText());
    TestApp.waitFor(() -> dialog.isShowing() ? null : true, 10);
    // The main window keeps its English labels until the next start.
    assertNotNull(labeledIn(main(), en.get(Messages.PLAYER)));
  }

  /** A text that is no licence is stored but refused, and the program stays unlicensed */
  @Test
  @Order(6)
  public void refusesInvalidLicence() throws Exception {
    // The button is kept so the test can check afterwards that its text still shows the unlicensed
    // state.
    Labeled button = labeledIn(main(), en.get(Messages.LICENSE));
    TestApp.press(en.get(Messages.LICENSE));
    TextArea text = (TextArea)TestApp.waitFor(() -> TestApp.find(n -> n instanceof TextArea), 10);
    TestApp.onFx(() -> { text.setText("no licence\nat all"); return null; });
    TestApp.press(ButtonType.OK.getText());
    alert(en.get(Messages.INVALID_LICENSE));
    TestApp.press(ButtonType.OK.getText());
    // The refused text is stored exactly as entered.
    assertEquals("no licence\nat all", new LicenseData.LicenseDataStore().get().encrypted);
    assertEquals(en.get(Messages.LICENSE), TestApp.onFx(button::getText));
  }

  /**
   * Unlicensed, a save made 20 minutes ago in the last run holds the next save back for the rest of
   * the hour: the translator's Ctrl+S shows the minutes left and writes nothing.
   */
  @Test
  @Order(7)
  public void holdsSavesBackForAnHour() throws Exception {
    main();
    File in = Files.createTempDirectory("in").toFile();
    File file = new File(in, "edit.txt");
    Files.writeString(file.toPath(), "line 1\nline 2\n");
    Stage window = TestApp.open(en.get(Messages.TRANSLATOR));
    StyleClassedTextArea edit = TestApp.onFx(() -> {
      List<StyleClassedTextArea> areas = new ArrayList<>();
      collect(window.getScene().getRoot(), areas);
      // The second text area in tree order is the one the file is dropped on and typed into.
      return areas.get(1);
    });
    TestApp.drop(edit.getParent(), file);
    // This makes an unsaved edit, so that Ctrl+S has something to save.
    TestApp.onFx(() -> { edit.insertText(0, "typed "); return null; });

    // This is the floor of the minutes left, e.g. 39 when the check runs a few seconds past the 20
    // minutes. The assertion accepts this value or one more, because the shown count may be
    // rounded up.
    long minutes = (lastSave + 60 * 60_000L - System.currentTimeMillis()) / 60_000L;
    // This is Ctrl+S, with only the control flag set. It is fired later without waiting, so this
    // thread stays free to find and answer the alert the key brings up.
    Platform.runLater(() -> Event.fireEvent(edit,
        new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.S, false, true, false, false)));
    // Formatting the message with a line break as the minutes and keeping the first line gives the
    // text before the minutes.
    String text = alert(en.get(Messages.TRIAL_WAIT, "\n").split("\n")[0]);
    assertTrue(text.equals(en.get(Messages.TRIAL_WAIT, "" + (minutes + 1)))
        || text.equals(en.get(Messages.TRIAL_WAIT, "" + minutes)), text);
    TestApp.press(ButtonType.OK.getText());
    // Nothing is written, so the file still holds what it held before the drop.
    assertEquals("line 1\nline 2\n", Files.readString(file.toPath()));
  }

  /**
   * Collects every match in tree order, whereas TestApp.lookup stops at the first.
   */
  static void collect(Node node, List<StyleClassedTextArea> list) {
    if (node instanceof StyleClassedTextArea) list.add((StyleClassedTextArea)node);
    else if (node instanceof Parent) for (Node child: ((Parent)node).getChildrenUnmodifiable()) collect(child, list);
  }
}
