/*
 * Builds the player window's content: a media screen sized to the primary screen's visual bounds,
 * a media session around it, and a layout with the controls at the bottom and the player and media
 * panels beside the screen. createContent first loads the saved player state. It then wires file
 * dropping, creates the session and stores the session's controller in environ.mediaControl before
 * the control and panel factories receive that same environ. After layout it queues an optional
 * restore of the last movie and registers a close action that writes the current file and time
 * back into the state and stops the session.
 */
package com.cm55.ve.player;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxBox;
import com.cm55.fx.FxFileDropper;
import com.cm55.fx.FxParent;
import com.cm55.fx.winBounds.WindowBounds;
import com.cm55.miniSerial.Serialized;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.media.MediaController;
import com.cm55.ve.media.MediaScreen;
import com.cm55.ve.media.MediaSession;
import com.cm55.ve.playback.BaseWindow;
import com.cm55.ve.playback.PlayerControls;
import com.cm55.ve.playback.PlayerPanel;
import com.cm55.ve.player.view.MediaPanel;
import com.cm55.ve.settings.MovieState;
import com.google.inject.Inject;

import java.io.File;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.stage.Screen;

public class PlayerScreen extends BaseWindow {

  //////////////////////////////////////////////////////////////////////
  //                                                                  //
  // 注入フィールド                                                   //
  //                                                                  //
  //////////////////////////////////////////////////////////////////////

  /** メディアセッション */
  private MediaSession mediaSession;

  /** メディア描画ウィジェットファクトリ */
  @Inject private MediaScreen.Factory mediaScreenFactory;

  /** メディアセッションファクトリ */
  @Inject private MediaSession.SessionFactory sessionFactory;

  /** 制御パネルファクトリ */
  @Inject private PlayerControls.PlayerControlsFactory controlsFactory;

  /** メディア関連パネルファクトリ */
  @Inject private MediaPanel.MediaPanelFactory mediaPanelFactory;

  /** 操作ファクトリ */
  @Inject private PlayerPanel.PlayerPanelFactory playerPanelFactory;

  /** プレイヤー状態シリアライザ */
  @Inject private PlayerState.PlayerStateSerializer stateSerializer;

  /** 文字列リソース */
  @Inject private Messages stringResources;


  /** プレイヤー状態 */
  private PlayerState playerState;

  /** ルートペイン */
  private FxBorderPane.Ver rootPane;

  @Override
  protected String getTitle() { return "player"; }

  @Override
  protected FxParent createContent() {

    // Loaded first because both the restore task and the close action below read and write this
    // same PlayerState instance.
    playerState = stateSerializer.get();
    environ.titleProperty.set(stringResources.get(Messages.PLAYER_TITLE));

    var vb = Screen.getPrimary().getVisualBounds();
    var mediaScreen = mediaScreenFactory.create(
      environ, (int)vb.getWidth(), (int)vb.getHeight());

    //ファイルドロップ時のハンドラーをセット
    new FxFileDropper(mediaScreen) {
      @Override
      public void dropped(File file) {
        if (!environ.busyModel.ensureIdle()) return; //ビジー中は何もしない
        // environ.mediaControl is read when a drop happens, not when the handler is built, so it
        // uses the controller assigned from the session a few lines below.
        environ.mediaControl.load(file);
        environ.titleProperty.set(file.getName());
      }
    };

    // セッション
    mediaSession = sessionFactory.create(environ, mediaScreen);

    // 制御
    environ.mediaControl = mediaSession.getController();

    // レイアウト
    rootPane = new FxBorderPane.Ver();
    rootPane.setPadding(new Insets(5, 5, 5, 5));

    rootPane.setBottom(
      controlsFactory.create(environ));

    // The centre is a nested vertical pane whose middle is the media screen; its third argument is
    // a further pane holding a vertical box with the player panel above the media panel.
    rootPane.setCenter(new FxBorderPane.Ver(
      null,
      mediaScreen,
      new FxBorderPane.Ver(null, null,
        new FxBox.Ver(
          playerPanelFactory.create(environ), mediaPanelFactory.create(environ)))
        )
    );

    // 最初に復旧するファイル
    MediaController mediaController = environ.mediaControl;
    // Queued on the FX thread so the confirmation dialog runs only after content construction has
    // finished and rootPane exists.
    Platform.runLater(()->{
      MovieState movieState = playerState.recoverState.movieState;

      // もし復旧ファイル無しなら、復旧を行わない
      if (movieState.getFile() == null) return;

      // 復旧の確認がなされなければ、復旧しない
      if (FxAlerts.confirmNo(rootPane, stringResources.get(Messages.CONFIRM_RESTORE_MOVIE))) return;

      // 復旧状態をロードする
      environ.titleProperty.set(movieState.getFile().getName());
      // Reopens the saved file and starts from the saved time, using the controller captured
      // before this task was queued.
      mediaController.loadAt(movieState.getFile(), movieState.getTime());
    });

    // ウィンドウクローズ時の処理
    addOnCloseAction(()->{

      //復旧ファイルを保存
      MovieState movieState = playerState.recoverState.movieState;
      // FilePath stores null when the controller has no file or the file no longer exists, so the
      // next start skips the restore prompt.
      movieState.setFile(mediaController.getFile());
      movieState.setTime(mediaController.getTime());

      // The state is saved before the session is stopped, so the file and time read above come
      // from the controller while the session is still running.
      stateSerializer.put(playerState);
      mediaSession.stop();
    });


    // レイアウトを返す
    return rootPane;
  }

  /**
   * A separate bounds subclass with its own serialization key keeps this window's stored bounds
   * apart from other windows.
   */
  @Serialized(key=-9005067708214176150L)
  public static class PlayerWindowBounds extends WindowBounds {}

  @SuppressWarnings("unchecked")
  @Override
  protected <T extends WindowBounds> Class<T> getBoundsClass() {
    // The unchecked cast is required because the caller chooses T, while this method always
    // returns the PlayerWindowBounds class.
    return (Class<T>)PlayerWindowBounds.class;
  }

}
