/*
 * Builds the editable engine table of the search settings dialog. It shows rows of name, URL and
 * encoding backed by string properties, which can be reordered by drag and drop, with add, edit,
 * remove and reset buttons beside it. setEngines loads copies of the given engines into rows, and
 * the buttons change rows through EngineSettingDialog or the default list. getEngines reads the
 * rows back as new Engine objects in displayed order. Edit and remove act on the row picked in the
 * table's selection model, and every selection change also recomputes which buttons are enabled.
 */
package com.cm55.ve.search;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxBox;
import com.cm55.fx.FxButton;
import com.cm55.fx.FxLabel;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxSingleSelectionModel;
import com.cm55.fx.FxTable;
import com.cm55.ve.playback.HelpButton;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.search.SearchSetting.Engine;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.scene.Node;

/*
 * 検索エンジンリストを編集する
 */
public class EngineListPanel implements FxNode {

  // 機能

  // 1)リストとして、名前、URL、エンコーディングを表示する。
  
  // 2)選択エンジンを識別できること
  
  // 3)ドラッグアンドドロップでエンジンの順番を変更できる
  
  // 4)右側に追加、編集、削除、リセットボタンを持つ。
  //   追加ボタンでは新しいエンジンを追加する。(編集ダイアログで作成される)
  //   編集ボタンは選択エンジンを編集する
  //   削除ボタンは選択エンジンを削除する
  //   リセットボタンはデフォルトのエンジンリストに戻す
  
  private FxTable<EngineRow> engineTable;
  
  private ObservableList<EngineRow> rows;
  
  private FxSingleSelectionModel<EngineRow> selectionModel;
  
  private FxButton addButton;
  
  private FxButton editButton;
  
  private FxButton removeButton;
  
  private FxButton resetButton;
  
  private FxBorderPane.Hor pane;
  
  private static final int BUTTON_WIDTH = 100;
  
  private Messages messages; 
  
  @Inject private EngineSettingDialog editor;

  @Inject
  public EngineListPanel(Messages msg, HelpButton helpButton) {

    this.messages = msg;
    
    // まず、テーブルを構築
    engineTable = new FxTable<EngineRow>(
    ).setColumns(
      new FxTable.TextColumn<EngineRow>(msg.get(Messages.ENGINE_NAME_COLUMN), r->r.nameProperty),
      new FxTable.TextColumn<EngineRow>("URL", r->r.urlProperty).setPrefWidth(260),
      new FxTable.TextColumn<EngineRow>(msg.get(Messages.ENCODING), r->r.encodingProperty)
    );
    
    engineTable.setDragDropEnabled();
    rows = engineTable.getRows();
    selectionModel = engineTable.getSelectionModel();
    selectionModel.listenSelection(index->updateButtons());
    
    this.pane = new FxBorderPane.Hor(null, 
      new FxBorderPane.Ver(null,
        engineTable,
        new FxLabel(msg.get(Messages.ENGINE_LIST_HINT))
      ),
    
      new FxBox.Ver(
        addButton = new FxButton(msg.get(Messages.ADD), b->addEngine()).setPrefWidth(BUTTON_WIDTH),
        editButton = new FxButton(msg.get(Messages.EDIT), b->editEngine()).setPrefWidth(BUTTON_WIDTH),
        removeButton = new FxButton(msg.get(Messages.REMOVE), b->removeEngine()).setPrefWidth(BUTTON_WIDTH),
        resetButton = new FxButton(msg.get(Messages.RESET_DEFAULTS), b->resetEngines()).setPrefWidth(BUTTON_WIDTH)
      ).setSpacing(5)
    );
  }

  @Override
  public Node node() {
    return pane.node();
  }

  /**
   * The rows are replaced at once, while the selection and button state are applied in a later FX
   * runnable. selection is normally already clamped by SearchSetting.getEngineSelection.
   */
  public void setEngines(List<Engine> engines, int selection) {
    rows.setAll(engines.stream().map(e-> new EngineRow(e)).collect(Collectors.toList()));
    Platform.runLater(()->{
      selectionModel.select(selection);
      updateButtons();
    });
  }
  
  /**
   * Rebuilt from the rows on each call, so the list reflects drag-and-drop order and in-place
   * edits, and changing the list does not affect the table.
   */
  public List<Engine> getEngines() {
    return rows.stream().map(
      r-> new Engine(
        r.nameProperty.get(), 
        r.urlProperty.get(),
        r.encodingProperty.get()
      )
    ).collect(Collectors.toList());
  }
  
  public int getSelectedIndex() {
    return selectionModel.getSelectedIndex();
  }
  
  private void updateButtons() {
    // A negative index means no row is selected; then edit and remove are disabled, while add and
    // reset stay enabled.
    boolean selecting = selectionModel.getSelectedIndex() >= 0;
    addButton.setEnabled(true);
    editButton.setEnabled(selecting);
    removeButton.setEnabled(selecting);
    resetButton.setEnabled(true);
  }
  
  /**
   * エンジンを追加する
   */
  private void addEngine() {
    // A null input opens the dialog with empty fields; a null result adds nothing.
    Engine newEngine = editor.editEngine(this, null);
    if (newEngine == null) return;
    rows.add(new EngineRow(newEngine));
  }
  
  /**
   * エンジンを編集する
   */
  private void editEngine() {
    int index = selectionModel.getSelectedIndex();
    if (index < 0) return;
    EngineRow row = rows.get(index);
    // The dialog gets a fresh Engine copy of the row, and a non-null result is written back into
    // the row's properties, so the row keeps its position and the table shows the new values.
    Engine edited = editor.editEngine(this, row.toEngine());
    if (edited == null) return;
    row.update(edited);
  }
  
  /**
   * エンジンを削除する
   */
  private void removeEngine() {
    int index = selectionModel.getSelectedIndex();
    if (index < 0) return;
    rows.remove(index);
  }
  
  /**
   * エンジンリストをリセットする
   */
  private void resetEngines() {
    // Returns without change when the confirmation call returns true; otherwise every row is
    // replaced with new rows built from SearchSetting.DEFAULT_ENGINES.
    if (FxAlerts.okCancelCancel(pane, messages.get(Messages.RESET_CONFIRM))) return;
    rows.setAll(
      Arrays.stream(SearchSetting.DEFAULT_ENGINES)
        .map(e->new EngineRow(e))
        .collect(Collectors.toList())
    );
    updateButtons();
  }
  
  /**
   * One table row; the columns display these three properties, and values are copied in and out,
   * so a row holds no reference to an Engine.
   */
  public static class EngineRow {
    StringProperty nameProperty = new SimpleStringProperty();
    StringProperty urlProperty = new SimpleStringProperty();
    StringProperty encodingProperty = new SimpleStringProperty();
    
    public EngineRow(Engine e) {
      // getEncoding turns a null encoding into an empty string, which toEngine relies on, since
      // the three-argument Engine constructor calls trim on the encoding.
      this(e.name, e.url, e.getEncoding());
    }
    
    public EngineRow(String name, String url, String encoding) {
      nameProperty.set(name);
      urlProperty.set(url);
      encodingProperty.set(encoding);
    }
    
    public Engine toEngine() {
      return new Engine(nameProperty.get(), urlProperty.get(), encodingProperty.get());
    }
    
    public void update(Engine engine) {
      nameProperty.set(engine.name);
      urlProperty.set(engine.url);
      encodingProperty.set(engine.getEncoding());
    }
  }
}
