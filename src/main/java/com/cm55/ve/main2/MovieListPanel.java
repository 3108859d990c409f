/*
 * A panel that shows the movie list table with Clear, Delete and Play buttons and a status line of
 * the total duration. MovieListPanelFactory gets an injected instance and calls initialize, which
 * must run before other methods because it creates the pane, table and buttons. The table and its
 * rows come from MovieListModel, and row and selection listeners call updateButtons to refresh
 * button states and the total. Dropped or restored files are added through the model, and any
 * errors are shown together in one alert.
 */
package com.cm55.ve.main2;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxAlign;
import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxBox;
import com.cm55.fx.FxButton;
import com.cm55.fx.FxFileDropper;
import com.cm55.fx.FxFlowPane;
import com.cm55.fx.FxLabel;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxObservableList;
import com.cm55.fx.FxSingleSelectionModel;
import com.cm55.fx.FxTable;
import com.cm55.ve.license.LicenseGate;
import com.cm55.ve.concat.list.MovieExporter;
import com.cm55.ve.concat.list.MovieFile;
import com.cm55.ve.concat.list.MovieListModel;
import com.cm55.ve.concat.list.MovieListState;
import com.cm55.ve.media.MediaController;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.timeline3.TimeFormat;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

/*
- MovieListPanel
  - FxBorder
    - CENTER: table
    - SOUTH: [button clear] [button delete] [button play]
 */

public class MovieListPanel implements FxNode {

  /** 環境 */
  private Environment environ;

  /** メディア制御 */
  private MediaController mediaControl;

  /** モデル */
  private MovieListModel model;

  /** MovieFileを表示するテーブルをもつパネル */
  private FxBorderPane.Ver pane;
  
  /** 各行を表す要素 */
  private FxObservableList<MovieFile> rows;

  /** 選択モデル */
  private FxSingleSelectionModel<MovieFile> selection;

  /** クリアボタン */
  private FxButton clearButton;

  /** 削除ボタン */
  private FxButton deleteButton;

  /** 結合ボタン */
  private FxButton joinButton;

  /** ステータスラベル */
  private FxLabel statusLabel;
  
  /** 表示テーブル */
  FxTable<MovieFile> table;

  
  @Inject private MovieExporter exporter;
  
  @Inject private LicenseGate licenseCheck;
  
  @Inject private Messages messages;

  /**
   * environ.mediaControl must already be set, since it is copied once here and used later by the
   * Clear action.
   */
  private void initialize(Environment environ, MovieListModel movieListModel) {
    this.environ = environ;
    this.mediaControl = environ.mediaControl;   

    
    // The exporter is bound to this environment and model before the Play button can call export.
    exporter.bind(environ, movieListModel);

    pane = new FxBorderPane.Ver();

    // ドロップ対象としてあつかう
    new FxFileDropper(pane) {
      @Override
      public void dropped(List<File> files) {
        onFilesDropped(files);
      }
    };

    // PlayListModelを設定
    this.model = movieListModel;

    // テーブルを作成、設定する
    initTable();

    /** テーブルは中央 */
    pane.setCenter(table);

    // rows is assigned by initTable, so this listener must be registered after that call.
    rows.listenListChanged(e -> updateButtons());

    // CLEARボタンを用意
    this.clearButton = new FxButton(messages.get(Messages.CLEAR));
    clearButton.setAction(b -> {
      // When ensureIdle returns false the click is ignored and no confirmation is shown.
      if (!environ.busyModel.ensureIdle()) return;
      FxAlerts.okCancelOk(clearButton, messages.get(Messages.CONFIRM_CLEAR), () -> {
        // Runs only after OK: unloads the player, clears the selection, then empties the model.
        mediaControl.load(null);
        selection.clearSelection();
        movieListModel.clearAll();
      });
    }).setEnabled(false);

    // DELETEボタンを用意
    deleteButton = new FxButton(messages.get(Messages.DELETE));
    deleteButton.setAction(b -> {
      if (!environ.busyModel.ensureIdle()) return;
      FxAlerts.okCancelOk(deleteButton, messages.get(Messages.CONFIRM_DELETE), ()->{
        movieListModel.removeSelected();        
      });
    }).setEnabled(false);

    // PLAYボタン
    joinButton = new FxButton(messages.get(Messages.PLAY));
    // All three buttons start disabled; updateButtons enables them once rows or a selection exist.
    joinButton.setAction(b -> {
      if (!environ.busyModel.ensureIdle()) return;
      exporter.export(joinButton);
    }).setEnabled(false);

    /** ボタンは下部 */
    FxFlowPane buttons = new FxFlowPane(clearButton, deleteButton, joinButton).setPaddingSpacing(5);
    statusLabel = new FxLabel("");
    statusLabel.node().setAlignment(Pos.CENTER_LEFT);
    pane.setBottom(new FxBox.Ver(buttons, statusLabel));
  }


  /**
   * Reads model.getTable(), so this.model must be assigned before this runs.
   */
  private void initTable() {
    // テーブル
    this.table = model.getTable();
    this.rows = table.getRows();

    // カラムを追加
    table.setColumns(
      new FxTable.TextColumn<MovieFile>(messages.get(Messages.COLUMN_FILE_NAME), t -> FxTable.FixedValue.w(t.getFileName()), FxAlign.RIGHT)
        .setPrefWidth(200), 
      new FxTable.TextColumn<MovieFile>(messages.get(Messages.COLUMN_SIZE), t -> FxTable.FixedValue.w(t.getDurationText())));

    // 選択モデルを取得
    this.selection = table.getSelectionModel();
    // 選択変更に応じて選択ボタンを変更
    selection.listenSelection(ev -> updateButtons());
    
    // プレースホルダを指定
    table.setPlaceholder(new Label(messages.get(Messages.TABLE_PLACEHOLDER)));

    // ドラッグドロップ可
    table.setDragDropEnabled();
  }

  public void applySetting(MovieListState setting) {
    FxTable.ColumnState[] states = setting.getMovieListTableColumnSetting();
    // Null means no saved column layout, so the table keeps its default columns.
    if (states != null) table.setColumnStates(states);
  }
  public void saveSetting(MovieListState state) {
    state.setMovieListTableColumnSetting(table.getColumnStates());
  }

  /**
   * Example: rows of 60,000, 90,000 and 30,000 ms give a total of 180,000 ms, which
   * TimeFormat.formatMillis turns into the status text.
   */
  private void updateButtons() {
    boolean someRows = rows.size() > 0;
    int selectedIndex = selection.getSelectedIndex();
    clearButton.setEnabled(someRows);
    deleteButton.setEnabled(selectedIndex >= 0);
    joinButton.setEnabled(someRows);
    
    // 合計サイズ
    long total = 0;
    for (MovieFile file:rows) {
      total += file.getDurationMillis();
    }
    statusLabel.setText(messages.get(Messages.TOTAL_SIZE)+" : "+TimeFormat.formatMillis(total));
    
  }
  
  /**
   * ファイルがドロップされた時に呼び出される
   * 
   * @param files
   */
  public void onFilesDropped(List<File> files) {
    if (!environ.busyModel.ensureIdle()) return;
    // Sorts the caller's list in place by File's path order before importing.
    Collections.sort(files);
    importFiles(files);
  }

  public void addFiles(File[] movieFiles) {
    // Restored files keep their saved order; unlike drops, they are neither sorted nor checked for
    // idleness.
    importFiles(Arrays.asList(movieFiles));
  }
  
  /** ムービーファイルを読み込む */
  private void importFiles(List<File> files) {
    List<String> errors = model.addFiles(files);
    // A null result from the model means no errors, so no alert is shown.
    if (errors == null) return;
    StringBuilder s = new StringBuilder();
    for (String error:errors) s.append(error+"\n");
    FxAlerts.error(pane, s.toString());
  }

  public File[] getFiles() {
    // Files are returned in current table row order, which is the order saved as recovery data.
    return rows.stream().map(movie->movie.getFile()).collect(Collectors.toList()).toArray(new File[0]);
  }
  
  @Singleton
  public static class MovieListPanelFactory {
    
    @Inject private Provider<MovieListPanel> provider;
    
    public MovieListPanel create(Environment environ, MovieListModel movieListModel) {
      // Taking the instance from the provider lets Guice inject the fields before initialize uses
      // them.
      MovieListPanel p = provider.get();
      p.initialize(environ, movieListModel);
      return p;
    }
  }

  public BorderPane getPane() {
    return pane.node();
  }

  @Override public javafx.scene.Node node() {
    return getPane();
  }
}
