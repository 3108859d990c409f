/*
 * Builds the subtitle editing window. It registers shared services and models in the window's
 * environment, lays out the top, center and bottom panels, and sets up the close check.
 * Registration comes before the navigator and panels are attached, because components such as the
 * list and text pane factories look these entries up in the environment. After the window is
 * shown, a runLater applies the saved layout and, if the user agrees, restores the last reference
 * file, panel state and media position. On close, the layout, reference file and media position
 * are written back to the settings store.
 */
package com.cm55.ve.main;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxParent;
import com.cm55.fx.winBounds.WindowBounds;
import com.cm55.miniSerial.Serialized;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.media.MediaController;
import com.cm55.ve.media.VideoDialog;
import com.cm55.ve.m.sub.ReferenceTextModel;
import com.cm55.ve.m.sub.ReferenceConstants;
import com.cm55.ve.m.sub.ShortcutController;
import com.cm55.ve.m.sub.SubSlotNavigator;
import com.cm55.ve.m.sub.SubSlotRepository;
import com.cm55.ve.m.sub.SubtitleLayoutSettings;
import com.cm55.ve.playback.BaseWindow;
import com.cm55.ve.search.SearchUrlBuilder;
import com.cm55.ve.settings.MovieState;
import com.google.inject.Inject;

import java.io.File;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Insets;
import javafx.scene.input.KeyEvent;

/**
 * 字幕編集用のウィンドウです。
 *
 */
public class SubEditWindow extends BaseWindow {

  /** ルートとなるBorderPaneです */
  private FxBorderPane.Ver root;

  /** ショートカットコントローラ */
  @Inject private ShortcutController shortcutController;

  /** リストモデルを生成するファクトリです */
  @Inject private SubSlotRepository.SubSlotRepositoryFactory listModelFactory;

  /** リファレンスファイルリストモデルを生成するファクトリです */
  @Inject private ReferenceTextModel.ReferenceTextModelFactory refListFactory;

  /** メイン画面です */
  @Inject private MainScreen mainScreen;

  /** トップパネルです */
  @Inject private RefListTogglePanel topPanel;

  /** センターパネルです */
  @Inject private MainPanel centerPanel;

  /** ボトムパネルです */
  @Inject private VerticalBoxPanel bottomPanel;

  /** スロットナビゲータ */
  @Inject private SubSlotNavigator slotNavigator;

  /** 設定ストア */
  @Inject private SubtitleLayoutSettings.SubtitleLayoutSettingsProvider settingsStore;

  /** ウィンドウ状態をストアするためのクラス */
  private SubtitleLayoutSettings savedState;

  /** 閉じようとした時に閉じてよいかどうかチェックするための定義です */
  interface CloseGuard { boolean canClose(); }

  /**
   * Assigned in createContent, so canClose relies on that having run.
   */
  private CloseGuard closeGuard;

  @Inject
  private SearchUrlBuilder searchUrlBuilder;

  /** Messages instance */
  @Inject private Messages messages;

  @Override
  protected String getTitle() {
    return "subEdit";
  }

  @Override
  protected FxParent createContent() {

    environ.titleProperty.set(messages.get(Messages.SUB_EDIT_TITLE));

    // 状態を読み込みます。
    savedState = settingsStore.get();

    environ.putTyped(SearchUrlBuilder.class, searchUrlBuilder);

    mainScreen.init(environ);

    // ショートカットコントローラを生成する
    shortcutController.attach(environ);
    // Registered so that SettingsDialog and SubtitleTextPane can fetch it with
    // environ.get(ShortcutController.class).
    environ.putTyped(ShortcutController.class, shortcutController);

    // Key presses in the video dialog are forwarded to the shortcut controller as playback keys.
    environ.get(VideoDialog.class).setKeyHandler(
      (KeyEvent event)-> shortcutController.executePlaybackKey(event.getCode()));

    // モデルを準備する
    ReferenceTextModel subRefListModel = refListFactory.create(environ);
    SubSlotRepository subEditListModel = listModelFactory.create(environ);
    environ.putTyped(ReferenceTextModel.class, subRefListModel);
    // Both models must be in the environment before the navigator and panels attach.
    // SubEditListPane's factory reads SubSlotRepository, and SubtitleTextPane's factory reads
    // ReferenceTextModel.
    environ.putTyped(SubSlotRepository.class, subEditListModel);

    // スロットの選択を制御する
    slotNavigator.attach(environ);
    environ.putTyped(SubSlotNavigator.class, slotNavigator);

    // リファレンスファイルが開かれているかどうか
    SimpleBooleanProperty refOpen = new SimpleBooleanProperty();
    // refOpen is shared under ReferenceConstants.openMarker. Its saved value is applied after
    // display and read back on close.
    environ.put(ReferenceConstants.openMarker, refOpen);

    // 閉じようとしたらチェックする処理を定義
    closeGuard = ()-> {
      // 字幕リストが変更されいている可能性の確認
      if (subEditListModel.dirtyProperty().get()) {
        // 変更ステータスのときはダイアログ表示
        if (FxAlerts.okCancelOk(root, messages.get(Messages.DISCARD_CHANGES))) return true;
        // Closing is refused unless the discard prompt returns true. A list without unsaved
        // changes always closes.
        return false;
      }
      return true;
    };

    // ルートレイアウトを決定する
    root = new FxBorderPane.Ver();
    root.setPadding(new Insets(5, 5, 5, 5));

    // トップパネルを配置する
    topPanel.init(environ);
    root.setTop(topPanel);

    // センタパネルを配置する
    centerPanel.init(environ, mainScreen);
    root.setCenter(centerPanel);

    // ボトムパネルを配置する
    bottomPanel.init(environ);
    root.setBottom(bottomPanel);

    MediaController mediaController = environ.mediaControl;

    // 生成終了後、実際に表示状態となったところから各パネルの配線をする
    Platform.runLater(() -> {

      // Runs on a later pulse, after createContent has returned, so the panels exist before saved
      // values are pushed into them.
      refOpen.set(savedState.refListTableVisible);

      topPanel.applySetting(savedState);
      centerPanel.applySetting(savedState);
      SubtitleLayoutSettings.RecoverState recoverState = savedState.recoverState;
      // Restoring happens only when the saved state is restorable and the user confirms.
      if (recoverState.isRestorable()) {
        if (FxAlerts.confirmYes(null, messages.get(Messages.RESTORE_CONFIRM))) {
          try {
            File ref = savedState.recoverState.subRefFile.getFile();
            if (ref != null)  {
              subRefListModel.load(ref);
            }
          }catch(Exception ex) {} // ignore
          centerPanel.applyState(recoverState);
          MovieState s = recoverState.movieState;
          mediaController.loadAt(s.getFile(), s.getTime());
          // The title switches to the restored media file's name.
          environ.titleProperty.set(s.getFile().getName());
        }
      }

      // A second runLater requests layout after the settings applied in this pass have taken
      // effect.
      Platform.runLater(()->root.node().requestLayout());

      environ.focusWindow();
    });

    addOnCloseAction(()-> {

      // The close action captures the state before settingsStore.put, and closes mainScreen only
      // after storing.
      savedState.refListTableVisible = refOpen.get();
      topPanel.saveSetting(savedState);
      centerPanel.saveSetting(savedState);

      savedState.recoverState.subRefFile.setFile(subRefListModel.getFile());

      MovieState s = savedState.recoverState.movieState;
      s.setFile(mediaController.getFile());
      s.setTime(mediaController.getTime());

      settingsStore.put(savedState);

      mainScreen.close();
    });

    return root;
  }

  @Serialized(key = 3735833802388795844L)
  public static class SubEditWindowBounds extends WindowBounds {
    public SubEditWindowBounds() {}
  }

  @Override
  protected <T extends WindowBounds> Class<T> getBoundsClass() {
    // Window position and size for this window are stored under SubEditWindowBounds.
    return (Class<T>)(Class)SubEditWindowBounds.class;
  }

  @Override
  protected boolean canClose() {
    return closeGuard.canClose();
  }

}
