/*
 * Builds the upper reference pane: an editable rich text area, a search toggle, a file selector
 * used as the save button, and check boxes for view sync and web search. Like EditingArea it
 * tracks a dirty flag, loads dropped files and opens a search dialog on Ctrl+F, but it has no
 * save-as, so saving needs a file already loaded. The editor field is package-visible so that
 * EditingArea can center lines in it. With web search on, a mouse release in the text hands the
 * selection to a ClipboardCopier, whose onCopied sets it as the query of the shared
 * SearchUrlBuilder.
 */
package com.cm55.ve.editor;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxBox;
import com.cm55.fx.FxButton;
import com.cm55.fx.FxCheckBox;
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
import com.cm55.ve.search.SearchUrlBuilder;
import com.cm55.ve.settings.EditorSettingsManager;
import com.cm55.ve.timeline3.ClipboardCopier;
import com.cm55.ve.timeline3.TextFileReader;
import com.cm55.ve.timeline3.TextFileWriter;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.Pane;

/**
 * Specifies an area for editing a reference text file
 * in the TranslatorView.
 *
 * Edit this file as a reference when editing a text file.
 *
 */

public class ReferenceArea implements FxNode {

  /** 編集用フィールド */
  FxRichTextArea editor;

  private @Inject TextFileReader fileLoader;

  private @Inject EditorSettingsManager editorSettings;

  private FxTitledBorder frame;

  /**
   * synchronizeCheck is bound to the shared "SYNC" property; webSearchCheck is read at each mouse
   * release in the web-search handler.
   */
  private FxCheckBox synchronizeCheck, webSearchCheck;

  private @Inject TextFileWriter fileSaver;

  /** ダーティフラグ */
  private SimpleBooleanProperty dirty = new SimpleBooleanProperty();

  /** 現在のファイル */
  private @Inject FileSelector currentFile;

  private @Inject SearchDialog.SearchDialogFactory searchFactory;
  private SearchDialog searchDialog;

  private @Inject LicenseGate confirmGuard;

  public boolean isDirty() {
    return dirty.get();
  }

  /**
   * Must run before loadSettings, storeSettings and getPane, which use the check boxes and frame
   * created here.
   */
  public void setup(Environment environ) {
    // テキストエリア
    editor = new FxRichTextArea()
      .setEditable(true)
      .setFontSize(editorSettings.getSettings().editFontSize)
      .setTextChangedCallback(text -> dirty.set(true));
    // Only Ctrl+F is handled here; this area has no Ctrl+S shortcut.
    editor.getTextArea().setOnKeyPressed(event -> {
      if (!event.isControlDown()) return;
      if (event.getCode() == KeyCode.F) {
        openSearch();
        searchDialog.getShowingProperty().set(true);
      }
    });

    // Drag and drop
    new FxFileDropper(editor) {
      @Override
      public void dropped(File file) {
        // When the discard confirmation returns true the drop is ignored and the edits are kept.
        if (isDirty()) {
          if (FxAlerts.okCancelCancel(editor, messages.get(Messages.DISCARD_CHANGES))) return;
        }
        openFile(file);
      }
    };

    // 選択テキストによるWeb検索
    bindWebSearch(environ);

    // The first press creates and shows the dialog; later presses find it already made, and the
    // toggle stays bound to its showing property.
    searchToggle = new FxToggleButton(messages.get(Messages.SEARCH), value -> {
      if (openSearch()) searchDialog.getShowingProperty().set(true);
    });

    // 現在のファイルへの保存
    currentFile.bindEnabled(dirty).onAction(
        (FxButton button) -> saveToFile());

    // The cast requires the environment to hold a SimpleBooleanProperty under "SYNC", as
    // TranslatorView registers.
    synchronizeCheck = new FxCheckBox("Synchronize View Position")
        .bind((SimpleBooleanProperty)environ.getByName("SYNC"));
    webSearchCheck = new FxCheckBox("Enable Web Search/Dictionary");

    // 部品のレイアウト
    FxBorderPane.Ver borderPane = new FxBorderPane.Ver();
    borderPane.setCenter(editor);
    FxBox.Hor checks = new FxBox.Hor(synchronizeCheck, webSearchCheck)
        .setSpacing(5);
    // Bottom row: search toggle and file selector on the left, the option check boxes next to
    // them.
    FxBorderPane.Hor bottomPane = new FxBorderPane.Hor(
        new FxBorderPane.Hor(new FxTitledBorder(messages.get(Messages.SEARCH), searchToggle), currentFile, null),
        new FxTitledBorder("options", checks), null);
    borderPane.setBottom(bottomPane);

    // 枠をつけて終わり
    frame = new FxTitledBorder("reference area", borderPane);
  }

  /** 検索ボタン */
  private FxToggleButton searchToggle;

  /**
   * Same lazy single dialog as in EditingArea, but with ReferenceAreaBounds so its window geometry
   * is stored separately.
   */
  private boolean openSearch() {
    if (searchDialog != null) return false;
    searchDialog = searchFactory.create("Reference Area Search", editor, new TextSearchEngine(ReferenceAreaBounds.class) {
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

  /**
   * Webによる辞書検索を設定する。
   */
  @SuppressWarnings("deprecation")
  private void bindWebSearch(Environment environ) {

    // 選択テキストを検索用に渡す処理。
    ClipboardCopier searcher = new ClipboardCopier(new ClipboardCopier.TextEditor() {

      @Override
      public String getSelectedText() {
        return editor.getTextArea().getSelectedText();
      }

      @Override
      public int getCaretPosition() {
        return editor.getTextArea().getCaretPosition();
      }

      @Override
      public void selectRange(int beginPos, int nextLineHeadPos) {
        editor.getTextArea().selectRange(beginPos, nextLineHeadPos);
      }

      @Override
      public String getText() {
        return editor.getTextArea().getText();
      }

      // The copied text becomes the web search query. The reference text itself is
      // never modified.
      @Override
      public void onCopied(String text) {
        environ.get(SearchUrlBuilder.class).setQuery(text);
      }
    });

    // 選択テキストにしたがって、ヘルプを表示する
    editor.getTextArea().setOnMouseReleased(me -> {
      // The check box is read at every release, so toggling it takes effect at once; the window is
      // focused before the selection is copied.
      if (!webSearchCheck.isSelected()) return;
      environ.focusWindow();
      searcher.copySelection();
    });

  }

  /**
   * 内容を読み込む。
   */
  private void openFile(File file) {
    // On a read error the previous text, file and dirty flag are kept and only an alert is shown.
    try {
      editor.setText(fileLoader.readText(file));
      currentFile.setFile(file);
      // Must follow setText, whose text-changed callback sets dirty again.
      dirty.set(false);
      // Queued with runLater, so the view goes back to the first line after the current handler
      // has finished.
      Platform.runLater(()->editor.makeLineCentered(0));
    } catch (IOException ex) {
      FxAlerts.error(null, ex.getMessage());
    }
  }

  /**
   * 現在のファイルに編集内容を保存する。
   *
   */
  private void saveToFile() {
    // Without a loaded file there is no save and no dialog.
    File file = currentFile.getFile();
    if (file == null) return;

    // ライセンスチェック
    if (!confirmGuard.check(currentFile)) return;

    try {
      fileSaver.write(file, editor.getText());
      dirty.set(false);
    } catch (IOException ex) {
      FxAlerts.error(null, ex.getMessage());
    }
  }

  /**
   * Restores only the web search flag; files come back through restoreSettings, which
   * TranslatorView calls only after the user accepts.
   */
  public void loadSettings(ViewSettings setting) {
    webSearchCheck.setSelected(setting.webSearch);
  }

  public void restoreSettings(ViewSettings setting) {
    openFile(setting.refFile.getFile());
  }

  /**
   * Stores the file path, which may be null, and the web search flag for the next start.
   */
  public void storeSettings(ViewSettings setting) {
    setting.refFile.setFile(currentFile.getFile());
    setting.webSearch = webSearchCheck.isSelected();
  }

  public Pane getPane() {
    return frame.node();
  }

  @Override
  public javafx.scene.Node node() {
    return frame.node();
  }

  /**
   * Default geometry for this area's search dialog: a 300x400 window, centered.
   */
  @Serialized(key=7657069992812276643L)
  public static class ReferenceAreaBounds extends WindowBounds {
    public ReferenceAreaBounds() {
      width = 300;
      height = 400;
      centering();
    }
  }

}
