/*
 * Builds the subtitle concatenation window: a media screen over a subtitle editing area, a player
 * panel and subtitle track below them, a titled subtitle list on the right, and player controls at
 * the bottom. createContent wires the shared Environment in a fixed order, because later
 * components read what earlier steps registered there. After the window is shown, it restores
 * split sizes and table columns. If the user agrees, it also restores the last movie, the subtitle
 * files with their offsets, and the output file. On close, the same state is written back through
 * the settings store.
 */
package com.cm55.ve.concatui;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxBox;
import com.cm55.fx.FxFileDropper;
import com.cm55.fx.FxParent;
import com.cm55.fx.FxSplitPane;
import com.cm55.fx.FxTitledBorder;
import com.cm55.fx.winBounds.WindowBounds;
import com.cm55.miniSerial.Serialized;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.concatui.model.ConcatController;
import com.cm55.ve.concatui.model.ConcatListModel;
import com.cm55.ve.concatui.model.ConcatSettings;
import com.cm55.ve.timeline.SubtitleTrack;
import com.cm55.ve.media.MediaController;
import com.cm55.ve.media.MediaScreen;
import com.cm55.ve.media.MediaSession;
import com.cm55.ve.playback.BaseWindow;
import com.cm55.ve.playback.PlayerControls;
import com.cm55.ve.playback.PlayerPanel;
import com.cm55.ve.settings.MovieState;
import com.cm55.ve.slot.SubFile;
import com.google.inject.Inject;

import java.io.File;
import java.util.Arrays;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;

/**
 * 字幕合成画面全体。
 */
public class SubConcatPane extends BaseWindow {

  /** スクリーンホルダー */
  private MediaSession screenHolder;
  
  @Inject
  private MediaScreen.Factory mediaScreenFactory;
  @Inject
  private MediaSession.SessionFactory screenHolderFactory;
  @Inject
  private PlayerControls.PlayerControlsFactory playerControlsFactory;
  @Inject
  private SubtitleTextArea.SubtitleTextAreaFactory subtitleAreaFactory;
  @Inject
  private SubtitleListPanel.SubtitleListPanelFactory subListPanelFactory;
  @Inject
  private ConcatListModel.ConcatListModelFactory concatListFactory;
  @Inject
  private SubtitleTrack.SubtitleTrackFactory subtitleTrackFactory;

  @Inject
  private PlayerPanel.PlayerPanelFactory playerPanelFactory;

  @Inject
  private ConcatController concatController;

  /** 設定 */
  private ConcatSettings settings;

  @Inject
  private ConcatSettings.ConcatSettingsStore settingsStore;

  @Inject
  private Messages strings;

  /** ルートレイアウト */
  private FxBorderPane.Ver  rootPane;

  @Override
  protected String getTitle() {
    return "subConcat";
  }

  /** 字幕リストモデル */
  private ConcatListModel concatModel;

  @Override
  protected FxParent createContent() {

    // ウィンドウタイトルを設定
    environ.titleProperty.set(strings.get(Messages.SUB_CONCAT_TITLE));

    // ウィンドウ設定を得る
    this.settings = settingsStore.get();

    // プライマリ・スクリーン
    Rectangle2D vb = Screen.getPrimary().getVisualBounds();

    // MediaScreen
    MediaScreen mediaScreen = mediaScreenFactory.create(environ, (int)vb.getWidth(), (int)vb.getHeight());
    // A file dropped on the screen is loaded only when ensureIdle returns true, and the window
    // title then becomes the file's name.
    new FxFileDropper(mediaScreen) {
      @Override
      public void dropped(File file) {
        if (!environ.busyModel.ensureIdle()) return;
        environ.mediaControl.load(file);
        environ.titleProperty.set(file.getName());
      }
    };

    // スクリーン・ホルダ
    screenHolder = screenHolderFactory.create(environ, mediaScreen);

    // メディア操作用EnvironmentにMediaControlを登録
    environ.mediaControl = screenHolder.getController();

    // 字幕リストを構築
    concatModel = concatListFactory.create(environ);
    // Registered before ConcatController.init, which looks this model up in the Environment and
    // builds its slot finder over the model's subfile list.
    environ.putTyped(ConcatListModel.class, concatModel);

    // ConcatController
    concatController.init(environ);
    // Registered before the text area is created, because SubtitleTextArea.init fetches the
    // controller from the Environment and subscribes to its slot changes.
    environ.putTyped(ConcatController.class, concatController);
    
    // 字幕リストパネル
    SubtitleListPanel subListPanel = subListPanelFactory.create(environ, concatModel);
    environ.putTyped(SubtitleListPanel.class, subListPanel);

    // サブタイトル・エリア
    SubtitleTextArea subtitleArea = subtitleAreaFactory.create(environ, concatModel);
    environ.focusNode = subtitleArea.getTextArea();
    subtitleArea.getRegion().setMinHeight(60);

    // 上下ボーダーレイアウト
    rootPane = new FxBorderPane.Ver();
    rootPane.setPadding(new Insets(5, 5, 5, 5));

    // 下部プレイヤーパネル
    rootPane.setBottom(playerControlsFactory.create(environ));

    {
      // 右側、字幕リストパネル
      FxTitledBorder right = new FxTitledBorder(strings.get(Messages.SUBTITLE_LIST), subListPanel);

      // 左側、スクリーンと字幕エリア

      FxSplitPane screenSplitPane;
      {
        // The center holds the screen and text split, with the player panel and subtitle track
        // stacked beneath it; setResizeFixed receives index 1, the subtitle area.
        FxBorderPane.Ver center = new FxBorderPane.Ver(null,
          (screenSplitPane = new FxSplitPane(false, mediaScreen, subtitleArea)).setResizeFixed(1),
          new FxBox.Ver(playerPanelFactory.create(environ), subtitleTrackFactory.create(environ, concatModel)));
        screenSplitPane.setDividerThickness(environ.dividerThickness);

        // 右部を設定
        right.node().setMinWidth(200);
        right.node().setPrefWidth(300);

        // 横にスプリットペイン
        FxSplitPane mainSplitPane = new FxSplitPane(true, center, right).setResizeFixed(1);
        mainSplitPane.setDividerThickness(environ.dividerThickness);

        // スプリットペインを中央に
        rootPane.setCenter(mainSplitPane);

        // メディアコントローラを設定
        MediaController mc = environ.mediaControl;

        // window show()の後でレイアウト復元
        Platform.runLater(() -> {

          // スプリットペインを設定
          if (settings.mainPartSizes != null) mainSplitPane.setPartSizes(settings.mainPartSizes);
          // Each saved size array is applied only when present, so a first run with no stored
          // settings keeps the default split layout.
          if (settings.screenPartSizes != null) screenSplitPane.setPartSizes(settings.screenPartSizes);

          // カラムの状態を復元
          subListPanel.restoreColumns(settings);

          // 回復処理
          if (settings.recoverState.isRecoverable()) {

            // 回復しないなら、何もしない
            if (FxAlerts.confirmNo(rootPane, strings.get(Messages.CONFIRM_RECOVER))) return;

            // ムービー最終状態を復元
            MovieState mps = settings.recoverState.movieState;
            // loadAt opens the recorded movie at the saved time, and the title is set to its file
            // name as a drop would set it.
            mc.loadAt(mps.getFile(), mps.time);
            environ.titleProperty.set(mps.getFile().getName());

            // サブタイトルファイル群を復元
            Arrays.stream(settings.recoverState.getSubtitleParts()).forEach(part -> {
              // A subtitle file that fails to load is printed and skipped, so the remaining parts
              // are still restored.
              try {

                // サブタイトル
                // 例外発生すれば無視
                SubFile  subFile = concatModel.addFile(part.subFile.getFile());

                // 約定のオフセットを設定
                subFile.setTime(part.offset);
                
              } catch (Exception ex) { ex.printStackTrace(); }
            });
            // 出力ファイル欄を約定のものとする
            subListPanel.setFile(settings.recoverState.outputFile.getFile());
          }
        });

        // 終了ハンドラを追加
        addOnCloseAction(() -> {
          // Sizes and columns are read from the live controls here, since the settings object is
          // only written back on close.
          settings.mainPartSizes = mainSplitPane.getPartSizes();
          settings.screenPartSizes = screenSplitPane.getPartSizes();
          subListPanel.saveColumns(settings);

          // 最終状態保持
          MovieState mps = settings.recoverState.movieState;
          // The current movie and position become the recovery point that isRecoverable and the
          // restore step above check on the next start.
          mps.setFile(mc.getFile());
          mps.setTime(mc.getTime());

          // 最終状態保持
          settings.recoverState.setSubtitleParts(concatModel.getSubFiles().stream().map(subFile -> {
            // Each subtitle file is recorded as its path plus its current offset; a file at offset
            // 90000 is stored with 90000 and handed back to setTime on recovery.
            return new ConcatSettings.SubtitlePart(subFile.getFile(), subFile.getTime());
          }).collect(Collectors.toList()).toArray(new ConcatSettings.SubtitlePart[0]));
          settings.recoverState.outputFile.setPath(subListPanel.getFile());

          // ウィンドウ設定を保存
          settingsStore.put(settings);
          screenHolder.stop();
        });
      }
    }

    // セットされた後で、フォーカスセット
    Platform.runLater(() -> environ.focusWindow());
    return rootPane;
  }

  @Override
  public boolean canClose() {
    // A null warning means no file was edited and the list is unmodified, so closing proceeds
    // without a prompt; otherwise closing is refused when okCancelCancel returns true.
    String warning = concatModel.getModificationWarning();
    if (warning == null) return true;
    if (FxAlerts.okCancelCancel(null, warning)) return false;
    return true;
  }

  /** ウィンドウ位置・サイズタイプ */
  @Serialized(key = 4294642977276516532L)
  public static class WindowBoundsHolder extends WindowBounds {}

  /**
   * Supplies the serialized holder type for this window's position and size; the cast is unchecked
   * because the same class is returned for any T.
   */
  @Override
  protected <T extends WindowBounds> Class<T> getBoundsClass() { return (Class<T>) WindowBoundsHolder.class; }
}
