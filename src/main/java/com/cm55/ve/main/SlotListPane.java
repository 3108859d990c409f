/*
 * Builds a bordered panel that lists the reference text model's slots in a two-column table, with
 * clear and search buttons and two margin spinners beneath it. Control runs both ways: selecting a
 * row seeks the media player to that slot's start, and a model change selects and scrolls to the
 * matching row, with the following flag set so that this selection does not seek again. Dropped
 * files are loaded into the model, and the spinners write the model's before and after margins.
 * applySetting restores layout settings and captureSetting saves them. The factory obtains an
 * instance and calls setUp, which must run before any other method.
 */
package com.cm55.ve.main;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxBox;
import com.cm55.fx.FxButton;
import com.cm55.fx.FxFileDropper;
import com.cm55.fx.FxFlowPane;
import com.cm55.fx.FxIntSpinner;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxObservableList;
import com.cm55.fx.FxSingleSelectionModel;
import com.cm55.fx.FxTable;
import com.cm55.fx.FxTitledBorder;
import com.cm55.fx.FxToggleButton;
import com.cm55.fx.winBounds.WindowBounds;
import com.cm55.miniSerial.Serialized;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.m.sub.ReferenceTextModel;
import com.cm55.ve.m.sub.SubtitleLayoutSettings;
import com.cm55.ve.media.MediaController;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.slot.SearchDialog;
import com.cm55.ve.slot.SearchDialog.SearchDialogFactory;
import com.cm55.ve.slot.Slot;
import com.cm55.ve.slot.SlotSearcher;
import com.cm55.ve.slot.SubtitleReader;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

/**
 * 字幕エントリのリストを表示するテーブル
 */
public class SlotListPane implements FxNode {

  // プレイヤを監視する
  private MediaController player;

  // モデル
  private ReferenceTextModel model;

  // パーツ
  private FxBorderPane.Ver root;
  /**
   * Same list object as the model's items, assigned in createTable, so a table row index can be
   * used directly with slots.get.
   */
  private FxObservableList<Slot> slots;
  /**
   * Table selection model; the model listener sets or clears it, and createTable observes it for
   * seeking.
   */
  private FxSingleSelectionModel<Slot> selection;

  /** True while the table follows the reference text, so that selecting the row does not seek. */
  private boolean following;

  // 字幕ファイル読込
  @Inject
  private SubtitleReader subtitleReader;

  // メッセージ生成
  @Inject
  private Messages messages;

  private FxTable<Slot> table;
  /**
   * Starts disabled; updateButtons enables it only while the table has at least one row.
   */
  private FxToggleButton searchToggle;

  /**
   * Upper bounds of the two margin spinners, whose range is 0 to 30 with a starting value of 0.
   */
  private static final int MAX_START_SECONDS = 30;
  private static final int MAX_END_SECONDS = 30;

  private Environment environment;

  // 字幕表示の前後時間
  private FxIntSpinner startSpinner;
  private FxIntSpinner endSpinner;

  @Inject
  private SearchDialogFactory searchDialogFactory;

  /**
   * Created on the first toggle and kept for reuse; null until then.
   */
  private SearchDialog searchDialog;

  // 初期化する
  private void setUp(Environment environ, ReferenceTextModel listModel) {
    this.environment = environ;
    this.player = environ.mediaControl;
    root = new FxBorderPane.Ver(null, null, null);
    // A minimum width of 120 keeps the panel from collapsing when the surrounding layout shrinks.
    root.node().setMinWidth(120);

    // A file dropped anywhere on the panel goes through loadFile, so load failures are reported in
    // one place.
    new FxFileDropper(root) {
      @Override
      public void dropped(File file) {
        loadFile(file);
      }
    };
    // これでモデルを監視する
    this.model = listModel;

    // createTable runs before createButtons because arguments are evaluated left to right; it
    // assigns table, selection and slots, which the model listener and updateButtons rely on.
    root.setCenter(new FxBorderPane.Ver(null, createTable(), createButtons()));

    // Each spinner change is pushed straight into the matching model margin.
    startSpinner = new FxIntSpinner(0, MAX_START_SECONDS, 0, v -> setStartSecond(v));
    endSpinner = new FxIntSpinner(0, MAX_END_SECONDS, 0, v -> setEndSecond(v));

    root.setBottom(new FxTitledBorder(messages.get(Messages.DISPLAY_MARGIN), new FxBox.Hor(startSpinner, endSpinner)));

    // Model selection drives the table: a negative index clears the table selection, otherwise the
    // row is selected and scrolled into view. Button state is refreshed on both paths.
    listModel.addChangeListener(e -> {
      // 選択変更時
      ReferenceTextModel.ReferenceText r = e.reference;
      // A negative index clears the row highlight; updateButtons still runs so the search toggle
      // follows whether rows remain.
      if (r.index < 0) {
        selection.clearSelection();
        updateButtons();
        return;
      }
      // following must be reset right after select; left true, it would stop every later user
      // click from seeking.
      following = true;
      selection.select(r.index);
      following = false;
      table.makeVisible(r.index);
      updateButtons();
    });
  }

  public void setHeights(double min, double pref) {
    // パネル最小高さ変更
    root.node().setMinHeight(min);
    root.node().setPrefHeight(pref);
  }

  // 設定適用
  public void applySetting(SubtitleLayoutSettings setting) {
    // A null array, such as settings with no saved column layout, leaves the table's default
    // columns untouched.
    FxTable.ColumnState[] states = setting.getRefColumnStates();
    if (states != null) {
      // 状態復帰
      table.setColumnStates(states);
    }
    startSpinner.setValue(setting.getPrecedingCount());
    endSpinner.setValue(setting.getSucceedingCount());
    // The model margins are set directly as well, so the model matches the restored spinner
    // values.
    model.setMarginBefore(setting.getPrecedingCount());
    model.setMarginAfter(setting.getSucceedingCount());
  }

  public void captureSetting(SubtitleLayoutSettings setting) {
    // Mirror of applySetting: the column layout and both spinner values are written back to the
    // same setting properties.
    setting.setRefColumnStates(table.getColumnStates());
    setting.setPrecedingCount(startSpinner.getValue());
    setting.setSucceedingCount(endSpinner.getValue());
  }

  private void loadFile(File file) {
    // Any Throwable from the model load, errors included, is caught: the stack trace is printed
    // and its message is shown in an error alert over the panel.
    try {
      model.load(file);
    } catch (Throwable t) {
      t.printStackTrace();
      FxAlerts.error(root, t.getMessage());

    }
  }

  private void setStartSecond(int sec) {
    model.setMarginBefore(sec);
  }

  private void setEndSecond(int sec) {
    model.setMarginAfter(sec);
  }

  // 字幕リストテーブルを生成する
  private FxTable<Slot> createTable() {
    table = new FxTable<>();
    // The column titled by INDEX_COLUMN shows each slot's startProperty; the text column gets a
    // preferred width of 200.
    table.setColumns(new FxTable.TextColumn<Slot>(
        messages.get(Messages.INDEX_COLUMN), (t)->t.startProperty),
        new FxTable.TextColumn<Slot>(
            messages.get(Messages.TEXT_COLUMN), 
            (t)->t.textProperty).setPrefWidth(200)
            );
    table.setRows(slots = model.getItems());
    selection = table.getSelectionModel();
    selection.listenSelection(e->{
      int index = e.value;
      // A negative index means the selection was cleared; nothing to seek to. A row selected to
      // follow the reference text is not sought either.
      if (index < 0 || following) return;
      Slot subSlot = slots.get(index);
      // Seeks to the slot's range start, the same position the timeline seeks to for a clicked
      // block.
      player.seek(subSlot.getRange().getStart());
    });
    table.setPlaceholder(new Label(messages.get(Messages.EMPTY_TABLE)));
    return table;
  }

  // クリア・検索ボタンを作成する
  private FxFlowPane createButtons() {

    // Clearing only calls model.unload; the panel itself is not changed here.
    FxButton clearButton = new FxButton(messages.get(Messages.CLEAR), event -> model.unload());

    searchToggle = new FxToggleButton(messages.get(Messages.SEARCH),
        value -> {
          // Once the dialog exists every later toggle returns here, and the binding below keeps
          // the toggle in step with the dialog.
          if (searchDialog != null)
            return;
          searchDialog = searchDialogFactory.create(
              messages.get(Messages.SEARCH_DIALOG_TITLE), 
              searchToggle.node(),
              SlotSearcher.ofSlots(slots,(subSlot)->{
                // The searcher works over the live slots list; a found slot is sought only if
                // indexOf still finds it there.
                int index = slots.indexOf(subSlot);
                if (index >= 0)
                  player.seek(subSlot.getRange().getStart());
              }),
              SlotListBounds.class);
          searchDialog.showingProperty().set(true);
          // Binding after showing ties the toggle state to whether the dialog is open from then
          // on.
          searchToggle.bind(searchDialog.showingProperty());
        })
      .setEnabled(false)
      ;
    return new FxFlowPane(clearButton, searchToggle).setPaddingSpacing(5);
  }

  // 行の有無に応じてボタンの有効状態を設定する
  private void updateButtons() {
    // Called only from the model listener, so the toggle is refreshed on each model change.
    boolean someRows = slots.size() > 0;
    searchToggle.setEnabled(someRows);
  }

  /**
   * getRoot and getContent return the same pane.
   */
  public Pane getRoot() {
    return root.node();
  }
  
  public Pane getContent() {
    return root.node();
  }
  
  @Override
  public Node node() {return getContent();}
  
  @Serialized(key=-6184966414390455507L)
  public static class SlotListBounds extends WindowBounds {
    /**
     * Default search dialog geometry: 300 wide, 400 high, then centering is applied.
     */
    public SlotListBounds() {
      width = 300;
      height = 400;
      centering();
    }
    
  }
  
  @Singleton
  public static class SlotListPaneFactory {
    @Inject private Provider<SlotListPane> panelProvider;
    
    public SlotListPane create(Environment environ) {
      // Each call asks the provider for an instance and runs setUp with the environment's
      // ReferenceTextModel before returning it.
      SlotListPane panel = panelProvider.get();
      panel.setUp(environ, environ.get(ReferenceTextModel.class));
      return panel;
    }
  }
  
}
