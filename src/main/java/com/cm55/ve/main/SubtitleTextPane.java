/*
 * A read-only text area that shows the current reference text and turns key presses and mouse
 * selections into actions. Keys go to the environment's ShortcutController. Releasing the mouse
 * focuses the window and asks ClipboardCopier to copy the selection, and its onCopied callback
 * passes the copied string to the SearchUrlBuilder as a query. The factory must create the pane,
 * because initialize takes the ShortcutController and ReferenceTextModel from the environment and
 * builds the pane that getRegion returns. Both must already be registered there.
 */
package com.cm55.ve.main;

import com.cm55.fx.FxNode;
import com.cm55.fx.FxTextArea;
import com.cm55.ve.m.sub.ReferenceTextModel;
import com.cm55.ve.m.sub.ShortcutController;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.search.SearchUrlBuilder;
import com.cm55.ve.settings.EditorSettingsManager;
import com.cm55.ve.timeline3.ClipboardCopier;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.scene.Node;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.text.Font;

/**
 * テキストを表示するための領域を提供します。
 *
 */
public class SubtitleTextPane implements FxNode {

  /** ルートです */
  private Pane pane;

  /** テキストエリアです */
  private FxTextArea textArea;

  /** ショートカットコントローラです */
  private ShortcutController shortcutController;

  /** エディタ設定です */
  @Inject private EditorSettingsManager config;

  private Environment context;

  private void initialize(Environment context, ReferenceTextModel subtitlesModel) {

    this.context = context;

    // Fetched once here, so the controller must be registered in the environment before the pane
    // is built.
    this.shortcutController = context.get(ShortcutController.class);

    // テキストエリアを定義し、固定的な設定を行う
    textArea = new FxTextArea();
    textArea.setEditable(false);
    textArea.setKeyPressedCallback(event->{
      KeyCode keyCode = event.getCode();
      // Every key pressed in the area goes to the shortcut controller; the area itself never
      // accepts typing.
      shortcutController.executeKey(keyCode);
    });

    textArea.setFocusable(true);
    // The font size is read once, at build time, from the editor settings; later changes to them
    // are not applied here.
    textArea.setFont(Font.font(context.getFontFamily(), config.getSettings().editFontSize));

    // コピー
    ClipboardCopier webSearcher = new ClipboardCopier(new ClipboardCopier.TextEditor() {
      @Override
      public String getSelectedText() {
        return textArea.getSelectedText();
      }
      @Override
      public int getCaretPosition() {
        return textArea.getCaretPosition();
      }
      @Override
      public void selectRange(int start, int end) {
        textArea.node().selectRange(start, end);
      }
      @Override
      public String getText() {
        return textArea.getText();
      }
      @Override
      public void onCopied(String s) {
        // SearchUrlBuilder is looked up at copy time, not at build time, so it only needs to be
        // registered by the time text is copied.
        context.get(SearchUrlBuilder.class).setQuery(s);
      }
    });

    // textAreaのピアからmouseリリースを設定して、
    // リリース時にcopyを実行するようにします。
    // ここを通った場合はtextAreaにフォーカス当てたいので、
    // 親のwindowにフォーカスを当てるようにします。
    textArea.setMouseReleasedCallback(e->{
      context.focusWindow();
      webSearcher.copySelection();
    });

    // ペーンを調整します
    pane = new Pane() {
      // Because the text area is unmanaged, the pane sizes it by hand to fill its full width and
      // height on every layout pass.
      @Override public void layoutChildren() {
        super.layoutChildren();
        double paneWidth = pane.getWidth();
        double paneHeight = pane.getHeight();
        textArea.node().resize(paneWidth, paneHeight);
      }
    };

    // ペインの子供にテキストエリアを付加します
    pane.getChildren().addAll(textArea.node());
    // このテキストエリアは自動で配置を行うように
    // 設定されていないようにします。
    textArea.node().setManaged(false);

    // モデルテキストに変更があった場合、テキストエリアに反映させます
    subtitlesModel.addChangeListener(event -> {
      // イベントからテキストを抽出します
      ReferenceTextModel.ReferenceText text = event.reference;
      // A null text clears the area instead of passing null to setText.
      if (text.text == null) textArea.clear();
      else textArea.setText(text.text);
    });
  }

  public SubtitleTextPane setPreferredHeight(double h) {
    pane.setPrefHeight(h);
    return this;
  }
  public SubtitleTextPane setMinimumHeight(double h) {
    pane.setMinHeight(h);
    return this;
  }

  public Region getPane() {
    return pane;
  }

  public Region getRegion() {
    return pane;
  }

  @Override
  public Node node() {
    return getRegion();
  }

  @Singleton
  public static class SubtitleTextPaneFactory {

    @Inject private Provider<SubtitleTextPane> provider;

    public SubtitleTextPane create(Environment context){
      // The reference model is read from the environment here, so it must be registered before
      // this factory is called.
      ReferenceTextModel subtitlesModel = context.get(ReferenceTextModel.class);
      SubtitleTextPane area = provider.get();
      area.initialize(context, subtitlesModel);
      return area;
    }
  }
}
