/*
 * Builds the cut-point panel: a table bound to the CutPointsModel's point list, clear, CSV-export
 * and edit buttons, a cut-file selector, and a drop target for cut files. Selection flows both
 * ways. A selection request from the model selects the table row with following set, so no seek
 * happens. A selection made by hand seeks the player to that point. Saving, loading and exporting
 * disable the model, and the model's enabled flag is mirrored onto the file selector's active
 * state. Views come from CutPointsViewFactory, which calls bind before returning them. Edit runs
 * the output dialog and passes a cutter and writer to CutWriteRunner.
 */
package com.cm55.ve.cutter;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxAlign;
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
import com.cm55.fx.FxTable.CheckColumn;
import com.cm55.fx.FxTable.Column;
import com.cm55.fx.FxTable.ColumnState;
import com.cm55.fx.FxTable.TextColumn;
import com.cm55.fx.FxTable.TextFieldColumn;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.cut.model.CutPoint;
import com.cm55.ve.cut.model.CutPointsModel;
import com.cm55.ve.cut.model.CutSetting;
import com.cm55.ve.cut.model.CutState;
import com.cm55.ve.cut.model.CutWriter;
import com.cm55.ve.cut.model.SelectionModel;
import com.cm55.ve.license.LicenseGate;
import com.cm55.ve.media.MediaController;
import com.cm55.ve.playback.BusyModel;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.playback.FileSelector;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;
import javafx.stage.FileChooser.ExtensionFilter;

public class CutPointsView implements FxNode {

  /**
   * Created in bind; node() and getPane return its node.
   */
  public FxBorderPane.Ver pane;

  private Environment environment;
  private BusyModel busyModel;

  /* このView用のモデル */
  private CutPointsModel cutPointsModel;
  /**
   * 切頭切尾マーカー情報テーブル
   */
  private FxTable<CutPoint> table;

  /* カットポイントの選択モデル */
  private SelectionModel cutPointSelector;

  /* Rows用 */
  private FxObservableList<CutPoint> rows;

  /* テーブル用 選択モデル */
  private FxSingleSelectionModel<CutPoint> selection;

  /** True while the table follows the playback time, so that selecting the row does not seek. */
  private boolean following;

  /* 操作ボタン */
  private FxButton clearButton;
  private FxButton editButton;
  private FxButton exportButton;

  /* カットファイル用 */
  @Inject
  private FileSelector cutFileModel;

  /**
   * カットポイントモデルのメディアコントローラ
   */
  private MediaController mediaControl;

  @Inject
  LicenseGate confirmer;
  
  @Inject
  private Messages messages;

  @Inject
  private CutWriteRunner writeRunner;

  @Inject
  private CutSetting.CutSettingStore cutSettingStore;

  private CutSetting cutSetting;

  @Inject
  private CutOutputDialog cutSettingDialog;
  
  /**
   * Only the factory calls this; every field the view uses later is set here.
   */
  private void bind(Environment environ, CutPointsModel cutPointsModel) {
    this.environment = environ;
    this.cutPointsModel = cutPointsModel;
    busyModel = environ.busyModel;

    mediaControl = cutPointsModel.getMediaControl();

    /* 選択モデルからの選択リクエストをテーブルに反映する */
    cutPointSelector = cutPointsModel.getSelectionModel();
    cutPointSelector.addSelectionListener(ev -> {
      SelectionModel.Selection sel = ev.selection;
      // A negative index from the model clears the table selection.
      if (sel.index < 0) {
        selection.clearSelection();
        return;
      }
      // The flag is raised only around select, so the table's listener updates the buttons but
      // skips the seek; the row is then scrolled into view.
      following = true;
      selection.select(sel.index);
      following = false;
      table.makeVisible(sel.index);
    });

    pane = new FxBorderPane.Ver();

    /* ドロップ */
    new FxFileDropper(pane) {
      @Override
      public void dropped(File file) {
        // Drops are ignored while busy. When the model is enabled, a confirmation is shown and the
        // drop is abandoned if okCancelCancel returns true.
        if (!busyModel.ensureIdle()) return;

        if (cutPointsModel.isEnabled()) {
          if (FxAlerts.okCancelCancel(pane, messages.get(messages.CONFIRM_DROP))) return;
        }
        openFile(file);
      }
    };

    this.cutPointsModel = cutPointsModel;
    // buildTable assigns table, rows and selection, so it must run before the rows listeners below
    // are attached.
    buildTable();
    pane.setCenter(table);

    /* リスト変更 */
    rows.listenListChanged(ev -> {
      if (!busyModel.ensureIdle()) return;
      updateButtons();
    });

    rows.listenAboutToRemove(ev -> {
      // The table selection is cleared before any row leaves the list.
      selection.clearSelection();
    });

    /* リセットボタン */
    clearButton = new FxButton(messages.get(messages.CLEAR_BUTTON), button -> {
      if (!busyModel.ensureIdle()) return;
      // reset runs only after the user confirms with OK.
      FxAlerts.okCancelOk(clearButton, //
          messages.get(messages.CONFIRM_CLEAR), () -> {
            reset();
          });
    }).setEnabled(false);

    /* CSVエクスポートボタン */
    exportButton = new FxButton(messages.get(messages.EXPORT_CSV_BUTTON), b -> exportCsv())
      .setEnabled(false);

    /* 編集ボタン */
    editButton = new FxButton(messages.get(messages.EDIT_BUTTON), b -> {
      if (!busyModel.ensureIdle()) return;
      edit();
    }).setEnabled(false);

    /* カットポイントの有効状態が変化 */
    cutPointsModel.enabledProperty().addListener(new ChangeListener<Boolean>() {
      public void apply(ObservableValue<? extends Boolean> ev, Boolean oldValue, Boolean newValue) {
        // The selector's active state follows the model's enabled flag on every change.
        cutFileModel.setActive(newValue);
      }
      @Override
      public void changed(ObservableValue<? extends Boolean> ev, Boolean oldValue, Boolean newValue) {
        apply(ev,oldValue,newValue);
      }
    });

    FxFlowPane buttons = new FxFlowPane(clearButton, exportButton, editButton)
      .setPaddingSpacing(5);

    // FileSelectorを接続
    cutFileModel.onAction((b) -> saveCutFile());
    
    pane.setBottom(new FxBox.Ver(buttons, cutFileModel));
  }

  /**
   * Clears the points, disables the model and forgets the cut file, so the next save falls back to
   * CSV export.
   */
  public void reset() {
    cutPointsModel.clearCutPoints();
    cutPointsModel.disable();
    cutFileModel.setFile(null);
  }

  /*
   * FileSelectorのファイルにカットポイントを保存する。ファイル未指定ならCSVエクスポートする
   */
  public void saveCutFile() {
    // With no file in the selector, saving becomes an export that asks for a file and then records
    // it.
    File file = cutFileModel.getFile();
    if (file == null) {
      exportCsv();
      return;
    }

    if (!confirmer.check(cutFileModel)) return;

    try {
      cutPointsModel.save(file);
      // The model is disabled only after a successful save; on IOException it stays as it was and
      // the error is shown.
      cutPointsModel.disable();
    } catch (IOException e) {
      FxAlerts.error(pane, e.getMessage());
    }
  }

  /**
   * カラム情報を適用する。
   * 
   * @param setting
   */
  public void applyColumnStates(CutState  setting) {
    ColumnState[] states = setting.getColumnStates();
    // Null states leave the table's current columns untouched.
    if (states != null) table.setColumnStates(states);
  }
  
  public void saveColumnStates(CutState setting) {
    setting.setColumnStates(table.getColumnStates());
  }
  
  public BorderPane getPane() {
    return pane.node();
  }

  /**
   * テーブル。
   */
  private void buildTable() {
    /* テーブルの構築 */
    table = new FxTable<CutPoint>();

    /* テーブルのカラムを定義 */
    table.setColumns(//
        new Column<CutPoint>(messages.get(messages.NUMBER_COLUMN), c -> c.number, FxAlign.RIGHT) //
            .setPrefWidth(30), //
        new TextColumn<CutPoint>(messages.get(messages.TIME_COLUMN), //
            cp -> FxTable.FixedValue.w(cp.getTimeText())),
        new TextColumn<CutPoint>(messages.get(messages.TIME_DISPLAY_COLUMN), //
            cp -> cp.timeDisplay),
        new CheckColumn<CutPoint>(messages.get(messages.ENABLED_COLUMN), c -> c.enabled,
            FxAlign.CENTER).setCallback(v -> {
              // Toggling any row's enabled check enables the whole model.
              toggleCut();
            }).setPrefWidth(30),
        new FxTable.ButtonColumn<>(messages.get(messages.DELETE), messages.get(messages.DELETE), (i) -> {
          if (!busyModel.ensureIdle()) return;
          // The first cut point, row 0, can never be deleted.
          if (i == 0) {
            FxAlerts.error(table, messages.get(messages.CANNOT_DELETE_FIRST));
            return;
          }
          cutPointsModel.removeCutPoint(i);
        }).setAlign(FxAlign.CENTER), //
        new TextFieldColumn<CutPoint>(messages.get(messages.LABEL_COLUMN), c -> c.label)
          .setPrefWidth(100));

    /* テーブルに行を設定 */
    table.setRows(rows = cutPointsModel.getCutPoints());

    this.selection = table.getSelectionModel();

    /* テーブルの選択の変化判定 */
    selection.listenSelection(ev -> {
      /* 選択された行の位置に移動 */
      int index = ev.value;
      // A seek happens only for a real row picked by hand; the buttons are refreshed for every
      // selection change.
      if (index >= 0 && !following) {
        CutPoint e = rows.get(index);
        // Selecting a row by hand seeks the player to that cut point.
        cutPointsModel.getMediaControl().seek(e.getNodeTime().millis);
      }
      updateButtons();
    });
  }

  private void toggleCut() {
    cutPointsModel.enable();
  }

  private void updateButtons() {
    // More than one row is needed; with only the first cut point present, all three buttons are
    // disabled.
    boolean someExists = rows.size() > 1;

    selection.getSelectedIndex();

    clearButton.setEnabled(someExists);
    exportButton.setEnabled(someExists);
    editButton.setEnabled(someExists);
  }

  private void exportCsv() {
    /* まず、ファイルを選択して */
    File mediaFile = mediaControl.getFile();
    // The suggested CSV name is the media name without its last extension, e.g. clip.mp4 gives
    // clip.csv; a name without a dot, such as clip, also gives clip.csv.
    String name = mediaFile.getName();
    int dot = name.lastIndexOf('.');
    if (dot < 0) dot = name.length();
    File initFile = new File(mediaFile.getParentFile(), name.substring(0, dot) + ".csv");

    File outputFile = new FxFileChooser().setTitle(messages.get(messages.SAVE_CSV_TITLE))
      .setInitFile(initFile)
      .addExtensionFilters(new ExtensionFilter("csv", "*.csv"))
      .showSaveDialog(exportButton);
    if (outputFile == null) return;

    // The license gate is checked after a file is chosen, before anything is written.
    if (!confirmer.check(exportButton)) return;
    
    try {
      cutPointsModel.save(outputFile);
      cutPointsModel.disable();
      // Remembers the exported file, so later saves through the selector write to it without a
      // dialog.
      cutFileModel.setFile(outputFile);
    } catch (IOException e) {
      FxAlerts.error(exportButton, e.getMessage());
    }
  }

  public File getFile() {
    return cutFileModel.getFile();
  }

  void openFile(File inputFile) {
    try {
      // A failed load leaves the model's enabled state and the selector's file unchanged and shows
      // the error.
      cutPointsModel.load(inputFile);
      cutPointsModel.disable();
      cutFileModel.setFile(inputFile);
    } catch (Exception e1) {
      FxAlerts.error(table, e1.getMessage());
    }
  }

  /**
   * 編集
   */
  private void edit() {
    // The setting is read from the store once, then kept in the field across edits.
    if (cutSetting == null) cutSetting = cutSettingStore.get();
    cutSetting.setInputFile(environment.mediaControl.getFile().getName());
    var result
        = cutSettingDialog.show(editButton,
      new CutOutputDialog.DialogInput(cutSetting, cutPointsModel.getCutPoints()));

    // Null means the dialog was dismissed; nothing is stored or written.
    if (result == null) return;

    if (!confirmer.check(editButton)) return;
    
    // The accepted setting is kept in the field and persisted before the writer is built from it.
    cutSetting = result;
    cutSettingStore.put(cutSetting);

    /*
     * カット設定から書き出し器をつくる
     */
    CutWriter cutWriter = cutPointsModel.createWriter(cutSetting);

    this.writeRunner.run(editButton, busyModel, cutPointsModel.getCutter(true), cutWriter);

  }

  @Singleton
  public static class CutPointsViewFactory {

    @Inject
    private Provider<CutPointsView> viewProvider;

    /**
     * Each call gets a new view from the provider and binds it before returning it.
     */
    public CutPointsView create(Environment c, CutPointsModel m) {
      CutPointsView v = viewProvider.get();
      v.bind(c, m);
      return v;
    }

  }

  @Override
  public Node node() {
    return getPane();
  }

}
