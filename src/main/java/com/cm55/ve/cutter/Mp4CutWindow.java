/*
 * Builds the main MP4 cutting window: a media screen that accepts dropped files, a cut timeline,
 * player controls, the name editor, the player panel, the marker tool and the cut point list.
 * These parts share one environment, in which the cut points model and the cut point view are
 * registered by type. A file opened by a drop or by recovery goes through CutFileOpener and ends
 * in the model's startCutting. On close, the split sizes, column states, current media file and
 * time, and cut file are stored, and on the next start they can be offered for recovery. Both
 * canClose and the drop handler ask before discarding work while the model is enabled.
 */
package com.cm55.ve.cutter;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxBox;
import com.cm55.fx.FxFileDropper;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxParent;
import com.cm55.fx.FxSplitPane;
import com.cm55.fx.FxTitledBorder;
import com.cm55.fx.winBounds.WindowBounds;
import com.cm55.miniSerial.Serialized;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.cut.model.CutPointsModel;
import com.cm55.ve.cut.model.CutState;
import com.cm55.ve.cut.view.CutTimeline;
import com.cm55.ve.cut.view2.CutMarkerTool;
import com.cm55.ve.media.MediaController;
import com.cm55.ve.media.MediaScreen;
import com.cm55.ve.media.MediaSession;
import com.cm55.ve.playback.BaseWindow;
import com.cm55.ve.playback.PlayerControls;
import com.cm55.ve.playback.PlayerPanel;
import com.cm55.ve.settings.MovieState;
import com.google.inject.Inject;

import java.io.File;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;

/**
 * Mp4切り出しメイン画面を含むコントロールを返す。
 * 
 */
public class Mp4CutWindow extends BaseWindow {

  // メディアローダ
  private MediaSession mediaLoader;
  
  @Inject private MediaScreen.Factory screenFactory;
  
  @Inject private MediaSession.SessionFactory mediaPlayerFactory;
  
  @Inject private PlayerControls.PlayerControlsFactory playerControlsFactory;
  
  // 切り出し点リスト
  @Inject private CutPointsView.CutPointsViewFactory cutListFactory;
  
  // 切り出し点選択(下の切り出し点領域)
  @Inject private CutPointsModel.CutPointsModelFactory cutPointsModelFactory;
  
  @Inject private CutMarkerTool.CutMarkerToolFactory cutMarkerToolFactory;
  
  // タイムライン
  @Inject private CutTimeline.CutTimelineFactory cutTimelineFactory;
  
  // 再生制御
  @Inject private PlayerPanel.PlayerPanelFactory playerPanelFactory;
  
  @Inject private CutFileOpener fileOpener;
  
  @Inject private CutState.CutStateStore cutStateStore;
  
  private CutState cutterState;
  
  public Mp4CutWindow() {
    
  }

  @Inject private Messages messages;
  
  @Override protected String getTitle() {
    return "mp4Cut";
  }

  CutPointsModel cutModel;
  FxBorderPane.Ver rootPane;
  
  @Inject private CutNameEditor editor;
  
  CutPointsView cutListPane;
  
  @Override protected FxParent createContent() {
    environ.titleProperty.set(messages.get(Messages.WINDOW_TITLE));
    // Loaded once here, changed by the close action and written back through cutStateStore.put.
    cutterState = cutStateStore.get();

    // メディアスクリーンを生成
    Rectangle2D vb = Screen.getPrimary().getVisualBounds();
    // The screen is created at the size of the primary display's visual bounds.
    MediaScreen mediaScreen = screenFactory.create(environ, (int)vb.getWidth(), (int)vb.getHeight());

    // メディアスクリーンにファイルドロップを配置
    addFileDropper(mediaScreen);

    mediaLoader = mediaPlayerFactory.create(environ, mediaScreen);
    // The controller is kept in the environment; the close action reads the file and time from it.
    environ.mediaControl = mediaLoader.getController();
    
    // 切り出し編集用エディタ(下の切り出し領域)を作成
    cutModel = cutPointsModelFactory.create(environ);
    // Registered before the cut point view and editor.init run, because the editor fetches the
    // model from the environment with get.
    environ.putTyped(CutPointsModel.class, cutModel);

    // 切り出しリストを生成
    cutListPane = cutListFactory.create(environ, cutModel);
    cutListPane.getPane().setMinWidth(100);
    cutListPane.getPane().setPrefWidth(400);
    // The name editor's Ctrl+S handler finds the list view under this type.
    environ.putTyped(CutPointsView.class, cutListPane);
    
    rootPane = new FxBorderPane.Ver();
    rootPane.setPadding(new Insets(5,5,5,5));
    rootPane.setTop(cutTimelineFactory.create(cutModel));
    rootPane.setBottom(playerControlsFactory.create(environ));
    
    // Must run before the editor is placed in the box below, because init builds the node that the
    // editor returns.
    editor.init(environ);
    FxSplitPane mainSplitPane = new FxSplitPane(true,
      new FxBorderPane.Ver(null, mediaScreen, new FxBox.Ver(
        editor,
        playerPanelFactory.create(environ),
        cutMarkerToolFactory.create(environ, cutModel)
      )),
      new FxTitledBorder(messages.get(Messages.CUT_POINTS), cutListPane)
    ).setResizeFixed(1);
    mainSplitPane.setDividerThickness(environ.dividerThickness);
    rootPane.setCenter(mainSplitPane);

    MediaController mediaController = environ.mediaControl;

    // The opener's alerts appear over the root pane, and it takes its busy handle from this
    // environment.
    fileOpener.setEnvironment(rootPane, environ);
    
    // 初期化イベント
    Platform.runLater(() -> {
      
      // These run after createContent has returned; stored split sizes are applied only when a
      // previous close saved them.
      if (cutterState.mainPartSizes != null) mainSplitPane.setPartSizes(cutterState.mainPartSizes);
      cutListPane.applyColumnStates(cutterState);
      editor.getPane().requestFocus();

      // リカバリーできないなら、何もせず戻る
      if (!cutterState.recoverState.isRecoverable()) return;
      
      // ユーザがリカバリーしない場合何もしない
      if (FxAlerts.okCancelCancel(rootPane, messages.get(Messages.CONFIRM_RECOVER))) return;
      
      // The media file and time saved at the last close. On success, cutting restarts at that
      // time, and the cut file saved at the last close is reopened.
      MovieState movieState = cutterState.recoverState.movieState;
      fileOpener.openCutFile(movieState.getFile(), cutter -> {
        cutModel.startCutting(movieState.getFile(), movieState.getTime(), cutter);
        cutListPane.openFile(cutterState.recoverState.cutFile.getFile());
        environ.titleProperty.set(movieState.getFile().getName());
      });
      
    });

    // 終了しようとする場合
    addOnCloseAction(() -> {

      // The state is saved on every close, whether or not recovery was used, so the next start can
      // offer it.
      cutterState.mainPartSizes = mainSplitPane.getPartSizes();
      
      MovieState movieState = cutterState.recoverState.movieState;
      movieState.setFile(mediaController.getFile());
      movieState.setTime(mediaController.getTime());
      cutterState.recoverState.cutFile.setFile(cutListPane.getFile());
      cutListPane.saveColumnStates(cutterState);
      
      cutStateStore.put(cutterState);
    });
    return rootPane;
  }
  
  // ドロップタイルを追加
  private void addFileDropper(FxNode node) {
    new FxFileDropper(node){@Override public void dropped(File file) {

      // 既に作業中、あるいはこれからのビジービジーがあれば、これ以上処理しない
      if(!environ.busyModel.ensureIdle()) return;

      // すでに作業中。まず保存か破棄を問うダイアログ
      if (cutModel.isEnabled() && FxAlerts.okCancelCancel(node, messages.get(Messages.CONFIRM_DISCARD))) return;

     // 切り出し情報をリセット。セルの初期状態に戻す
      cutListPane.reset();

      // ファイルを開く
      fileOpener.openCutFile(file, cutter -> {
        // A newly dropped file starts cutting at time 0; the cut list was already reset above.
        cutModel.startCutting(file, 0, cutter);
        environ.titleProperty.set(file.getName());
      });
      
    }};
  }
  
  @Override  protected boolean canClose() {
    // Without unsaved cut work, the window closes without asking.
    if (!cutModel.isEnabled()) {
      return true;
    }
    // キャンセルの場合は閉じない
    if (FxAlerts.okCancelCancel(null, messages.get(Messages.CONFIRM_DISCARD))) return false;
    // OKの場合閉じる
    return true;
  }
  
  @Serialized(key=-1964861708640026983L) public static class Mp4CutWindowBounds extends WindowBounds {}
  @Override  protected <T extends WindowBounds> Class<T> getBoundsClass() {
    // Tells the base window which bounds class to persist for this window.
    return (Class<T>)Mp4CutWindowBounds.class;
  }

  @Override protected void onClose() {
    // Closes the cutter in the model and then stops media playback.
    cutModel.closeCutter();
    mediaLoader.stop();
  }
  
}
