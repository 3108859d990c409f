/*
 * Shows the editable subtitle slot list in a table, with New, Save and Preview buttons and a file
 * holder, and keeps the table, buttons and playback position in step. The factory must create each
 * pane so that initialize binds the environment and slot repository before use. Selecting a row
 * seeks the media to that slot's start. A slot change from the navigator selects the matching row
 * under the following flag, so that selection does not seek back. Saving picks a format, asks for
 * a file when none is held, passes the license gate and writes the slots. Loading and New first
 * prompt if there are unsaved changes.
 */
package com.cm55.ve.main;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxBox;
import com.cm55.fx.FxButton;
import com.cm55.fx.FxFileChooser;
import com.cm55.fx.FxFileDropper;
import com.cm55.fx.FxFlowPane;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxObservableList;
import com.cm55.fx.FxSingleSelectionModel;
import com.cm55.fx.FxTable;
import com.cm55.fx.FxToggleButton;
import com.cm55.fx.winBounds.WindowBounds;
import com.cm55.miniSerial.Serialized;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.license.LicenseGate;
import com.cm55.ve.media.MediaController;
import com.cm55.ve.m.sub.SlotTimeIndexFactory;
import com.cm55.ve.m.sub.SubSlotNavigator;
import com.cm55.ve.m.sub.SubSlotRepository;
import com.cm55.ve.m.sub.SubtitleLayoutSettings;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.playback.FileSelector;
import com.cm55.ve.slot.FormatDialog;
import com.cm55.ve.slot.SearchDialog;
import com.cm55.ve.slot.Slot;
import com.cm55.ve.slot.SlotSearcher;
import com.cm55.ve.slot.SubFile;
import com.cm55.ve.slot.SubtitleReader;
import com.cm55.ve.slot.SubtitleWriter;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Region;

public class SubEditListPane implements FxNode {

  /** ルートとなるBorderPaneです */
  private FxBorderPane.Ver root;

  /** 環境 */
  private Environment context;

  /** メディアコントローラです */
  private MediaController mediaController;

  /** テーブルです */
  private FxTable<Slot> table;

  /** リストモデルです */
  private SubSlotRepository listModel;

  /** 表示リストです */
  private FxObservableList<Slot> rows;

  /** 選択モデルです */
  private FxSingleSelectionModel<Slot> selectionModel;

  /** 新規ボタンです */
  private FxButton newButton;

  /** 保存ボタンです */
  private FxButton saveButton;

  /** 編集時再生トグルボタンです */
  private FxToggleButton previewToggle;

  /** 選択済みファイルホルダです */
  @Inject private FileSelector fileHolder;

  /** 検索ダイアログです */
  private SearchDialog searchDialog;

  /** True while the table follows the navigator's slot, so that selecting the row does not seek. */
  private boolean following;

  /** スロットインデックスの作成 */
  @Inject private SlotTimeIndexFactory timeIndexFactory;

  /** サブタイトルリーダーです。 */
  @Inject private SubtitleReader subFileLoader;

  /** 字幕ライタです */
  @Inject private SubtitleWriter subFileWriter;

  /** フォーマット選択ダイアログです */
  @Inject private FormatDialog formatChooser;

  /** 保存できるか否かの判定をします */
  @Inject private LicenseGate saveValidator;

  @Inject private Messages messages;

  /** 検索ダイアログを生成するファクトリです */
  @Inject private SearchDialog.SearchDialogFactory searchDialogFactory;

  /** サブファイルを生成するファクトリです */
  @Inject
  private SubFile.SubFileFactory subFileFactory;

  private void initialize(Environment context, SubSlotRepository listModel) {

    this.context = context;
    this.mediaController = context.mediaControl;

    this.listModel = listModel;

    // ルートを生成します
    root = new FxBorderPane.Ver();
    root.node().setMinWidth(160);

    // A file dropped anywhere on the root goes through the same unsaved-changes prompt as other
    // loads.
    new FxFileDropper(root) {
      @Override
      protected void dropped(File file) {
        confirmAndLoad(file);
      }
    };

    // テーブルを生成します
    buildTable();
    // buildTable must run before the listeners below, because they use rows and selectionModel.
    root.setCenter(table);

    // リストモデルに変更があった場合ボタン有効/無効を行う
    listModel.addChangeListener(change -> updateButtons());

    // Selection is cleared before rows are removed so that it never points at a row that is about
    // to disappear. The buttons are then updated.
    rows.listenAboutToRemove(change -> {
      selectionModel.clearSelection();
      updateButtons();
    });

    // ボタンを生成します
    newButton = new FxButton(
      messages.get(Messages.NEW),
      event -> {
        if (listModel.dirtyProperty().get()) {
          // A true result means the user cancelled, so the list and file are left untouched.
          if (FxAlerts.okCancelCancel(root, messages.get(Messages.DISCARD_CHANGES))) return;
        }
        listModel.clear();
        // With no held file, the next save goes through the format choice and a file chooser.
        fileHolder.setFile(null);
      }).setEnabled(false);

    saveButton =
      new FxButton(messages.get(Messages.SAVE), event -> chooseFormatAndSave())
        .setEnabled(false);

    previewToggle =
      new FxToggleButton(messages.get(Messages.PREVIEW), selected -> ensureSearchDialog())
        .setEnabled(false);

    // The file holder's action saves to its current file, or falls back to choosing a format when
    // it holds none.
    fileHolder.onAction(evt -> saveSubFile());

    root.setBottom(
      new FxBox.Ver(
        new FxFlowPane(newButton, saveButton, previewToggle)
          .setPaddingSpacing(5),
            fileHolder));

    // ファイルホルダーの有効/無効を変更ステータスに基づいて決める
    listModel.dirtyProperty().addListener(new ChangeListener<Boolean>() {
      @Override
      public void changed(
          ObservableValue<? extends Boolean> observable,
          Boolean oldValue,
          Boolean newValue) {
        // The file holder is active exactly while the list has unsaved changes.
        fileHolder.setActive(newValue);
      }
    });

    // 現在再生中の位置に子あわせをする
    context.get(SubSlotNavigator.class)
      .addSlotChangedListener(event -> {

        Slot subSlot = event.slot;

        int index = rows.indexOf(subSlot);
        if (index < 0) {
          // A navigator slot that is not in the table drops any selection instead of selecting a
          // wrong row.
          selectionModel.clearSelection();
        } else {
          // following is true only around select. The selection listener sees it and skips
          // seeking, which stops a feedback loop between playback and selection. The row is then
          // scrolled into view.
          following = true;
          selectionModel.select(index);
          following = false;
          table.makeVisible(index);
        }
        updateButtons();
      });
  }

  public void openSearchDialog() {
    ensureSearchDialog();
    searchDialog.showingProperty().set(true);
  }

  /**
   * The search dialog is built lazily once; later calls, including the toggle, reuse it.
   */
  private void ensureSearchDialog() {
    if (searchDialog != null) return;

    searchDialog = searchDialogFactory.create(
      messages.get(Messages.PLAYER_TITLE),
        previewToggle.node(),
        SlotSearcher.ofSlots(rows,(subSlot -> {
          // The searcher seeks only if the found slot is still in the list.
          int index = rows.indexOf(subSlot);
          if (index >= 0) {
            mediaController.seek(subSlot.getRange().getStart());
          }
      })),
      SubEditListBounds.class
    );

    // On first creation the dialog is also shown, so the first press of the preview toggle opens
    // it.
    searchDialog.showingProperty().set(true);

    // 検索ダイアログのVisibleプロパティが変更をされたら、
    // それがトグルボタンに反映されるように
    previewToggle.bind(searchDialog.showingProperty());

    // Registered only once, because later calls return early at the null check.
    listModel.addChangeListener(change -> {
      searchDialog.refresh();
    });
  }

  public void applySettings(SubtitleLayoutSettings setting) {
    FxTable.ColumnState[] states = setting.getEditColumnStates();
    // When no column states are stored, the table keeps its default column layout.
    if (states != null)  table.setColumnStates(states);
  }

  public void restoreState(SubtitleLayoutSettings.RecoverState state) {
    try {
      // loadFile reports its own errors. Anything thrown while reading the saved file reference is
      // ignored, so startup continues.
      loadFile(state.subEditFile.getFile());
    }catch(Exception ex) {}
  }

  public void saveSettings(SubtitleLayoutSettings setting) {
    setting.setEditColumnStates(table.getColumnStates());
  }

  private void buildTable() {
    table = new FxTable<Slot>();
    table.setColumns(
      new FxTable.TextColumn<Slot>(
        messages.get(Messages.START_COLUMN),
        slot -> slot.startProperty),
      new FxTable.TextColumn<Slot>(
        messages.get(Messages.TEXT_COLUMN),
        slot -> slot.textProperty)
          .setPrefWidth(200));

    // The table shares the repository's slot list, so repository changes show up in the table
    // directly.
    table.setRows(rows = listModel.getSlots());
    selectionModel = table.getSelectionModel();

    selectionModel.listenSelection(sel -> {
      int index = sel.value;
      // A negative index means no selection, and a row selected to follow playback is not sought.
      if (index >= 0 && !following) mediaController.seek(rows.get(index).getRange().getStart());
      updateButtons();
    });
    table.setPlaceholder(new Label(messages.get(Messages.EMPTY_LIST_PLACEHOLDER)));
  }

  /** ファイルを読み込みます */
  private void confirmAndLoad(File file) {
    if (listModel.dirtyProperty().get()) {
      if (FxAlerts.okCancelCancel(root, messages.get(Messages.DISCARD_CHANGES))) return;
    }
    loadFile(file);
  }
  public void loadFile(File file) {
    try {
      // The dirty flag is cleared after the load, so a freshly loaded list counts as unchanged. On
      // any Throwable the trace is printed and an error dialog is shown, and the file holder keeps
      // its previous file.
      listModel.load(file);
      fileHolder.setFile(file);
      listModel.dirtyProperty().set(false);
    } catch (Throwable ex) {
      ex.printStackTrace();
      FxAlerts.error(root, ex.getMessage());
    }
  }

  public File getFile() {
    return fileHolder.getFile();
  }

  private void chooseFormatAndSave() {
    FormatDialog.Format format = formatChooser.chooseFormat(saveButton);
    // Formats other than SBV and SRT fall through to default and save nothing.
    switch (format) {
      case SBV :
        saveSbv();
        break;
      case SRT :
        saveSrt();
        break;
      default:
    }
  }
  private void saveSbv() {
    File fileToSave =
      createFileChooser(messages.get(Messages.SAVE_FILE_TITLE, "sbv"), "sbv")
        .showSaveDialog(saveButton);
    // A cancelled chooser returns null, which leaves the held file unchanged.
    if (fileToSave == null) return;
    fileHolder.setFile(fileToSave);
    saveSubFile();
  }

  private void saveSrt() {
    File fileToSave =
      createFileChooser(messages.get(Messages.SAVE_FILE_TITLE, "srt"), "srt")
        .showSaveDialog(saveButton);
    // A cancelled chooser returns null, which leaves the held file unchanged.
    if (fileToSave == null) return;
    fileHolder.setFile(fileToSave);
    saveSubFile();
  }

  private FxFileChooser createFileChooser(String message, String ext) {
    FxFileChooser fileChooser =
        new FxFileChooser().setTitle(message).addExtensions(ext);

    File mediaFile = mediaController.getFile();
    // The initial folder and name come from the loaded media. For example, /v/clip.mp4 with ext
    // srt gives folder /v and name clip.srt, and a media file named clip with no dot also gives
    // clip.srt. With no media loaded, the chooser opens with no preset folder or name.
    if (mediaFile != null) {
      String filename = mediaFile.getName();
      fileChooser.setInitDir(mediaFile.getParentFile());
      int extpos = filename.lastIndexOf('.');
      // 拡張子のないファイル名はそのまま使う
      String baseName = extpos < 0 ? filename : filename.substring(0, extpos);
      fileChooser.setInitName(baseName + "." + ext);
    }
    return fileChooser;
  }

  public void saveSubFile() {

    File fileToSave = fileHolder.getFile();
    // With no file yet, saving turns into save-as through the format choice, which sets a file and
    // comes back here.
    if (fileToSave == null) {
      chooseFormatAndSave();
      return;
    }

    // 保存できるか否かの判定をします
    if (!saveValidator.check(fileHolder)) return;

    try {
      SubFile subFile =
        subFileFactory.create(
          listModel.getSlots(),
          fileToSave,
          timeIndexFactory, context);

      subFileWriter.write(subFile, fileToSave);
      // The dirty flag is cleared only after a successful write. On failure an error is shown and
      // the list stays dirty.
      listModel.dirtyProperty().set(false);

    } catch (Exception ex) {
      FxAlerts.error(root, ex.getMessage());
    }
  }

  private void updateButtons() {
    // All three buttons are enabled exactly when the list has at least one row, so an empty list
    // disables New as well.
    boolean someRows = rows.size() > 0;

    newButton.setEnabled(someRows);
    saveButton.setEnabled(someRows);
    previewToggle.setEnabled(someRows);
  }

  public Region getRegion() {
    return root.node();
  }

  @Override
  public Node node() {
    return getRegion();
  }

  @Singleton
  public static class SubEditListPaneFactory {

    @Inject private Provider<SubEditListPane> provider;

    public SubEditListPane create(Environment context) {
      // The repository must already be registered in the environment, as SubEditWindow does before
      // its panels are initialized.
      SubSlotRepository subtitlesModel = context.get(SubSlotRepository.class);
      SubEditListPane pane = provider.get();
      pane.initialize(context, subtitlesModel);
      return pane;
    }
  }

  @Serialized(key = -6344966414390418507L)
  public static class SubEditListBounds extends WindowBounds {
    /**
     * These bounds are handed to the search dialog and default to a 300 by 400 window centered by
     * centering().
     */
    public SubEditListBounds() {
      width = 300; height = 400;
      centering();
    }
  }

}
