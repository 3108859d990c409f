/*
 * Builds the subtitle concatenation panel: a table of the subtitle files held by a
 * ConcatListModel, buttons to clear, remove, export and search, a file-drop target, and the save
 * control from FileSelector. SubtitleListPanelFactory takes an injected panel and runs init before
 * handing it out, and the table and button code assumes init has run. Selecting a row seeks the
 * media to that file's start time. ConcatController events move the selection to the file of the
 * current slot, with the following flag set so that this move does not seek. Export asks for a
 * format, a destination and a license check, then writes the result of ConcatBuilder; save reuses
 * the remembered destination or falls back to export, and the model's modified flag decides
 * whether the save control is active.
 */
package com.cm55.ve.concatui;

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
import com.cm55.fx.FxToggleButton;
import com.cm55.fx.winBounds.WindowBounds;
import com.cm55.miniSerial.Serialized;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.concatui.model.ConcatBuilder;
import com.cm55.ve.concatui.model.ConcatComponentFactory;
import com.cm55.ve.concatui.model.ConcatController;
import com.cm55.ve.concatui.model.ConcatListModel;
import com.cm55.ve.concatui.model.ConcatSettings;
import com.cm55.ve.license.LicenseGate;
import com.cm55.ve.playback.Colors;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.playback.FileSelector;
import com.cm55.ve.slot.FormatDialog;
import com.cm55.ve.slot.SbvWriter;
import com.cm55.ve.slot.SearchDialog;
import com.cm55.ve.slot.Slot;
import com.cm55.ve.slot.SlotSearcher;
import com.cm55.ve.slot.SlotWriter;
import com.cm55.ve.slot.SrtWriter;
import com.cm55.ve.slot.SubFile;
import com.cm55.ve.slot.SubtitleReader;
import com.cm55.ve.slot.SubtitleWriter;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Region;
import javafx.stage.FileChooser;

/**
 * 字幕ファイルリストに関するテーブル、ボタン群。
 *
 */
public class SubtitleListPanel implements FxNode {

  /////////////////////////////////////////////////////////////////////////////////////
  
  /**
   * 検索ダイアログのウインドウ境界
   */
  @Serialized(key=-6184966414390418507L ) public static class SubtitleListWindow extends WindowBounds {

    /**
     * Sets a default size of 300 by 400 and then calls centering(); init passes this class to the
     * search dialog factory as its window-bounds type.
     */
    public SubtitleListWindow() {
      width = 300;
      height = 400;
      centering();
    }
  }

  /**
   * Construction goes through this factory because init needs runtime arguments (environment and
   * model) that field injection cannot supply.
   */
  @Singleton
  public static class SubtitleListPanelFactory {
    @Inject private Provider<SubtitleListPanel> panelProvider;
    public SubtitleListPanel create(Environment environment, ConcatListModel model) {
      // The provider performs the field injection; init must run right after it, before the panel
      // is used, because the table, buttons and listeners are all created there.
      SubtitleListPanel p = panelProvider.get();
      p.init(environment, model);
      return p;
    }
  }
  
  /////////////////////////////////////////////////////////////////////////////////////
  /** ライセンスゲート */
  @Inject private LicenseGate licenseGate;
 
  /** フォーマットダイアログ */
  @Inject private FormatDialog formatDialog;
  
  /** サービスプロバイダ：SBVスロットライタ */
  @Inject private SbvWriter sbvWriter;

  /** サービスプロバイダ：SRTスロットライタ */
  @Inject private SrtWriter srtWriter;

  /** おおもとの環境 */
  private Environment environment;

  /** ConcatListModelを編集等する */
  private ConcatListModel listModel;

  /** メインパネル。BorderPane.Verを使用する */
  private FxBorderPane.Ver panel;
  
  /** テーブルの各行。SubFiles */
  private FxObservableList<SubFile> rows;
  
  /** テーブルの選択モデル */
  private FxSingleSelectionModel<SubFile> selectionModel;
  
  /** ボタン群 */
  private FxButton clearButton, removeButton;
  private FxToggleButton searchToggle;
  @Inject private SearchDialog.SearchDialogFactory searchDialogFactory;
  private SearchDialog searchDialog;
  
  /** このパネルのテーブル */
  private FxTable<SubFile> table;

  /** True while the table follows the current subtitle, so that selecting the row does not seek. */
  private boolean following;
  
  /** ファイル選択制御 */
  @Inject private FileSelector fileControl;

  /** 出力ボタン */
  public FxButton exportButton;
  
  /** 字幕リーダ */
  @Inject private SubtitleReader subtitleReader;
  
  /** 字幕ライタ */
  @Inject private SubtitleWriter subtitleWriter;
  
  /** 結合時の各字幕ファイルの情報を扱う */
  @Inject private SubFile.SubFileFactory subFileFactory;
  
  /** 字幕ファイル結合に伴うコンポーネントの生成 */
  @Inject private ConcatComponentFactory concatComponentFactory;
  
  /** 字幕ファイル結合のビルダ */
  @Inject private ConcatBuilder concatBuilder;
  
  @Inject private Messages messages;
  
 
  /**
   * Order matters here: the panel must exist before the drop target is attached to it, and the
   * listModel field must be set before buildTable, which reads the row list from it.
   */
  private void init(Environment environment, ConcatListModel listModel) {

    this.environment = environment;
    
    panel = new FxBorderPane.Ver();
    
    // ファイルドロップイン
    new FxFileDropper(panel) {      

      @Override
      public void dropped(List<File> files) {
        
        // 保存前チェック
        String warning = listModel.getModificationWarning();
        if (warning != null) {
          if (FxAlerts.okCancelCancel(
            panel, warning
          )) return; // CANCELの場合は何もしない
        }
        
        // 名前順にソートする
        Collections.sort(files);
        for (File file: files) {
          try {
            listModel.addFile(file);
          } catch (Exception ex) {
            ex.printStackTrace();
            // Stops at the first failure and names it; files added before it stay in the list.
            FxAlerts.error(panel, messages.get(Messages.FILE_OPEN_ERROR, file.getName(), ex.getMessage()));
            break;
          }
        }
      }
    };

    // buildTable below reads this field to get the model's row list, so this assignment has to
    // come first.
    this.listModel = listModel;
    
    // テーブルの作成
    buildTable();
    panel.setCenter(table);   
    
    // 行リストの変更を監視してボタンの状態を変化させる
    rows.listenListChanged(e -> updateButtons());

    // クリアボタン
    clearButton = new FxButton(messages.get(Messages.CLEAR), b -> {
      // The clear-confirmation dialog comes first, and the unsaved-changes warning second;
      // cancelling either one leaves the list as it is.
      FxAlerts.okCancelOk(panel, messages.get(Messages.CLEAR_CONFIRM), () -> {
        // 未保存の変更があれば警告を得る
        String warning = listModel.getModificationWarning();
        if (warning != null) {
          // 警告をOK/CANCELで行う
          if (FxAlerts.okCancelCancel(
            clearButton, warning
          )) return;
        }
        listModel.clear();
        // After clearing there is nothing left to save, so the modified flag is reset and the
        // destination is forgotten; a later save then goes through exportAs and asks for a new
        // file.
        listModel.modifiedProperty().set(false); 
        fileControl.setFile(null);
      });
    }).setEnabled(false);
    
    // 削除ボタン
    removeButton = new FxButton(messages.get(Messages.REMOVE), b -> {
      FxAlerts.okCancelOk(panel, messages.get(Messages.REMOVE_CONFIRM), () -> {
        // The index is read only when the user confirms, and a negative index (nothing selected)
        // leaves the list unchanged; the selection is cleared before the row is removed, so no row
        // stays selected afterwards.
        int index = selectionModel.getSelectedIndex();
        if (index < 0) return;
        selectionModel.clearSelection();
        listModel.removeAt(index);
      });
    }).setEnabled(false);
    
    exportButton = new FxButton(messages.get(Messages.EXPORT));
    exportButton.setAction(b -> {
      exportAs();
    }).setEnabled(false);
    
    // The toggle's value is ignored, and a dialog is created only while none exists; after that,
    // the toggle is bound to the dialog's showing state.
    searchToggle = new FxToggleButton(messages.get(Messages.SEARCH), value -> {
      // 既にオープン中の場合は戻る
      if (searchDialog != null) return;
      
      searchDialog = searchDialogFactory.create(
        messages.get(Messages.SEARCH), searchToggle.node(), 
        SlotSearcher.ofFiles(table.getRows(), subSlot -> {
          SubFile subFile = subSlot.getFile();
          int index = rows.indexOf(subFile);
          if (0<=index) {
            int subIndex = subSlot.getFile().getSlots().indexOf(subSlot);
            if (0<=subIndex) {
              // Slot times are relative to their file, so the file's start time is added; a slot
              // at 1500 ms in a file starting at 60000 ms seeks to 61500 ms.
              environment.mediaControl.seek(subFile.getTime() + subSlot.getRange().getStart());
            }
          }
        }), SubtitleListWindow.class
      );
      searchDialog.showingProperty().set(true);
      // Binding makes the toggle follow the dialog, so closing the dialog also switches the toggle
      // off.
      searchToggle.bind(searchDialog.showingProperty());
    }).setEnabled(false);
    
    // ファイルの保存ボタンを動作させる
    fileControl.onAction(b -> {
      save();
    });
    
    // ListModelの更新状況に従い、FileControlのenabledを変更する
    this.listModel.modifiedProperty().addListener(new ChangeListener<Boolean> () {
      @Override
      public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        // ListModelが変更されていればアクティブにする
        fileControl.setActive(newValue);
      }
    });
    
    FxFlowPane buttons = new FxFlowPane(
      clearButton, 
      removeButton,
      exportButton, 
      searchToggle
    ).setPaddingSpacing(5);
    
    // ボタン据え付け
    panel.setBottom(new FxBox.Ver(
      buttons,
      fileControl
    ));

    // This keeps the table in step with playback: when the current slot belongs to a listed file,
    // that file's row is selected, and nothing happens when the slot is null or its file is not in
    // this table.
    environment.get(ConcatController.class).addListener(e -> {
      Slot subSlot = e.slot;
      if (subSlot == null) return;
      SubFile subFile = subSlot.getFile();
      int index = rows.indexOf(subFile);
      if (index<0) return;
      if (selectionModel.getSelectedIndex() != index) {
        // Without this flag, the selection listener would seek the media back to the file's start
        // and disrupt playback; the flag is cleared again as soon as select returns.
        following = true;
        selectionModel.select(index);
        following = false;
        updateButtons();
      }
    });
  }
    
  /** コントロールが保持するファイル */
  public File getFile() { return fileControl.getFile(); }
 
  /** コントロールが保持するファイルをセットする */
  public void setFile(File file) { fileControl.setFile(file); }
  
  
  /** テーブルを構築する */
  private void buildTable() {
    table = new FxTable<>();
    
    table.setColumns(
      // 表示のチェックボックスのON/OFFを切り替えるボタン
      new FxTable.EnabledButtonColumn<SubFile>(
        messages.get(Messages.SHOWN), t->t.shown, 
        messages.get(Messages.HIDE), index-> {
          // The hide button only clears the row's shown property; the file stays in the list.
          rows.get(index).shown.set(false);
        }
      ) {
        @Override 
        protected void enabledChanged(FxButton hideButton, boolean enabled) {
          // The enabled state is mirrored in the button's look: soft red and clickable when
          // enabled, default background and disabled when not.
          if (enabled) {
            hideButton.setBackgroundColor(Colors.softRed);
            hideButton.setEnabled(true);
          } else {
            hideButton.removeBackgroundColor();
            hideButton.setEnabled(false);
          }
        }
      },
      
      // ファイル名
      new FxTable.TextColumn<SubFile>(messages.get(Messages.FILE_NAME), t -> FxTable.FixedValue.w(t.getName()), FxAlign.RIGHT)
        .setPrefWidth(130),
      
      // 時刻
      new FxTable.TextColumn<SubFile>(messages.get(Messages.START_TIME), t -> t.startProperty),
      new FxTable.TextColumn<SubFile>(messages.get(Messages.END_TIME), t -> t.endProperty)
    );
    
    // The table shows the model's own list, so changes to the model appear directly in the table
    // and reach the listener registered in init.
    table.setRows(rows=listModel.getSubFiles());
    selectionModel = table.getSelectionModel();
    // 行選択を監視し、選択されたらプレイ位置を移動
    selectionModel.listenSelection(e -> {
      int index = e.value;
      // A negative index means no selection, and a change made while following the playback must
      // not seek; in every case the buttons are refreshed.
      if (0 <= index && !following) {
        environment.mediaControl.seek(rows.get(index).getTime());
      }
      updateButtons();
    });
    table.setPlaceholder(new Label(messages.get(Messages.NO_FILES)));
  }
  
  /** ConcatSettingから設定復帰 */
  public void restoreColumns(ConcatSettings setting) {
    // Null means no column layout was saved, so the default columns stay as they are.
    FxTable.ColumnState[] states = setting.getColumnStates();
    if (states != null) table.setColumnStates(states);
  }
  
  /** 設定保存 */
  public void saveColumns(ConcatSettings setting) {
    setting.setColumnStates(table.getColumnStates());
  }
  
  /** ボタンの状態をテーブルの選択行の状態から更新する */
  private void updateButtons() {
    
    // Clear, export and search need at least one row; remove also needs a selected row.
    boolean someRows = rows.size()>0;
    int selection = selectionModel.getSelectedIndex();
    
    clearButton.setEnabled(someRows);
    removeButton.setEnabled(0<=selection);
    exportButton.setEnabled(someRows);
    searchToggle.setEnabled(someRows);
  }
  
  
  /** ユーザにフォーマットを選択させたあと、字幕保存処理を行う */
  private void exportAs() {
    // Any result other than SBV or SRT, such as a cancelled dialog, leaves the method without
    // exporting.
    switch (formatDialog.chooseFormat(exportButton)) {
      case SBV: exportTo(exportButton.node(), sbvWriter, "sbv"); break;
      case SRT: exportTo(exportButton.node(), srtWriter, "srt"); break;
      default: break;
    }
  }

  /** 実際にFileChooserを使用して保存する。 */
  private void exportTo(Node node, SlotWriter slotWriter, String fileType) {
    
    FxFileChooser fileChooser = new FxFileChooser()
      .setTitle(messages.get(Messages.EXPORT_TITLE))
      .addExtensionFilters(
        new FileChooser.ExtensionFilter(fileType, "*." + fileType)
      );

    // FileChooserの保存先を設定する
    File mediaFile = environment.mediaControl.getFile();
    // With no media file open, the chooser opens without an initial folder or name.
    if (mediaFile != null) {
      String filename = mediaFile.getName();
      fileChooser.setInitDir(mediaFile.getParentFile());
      int extpos = filename.lastIndexOf('.');
      // Only the last extension is replaced: movie.mp4 becomes movie.srt, a.b.mp4 becomes a.b.srt,
      // and a name with no dot just gets the extension appended.
      if (extpos >= 0) filename = filename.substring(0, extpos);
      fileChooser.setInitName(filename + "." + fileType);
    }
    
    // ファイル「保存」ダイアログで選択されたFileを得る
    File fileToSave = fileChooser.showSaveDialog(exportButton);
    // A null result means the save dialog was cancelled.
    if (fileToSave == null) return;
    
    // The license check runs only after a destination has been chosen; if it fails, nothing is
    // written.
    if (!licenseGate.check(exportButton)) return;
    
    // 字幕ファイルのリストを順番に結合＋書き出し
    try {
      slotWriter.write(concatBuilder.build(environment, listModel), fileToSave);
      // A successful export makes this file the save destination and clears the modified flag, so
      // later saves write here without asking; on an IOException both stay unchanged.
      fileControl.setFile(fileToSave);
      listModel.modifiedProperty().set(false);
    } catch (IOException ex) {
      FxAlerts.error(FxNode.wrap(node), messages.get(Messages.WRITE_ERROR, ex.getMessage()));
    }
  }

  
  /**
   * Saves the concatenated list to the remembered destination, and hands the choice of file and
   * format to exportAs when there is no destination yet.
   */
  public void save() {
    
    // 保存先ファイル
    File fileToSave = fileControl.getFile();

    // 出力ファイルの指定が無い場合
    if (fileToSave == null) {
      //もし出力ファイルが指定されていない場合は先に指定させる
      exportAs();
      return;
    }
    
    // ライセンスチェック
    if (!licenseGate.check(fileControl)) return;

    // 保存
    try {
      // 字幕ファイルのリストを順番に結合＋書き出し
      SubFile subFile= concatBuilder.build(environment, listModel);
      // Any exception is caught below, and the modified flag is then left set, so the save control
      // stays active for another try.
      subtitleWriter.write(subFile, fileToSave);
      // 変更状態をクリア
      listModel.modifiedProperty().set(false);
    } catch (Exception ex) {
      // エラーの場合はダイアログ表示し、変更状態を維持する
      FxAlerts.error(panel, ex.getMessage());
    }
  }

  //// ノード実装 //////////////////////////////////////////
  
  public Region getRegion() { return panel.node(); }

  @Override
  public Node node() { return getRegion(); }
}
