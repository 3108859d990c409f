/*
 * Modeless dialog that hosts a SearchPanel for one FxRichTextArea. Instances come from
 * SearchDialogFactory, which takes a fresh injected dialog and runs initialize before handing it
 * out. Each showing resets the panel and starts a WindowBoundsPersister that stores geometry under
 * the bounds class carried by the TextSearchEngine; hiding finishes that persister.
 */
package com.cm55.ve.editor;

import com.cm55.fx.FxModelessDialog;
import com.cm55.fx.FxRichTextArea;
import com.cm55.fx.winBounds.WindowBounds;
import com.cm55.fx.winBounds.WindowBoundsPersister;
import com.cm55.ve.settings.BoundsStorage;
import com.cm55.ve.style.Styles;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.beans.property.SimpleBooleanProperty;

/**
 * 検索ダイアログ
 */
public class SearchDialog extends FxModelessDialog {

  private WindowBoundsPersister<WindowBounds> persister;

  private @Inject Styles styles;

  @Singleton
  public static class SearchDialogFactory {
    @Inject
    private Provider<SearchDialog> dialogProvider;

    /**
     * 新しいインスタンスを生成して初期化する。
     *
     * @param title   タイトル
     * @param textBase  テキストベースコンポーネント
     * @return 生成されたインスタンス
     */
    public SearchDialog create(String title, FxRichTextArea textBase, TextSearchEngine adapter) {
      // The provider yields a new dialog with its own injected SearchPanel.
      SearchDialog searchDialog = dialogProvider.get();
      searchDialog.initialize(title, textBase, adapter);

      return searchDialog;
    }
  }

  private @Inject SearchPanel searchPanel;
  private Class<WindowBounds> boundsClass;

  private void initialize(String title, FxRichTextArea textArea, TextSearchEngine adapter) {

    // The bounds class comes from the engine, so each area's dialog keeps its own stored size and
    // position.
    this.boundsClass = (Class<WindowBounds>) adapter.windowBoundsClass;

    searchPanel.attach(textArea, adapter);
    searchPanel.setOwnerNode(textArea.getTextArea());

    // 領域を設定
    dialogPane.setContent(searchPanel.getContent());

    // The text area must already be in a scene attached to a window when create is called.
    this.dialog.initOwner(textArea.getTextArea().getScene().getWindow());
    this.dialog.setTitle(title);
    this.dialog.setResizable(true);
    styles.applyToDialog(dialog);
  }


  @Override
  protected void onShowing() {
    // 開くたびに検索状態をリセットする
    searchPanel.reset();

    // A new persister is made on each showing and finished in onHiding.
    persister = new WindowBoundsPersister<WindowBounds>(dialog, new BoundsStorage(boundsClass));

    // Setting the property keeps the toggle buttons bound to it in step with the window.
    showingProperty.set(true);
  }

  @Override
  protected void onHiding() {
    persister.finish();
    window.hide();
  }

  public void reset() {
    searchPanel.reset();
  }

  public SimpleBooleanProperty getShowingProperty() {
    return showingProperty;
  }
}
