/*
 * Builds the lower pane of the translator window: a rich text area with a search toggle, a file
 * selector that doubles as the save button, a "Save New" button and a help button. setup must run
 * before any other method, because it creates the editor and the frame. Every text change sets the
 * dirty flag, and only a successful load or save clears it. When the shared "SYNC" property is on,
 * caret moves and scrolls center the matching line number in the reference area's editor. Saving
 * passes the license gate first, and save falls back to saveAs when no file has been chosen yet.
 */
package com.cm55.ve.editor;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxBox;
import com.cm55.fx.FxButton;
import com.cm55.fx.FxFileChooser;
import com.cm55.fx.FxFileDropper;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxRichTextArea;
import com.cm55.fx.FxTitledBorder;
import com.cm55.fx.FxToggleButton;
import com.cm55.fx.winBounds.WindowBounds;
import com.cm55.miniSerial.Serialized;
import com.cm55.ve.license.LicenseGate;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.playback.FileSelector;
import com.cm55.ve.playback.HelpButton;
import com.cm55.ve.settings.EditorSettingsManager;
import com.cm55.ve.settings.SettingSerializer;
import com.cm55.ve.timeline3.TextFileReader;
import com.cm55.ve.timeline3.TextFileWriter;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

/**
 * Specifies an area for editing a text file in the TranslatorView.
 *
 * The contents of this area can be saved to a file.
 */

public class EditingArea implements FxNode {

  /**
   * Created in setup and null until then; the search dialog, the file dropper and the settings
   * methods all work on this instance.
   */
  private FxRichTextArea editor;

  @Inject
  private TextFileReader fileLoader;

  @Inject
  private TextFileWriter fileSaver;

  @Inject
  private EditorSettingsManager editorSettings;

  private FxTitledBorder frame;

  @Inject
  private FileSelector currentFile;

  private ReferenceArea referenceArea;

  /**
   * Set by the text-changed callback and cleared only after a successful load or save; the file
   * selector's save action is enabled from it, and TranslatorView.canClose reads it through
   * isDirty.
   */
  private SimpleBooleanProperty dirty = new SimpleBooleanProperty();

  /**
   * The property the environment holds under "SYNC"; TranslatorView registers it and
   * ReferenceArea's check box binds the same property, so toggling the box reaches the listener
   * below.
   */
  private BooleanProperty syncEnabled;

  private Environment environment;

  /**
   * environ must already hold "SYNC", and refArea must be set up before any caret move or scroll,
   * because centerLine reaches into its editor.
   */
  public void setup(Environment environ, ReferenceArea refArea) {
    this.environment = environ;
    this.referenceArea = refArea;

    syncEnabled = environ.getByName("SYNC");

    // Fires on turning sync off as well, but then centerLine returns at once, so only switching it
    // on moves the reference area.
    syncEnabled.addListener((observable, oldValue, newValue) -> {
      // 同期が有効になったときに、テキストカーソルの位置に追随する
      scrollToCaretLine();
    });

    // テキストエリア
    editor = new FxRichTextArea()
      .setCaretPositionCallback(caret -> onCaretMoved())// caretの位置変更時アクション登録
      .setFontSize(editorSettings.getSettings().editFontSize)
      .setTextChangedCallback(text -> dirty.set(true))
      .setPureScrollCallback(scroll -> onScrolled());

    // Ctrl+F creates the dialog on first use and shows it; later presses only reshow the existing
    // dialog. Ctrl+S goes through save, which turns into saveAs when no file is set.
    editor.getTextArea().setOnKeyPressed(event -> {
      if (!event.isControlDown()) return;
      if (event.getCode() == KeyCode.F) {
        openSearch();
        searchDialog.getShowingProperty().set(true);
      } else if (event.getCode() == KeyCode.S) save();
    });

    // The scroll pane, not the bare text area, is what the custom pane sizes and places.
    Region textAreaScrollPane = editor.getScrollPane();

    environ.focusNode = editor.getTextArea();

    Button setButton = new Button(messages.get(Messages.SET_BUTTON));
    setButton.setOnAction(event -> {
    });

    // テキストエリアを全面に広げ、ボタンを右下に置く
    Pane pane = new Pane() {
      @Override
      public void layoutChildren() {
        super.layoutChildren();
        // Stretches the text area over the whole pane and pins the button to the lower right, e.g.
        // a 800x600 pane with a 60x25 button puts it at (720, 565), 20 px from the right and 10 px
        // from the bottom.
        double width = getWidth(), height = getHeight();
        textAreaScrollPane.relocate(0, 0);
        textAreaScrollPane.resize(width, height);
        setButton.relocate(width - setButton.getWidth() - 20 , height - setButton.getHeight() - 10);
      }
    };
    pane.getChildren().addAll(textAreaScrollPane, setButton);

    // Drag and drop
    new FxFileDropper(editor) {
      @Override
      public void dropped(File file) {
        // Dropping a file over unsaved edits asks first; when the confirmation returns true the
        // drop is ignored and the edits are kept.
        if (dirty.get()) {
          if (FxAlerts.okCancelCancel(FxNode.wrap(textAreaScrollPane), messages.get(Messages.DISCARD_CHANGES))) return;
        }
        openFile(file);
      }
    };

    // The first press creates the dialog and pushes the toggle's value into its showing property;
    // after that openSearch returns false and the toggle stays bound to that property instead.
    searchToggle = new FxToggleButton(messages.get(Messages.SEARCH), value -> {
      if (openSearch()) {
        searchDialog.getShowingProperty().set(value);
      }
    });

    // 新規保存ボタン
    saveNewButton = new FxButton("Save New",
        event -> saveAs());

    // 現在のファイルへの保存
    currentFile.bindEnabled(dirty).onAction(
        (FxButton button) -> save());

    // 部品のレイアウト
    FxBorderPane.Ver borderPane = new FxBorderPane.Ver();
    borderPane.setCenter(FxNode.wrap(pane));
    borderPane.setBottom(new FxBorderPane.Hor(
        new FxTitledBorder(messages.get(Messages.SEARCH), searchToggle),
        currentFile,
        new FxBox.Hor(
            new FxTitledBorder("save new", saveNewButton),
            new FxTitledBorder("help", helpButton.withEnvironment(environ)))));

    // 枠をつけて終わり
    frame = new FxTitledBorder("editing area", borderPane);
  }

  private @Inject SearchDialog.SearchDialogFactory searchDialogFactory;
  private SearchDialog searchDialog;

  private @Inject LicenseGate confirmGuard;

  private FxButton saveNewButton;

  /**
   * Creates at most one dialog per area and returns true only on the call that created it. onMatch
   * puts the caret after the hit, selects it and centers its line: a hit at offset 10 for "cat"
   * puts the caret at 13 and selects 10..13.
   */
  private boolean openSearch() {
    if (searchDialog != null) return false;
    // Passing EditingAreaBounds keeps this dialog's window geometry apart from the reference
    // area's dialog.
    searchDialog = searchDialogFactory.create("Editing Area Search", editor, new TextSearchEngine(EditingAreaBounds.class) {
      @Override
      public void onMatch(String word, SearchHit found) {
        final int endOfWord = found.offset + word.length();
        editor.setCaretPosition(endOfWord);
        editor.setTextSelected(found.offset, endOfWord);
        editor.makeLineCentered(editor.getCaretLine());
      }
    });
    searchToggle.bind(searchDialog.getShowingProperty());
    return true;
  }

  private @Inject Messages messages;

  private @Inject HelpButton helpButton;

  private FxToggleButton searchToggle;

  public boolean isDirty() {
    return dirty.get();
  }

  /**
   * 編集エリアのキャレット行に参照エリアを追随させる。
   */
  private void scrollToCaretLine() {
    // EditingArea
    int line = editor.getCaretLine();
    centerLine(line);
  }

  /**
   * Does nothing while sync is off; otherwise the centering is queued with Platform.runLater and
   * runs after the current event handler returns.
   */
  private void centerLine(int line) {
    // 同期が無効ならばなにもしない
    if (!syncEnabled.get()) return;
    // 参照エリアの該当行を中央に表示する
    Platform.runLater(()-> {
      // The editing area's line index is used unchanged as the reference area's line, so the two
      // texts are aligned line for line.
      referenceArea.editor.makeLineCentered(line);
    });
  }

  /**
   * caretの位置が変更されたときの処理を定義する。
   */
  private void onCaretMoved() {
    scrollToCaretLine();
  }

  /**
   * スクロールされたとき。
   */
  private void onScrolled() {
    // スクロール位置に基づく同期を行う
    centerLine(editor.getVisibleCenter());
  }

  /**
   * 内容を読み込む。
   */
  private void openFile(File file) {
    // On a read error the editor text, current file, title and dirty flag all stay as they were,
    // and only an error alert is shown.
    try {
      editor.setText(fileLoader.readText(file));
      currentFile.setFile(file);
      environment.titleProperty.set(file.getName());
      // Must follow setText, whose text-changed callback has just set dirty back to true.
      dirty.set(false);
    } catch (IOException ex) {
      FxAlerts.error(null, ex.getMessage());
    }
  }

  /**
   * Persists the directory last used by saveAs, so the next chooser opens there.
   */
  private @Inject EditingSetting.EditingSettingProvider settingProvider;

  /**
   * Nothing changes when the license check fails or the chooser is cancelled.
   */
  private void saveAs() {
    // ライセンスチェック
    if (!confirmGuard.check(saveNewButton)) return;
    EditingSetting setting = settingProvider.get();
    FxFileChooser fc = new FxFileChooser().setTitle(messages.get(Messages.SAVE_NEW_TITLE)).addExtensions("txt");
    if (setting.dir != null) fc.setInitDir(setting.dir);
    File file = fc.showSaveDialog(editor);
    if (file == null) return;

    // The directory is stored before the write, so it is remembered even if the write then fails.
    setting.dir = file.getParentFile().getAbsolutePath();
    settingProvider.put(setting);
    // Title and current file switch to the new file only after the write succeeded.
    if (!saveToFile(file)) return;
    environment.titleProperty.set(file.getName());
    currentFile.setFile(file);
  }

  private void save() {
    File file = currentFile.getFile();
    if (file == null) {
      saveAs();
      return;
    }
    // Only a file already chosen reaches here; the license gate is checked against the file
    // selector node.
    if (!confirmGuard.check(currentFile)) return;
    saveToFile(file);
  }

  /**
   * 指定されたファイルに編集内容を保存する。
   */
  private boolean saveToFile(File file) {
    // Returns true only when the write succeeded, and only then clears dirty; a failure leaves
    // dirty set and shows an alert.
    try {
      fileSaver.write(file, editor.getText());
      dirty.set(false);
      return true;
    } catch (IOException ex) {
      FxAlerts.error(null, ex.getMessage());
      return false;
    }
  }

  public void loadSettings(ViewSettings setting) {}

  /**
   * TranslatorView calls this only when both files were saved, so the file is not null here. After
   * loading, the saved line is centered and the reference area then follows the caret line.
   */
  public void restoreSettings(ViewSettings setting) {
    openFile(setting.editFile.getFile());
    editor.makeLineCentered(setting.editLineNumber);
    scrollToCaretLine();
  }

  /**
   * Records the visible center line, which restoreSettings centers again on the next start.
   */
  public void storeSettings(ViewSettings setting) {
    setting.editFile.setFile(currentFile.getFile());
    setting.editLineNumber = editor.getVisibleCenter();
  }

  /**
   * Returns the same framed pane as getContent and node.
   */
  public Pane getPane() {
    return frame.node();
  }

  public Pane getContent() {
    return frame.node();
  }

  @Override
  public javafx.scene.Node node() {
    return getContent();
  }

  /**
   * Serialized holder for the last save-as directory; dir stays null until the first save-as.
   */
  @Serialized(key=3177101538795075311L)
  public static class EditingSetting {
    public String dir;

    @Singleton
    public static class EditingSettingProvider extends SettingSerializer<EditingSetting> {
      public EditingSettingProvider() {
        super(EditingSetting.class);
      }
    }
  }

  /**
   * Default geometry for this area's search dialog: a 300x400 window, centered.
   */
  @Serialized(key=-5087171445576797922L)
  public static class EditingAreaBounds extends WindowBounds {
    public EditingAreaBounds() {
      width = 300;
      height = 400;
      centering();
    }
  }

}
