/*
 * Builds the main window: the media screen with its player panel and the movie list sit side by
 * side in a split pane, with the player controls along the bottom. createContent stores the media
 * session's controller in environ.mediaControl before the movie list panel is created, because the
 * panel copies that field when it initialises. Saved split sizes, column states and recovery files
 * are applied in a runLater task. The close action writes them back to the settings store, and
 * onClose clears the model and stops playback.
 */
package com.cm55.ve.main2;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxFileDropper;
import com.cm55.fx.FxParent;
import com.cm55.fx.FxSplitPane;
import com.cm55.fx.FxTitledBorder;
import com.cm55.fx.winBounds.WindowBounds;
import com.cm55.miniSerial.Serialized;
import com.cm55.ve.concat.list.MovieListModel;
import com.cm55.ve.concat.list.MovieListState;
import com.cm55.ve.media.MediaScreen;
import com.cm55.ve.media.MediaSession;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.playback.BaseWindow;
import com.cm55.ve.playback.PlayerControls;
import com.cm55.ve.playback.PlayerPanel;
import com.google.inject.Inject;

import java.io.File;
import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;

public class MainWindow extends BaseWindow {

  /**
   * Assigned in createContent; onClose calls stop on it.
   */
  private MediaSession mediaPlayer;

  
  /** 各種ファクトリ。DIによってインジェクションされる */
  @Inject private MediaScreen.Factory mediaScreenFactory;
  @Inject private MediaSession.SessionFactory mediaPlayerFactory;
  @Inject private PlayerControls.PlayerControlsFactory bottomBarFactory;
  @Inject private MovieListModel movieModel;
  @Inject private MovieListPanel.MovieListPanelFactory movieListPanelFactory;
  @Inject private PlayerPanel.PlayerPanelFactory playerPanelFactory;
  @Inject private MovieListState.MovieListStateProvider panelSettingStore;
  /**
   * Read in createContent, changed by the close action and written back to panelSettingStore
   * there.
   */
  private MovieListState setting;
  @Inject private Messages messages;
  
  @Override protected String getTitle() {
    return "mp4Concat";
  }

  /** 画面構成 */
  private FxBorderPane.Ver layout;

  @Override
  protected FxParent createContent() {

    // タイトルを設定
    environ.titleProperty.set(messages.get(Messages.WINDOW_TITLE));

    // セッティングを用意する
    setting = panelSettingStore.get();

    // メインの映像部分を表示するノード構造を作成
    Rectangle2D vb = Screen.getPrimary().getVisualBounds();
    // The media screen is sized from the primary screen's visual bounds, the area left free by
    // system bars.
    MediaScreen mediaScreen = mediaScreenFactory.create(environ, (int)vb.getWidth(), (int)vb.getHeight());

    // メディアプレーヤーを作成する
    mediaPlayer = mediaPlayerFactory.create(environ, mediaScreen);

    // メディア制御ができるようになったので、MediaControllerにセットしておく
    environ.mediaControl = mediaPlayer.getController();

    // environ.mediaControl is already set here; MovieListPanel.initialize, reached through the
    // factory below, copies it, so it must stay assigned before that call.
    movieModel.initialize(environ);

    // ムービーリストパネルをつくる
    MovieListPanel movieListPanel = movieListPanelFactory.create(environ, movieModel);
    
    // コンテンツを作成する
    layout = new FxBorderPane.Ver();
    layout.setPadding(new Insets(5, 5, 5, 5));
    // 下部はボトムバー
    layout.setBottom(bottomBarFactory.create(environ));

    // プレイヤーパネルを作成
    PlayerPanel playerPanel = playerPanelFactory.create(environ);

    // メディア表示とプレイヤーパネル
    FxBorderPane.Ver media = new FxBorderPane.Ver(null, mediaScreen, playerPanel);

    // ビデオ＆プレイヤー部分と、ムービーリスト部分を左右に並べる。
    FxTitledBorder movieListPanelBorder = 
        new FxTitledBorder(messages.get(Messages.MOVIE_LIST), movieListPanel);
    // The list pane starts at a preferred width of 300 and cannot shrink below 100.
    movieListPanelBorder.node().setPrefWidth(300);
    movieListPanelBorder.node().setMinWidth(100);
    FxSplitPane mainSplitPane = 
        new FxSplitPane(true, media, movieListPanelBorder)
      .setResizeFixed(1);
    layout.setCenter(mainSplitPane);
    // スプリットバーの幅を設定
    mainSplitPane.setDividerThickness(environ.dividerThickness);

    // メディア画面へのドロップをムービーリストパネルに渡す
    new FxFileDropper(mediaScreen) {
      @Override
      protected void dropped(List<File> files) {
        // Files dropped on the video area go through the panel's own drop handler, so they get the
        // same idle check and sorting as drops on the list.
        movieListPanel.onFilesDropped(files);
      }
    };

    // Deferred to a later turn of the FX thread, so the split sizes and column states are applied,
    // and the recovery question asked, after the content has been built and returned.
    Platform.runLater(()-> {
      // スプリットバーの位置設定を読み込む
      if (setting.mainPartSizes != null) {
        mainSplitPane.setPartSizes(setting.mainPartSizes);
      }
      movieListPanel.applySetting(setting);

      // 回復データがあるかチェック
      if (setting.recoverState.hasMovies()) {
        // 回復データを復元しない場合は終了
        if (FxAlerts.confirmNo(layout, messages.get(Messages.CONFIRM_RECOVER))) return;
        // 回復データを元に利用
        movieListPanel.addFiles(setting.recoverState.getMovies());
      }
    });
    
    // 画面クローズ時の動作を設定する
    addOnCloseAction(() -> {
      // スプリットバーの位置設定を保存
      setting.mainPartSizes = mainSplitPane.getPartSizes();
      // The current column layout and file list are saved on every close, so the next start can
      // offer to restore the list.
      movieListPanel.saveSetting(setting);
      setting.recoverState.setMovies( movieListPanel.getFiles() );
      panelSettingStore.put(setting);
    });
    return layout;
  }

  @Override
  @SuppressWarnings("unchecked")
  protected <T extends WindowBounds> Class<T> getBoundsClass() {
    // The unchecked cast is needed because the generic return type cannot be checked at run time.
    return (Class<T>) MainWindowBounds.class;
  }

  @Serialized(key = -2660857925911028180L)
  public static class MainWindowBounds extends WindowBounds {
  }

  @Override protected void onClose() {
    movieModel.clear();    
    mediaPlayer.stop();
  }
}
