/*
 * Translator window: a vertical split with the engine panel and reference area on top and the
 * editing area below. createContent registers the shared "SYNC" property and the SearchUrlBuilder
 * in the environment before the areas are set up, since both areas read them. It loads
 * ViewSettings, applies the split sizes and flags, and after the window is up offers to reopen
 * both files; on close the sizes, file paths, line and flags are written back. canClose asks
 * before unsaved edits in either area are discarded.
 */
package com.cm55.ve.editor;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxParent;
import com.cm55.fx.FxSplitPane;
import com.cm55.fx.winBounds.WindowBounds;
import com.cm55.miniSerial.Serialized;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.playback.BaseWindow;
import com.cm55.ve.search.EnginePanel;
import com.cm55.ve.search.SearchUrlBuilder;
import com.google.inject.Inject;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * 参照エリアと編集エリアを並べた翻訳用ウインドウ
 */
public class TranslatorView extends BaseWindow {

  private @Inject Messages messages;

  private @Inject ReferenceArea referenceArea;
  private @Inject EditingArea editingArea;
  private @Inject EnginePanel.EnginePanelFactory enginePanelFactory;
  private EnginePanel enginePanel;

  private @Inject ViewSettings.ViewSettingsProvider viewSettingsProvider;
  private ViewSettings viewSettings;

  private SimpleBooleanProperty syncCaretPosition = new SimpleBooleanProperty();

  private FxSplitPane.Ver splitPane;

  private @Inject SearchUrlBuilder searchUrlBuilder;

  @Override
  protected String getTitle() {
    return "translator";
  }

  @Override
  protected FxParent createContent() {
    // Must come before both setup calls: EditingArea listens to this property and ReferenceArea
    // binds its check box to it.
    environ.put("SYNC", syncCaretPosition);

    environ.putTyped(SearchUrlBuilder.class, searchUrlBuilder);

    this.viewSettings = viewSettingsProvider.get();

    // Search Panel
    enginePanel = enginePanelFactory.create(environ);
    enginePanel.getPane().setPrefWidth(100);
    environ.putTyped(EnginePanel.class, enginePanel);

    // 翻訳元／先用ファイルの部品についての設定
    referenceArea.setup(environ);
    // 編集用ファイルについての設定
    editingArea.setup(environ, referenceArea);

    referenceArea.getPane().setMinHeight(100);
    editingArea.getPane().setMinHeight(100);

    splitPane = new FxSplitPane.Ver(
        // 検索パネル・参照エリアと編集エリアを上下に分割する
        new FxBorderPane.Hor(enginePanel, referenceArea, null),
        editingArea);

    // Null until the window has been closed once, so the split keeps its default sizes.
    if (viewSettings.mainPartSizes != null) {
      splitPane.setPartSizes(viewSettings.mainPartSizes);
    }

    referenceArea.loadSettings(viewSettings);
    editingArea.loadSettings(viewSettings);

    // The restore prompt is deferred until the window is up. Files come back only when both were
    // saved and the user accepts. The sync flag is restored in any case, last, so the restore
    // doesn't trigger centering.
    Platform.runLater(() -> {

      if (viewSettings.hasBothFiles()
          && FxAlerts.okCancelOk(null, messages.get(Messages.RESTORE_FILES))) {
        referenceArea.restoreSettings(viewSettings);
        editingArea.restoreSettings(viewSettings);
      }

      syncCaretPosition.set(viewSettings.syncCaretPosition);
    });

    addOnCloseAction(() -> {

      // ビュー設定の保存
      viewSettings.mainPartSizes = splitPane.getPartSizes();

      // Each area writes its own file path and options into the shared settings object before it
      // is persisted.
      referenceArea.storeSettings(viewSettings);
      editingArea.storeSettings(viewSettings);

      viewSettings.syncCaretPosition = syncCaretPosition.get();

      viewSettingsProvider.put(viewSettings);
    });
    return splitPane;
  }

  @Override
  protected boolean canClose() {
    // Closes at once when neither area is dirty; otherwise only when the discard confirmation
    // returns true.
    if (!editingArea.isDirty() && !referenceArea.isDirty()) return true;
    if (FxAlerts.okCancelOk(splitPane, messages.get(Messages.DISCARD_CHANGES))) return true;
    return false;
  }

  /**
   * Unlike the search dialog bounds, sets no default size or centering.
   */
  @Serialized(key=-8491741643211405994L)
  public static class TranslatorViewBounds extends WindowBounds {}

  @SuppressWarnings("unchecked")
  @Override
  protected <T extends WindowBounds> Class<T> getBoundsClass() {
    return (Class<T>) TranslatorViewBounds.class;
  }

}
