/*
 * Shows and edits the text of the subtitle slot that ConcatController reports as current at the
 * playback time. The area stays read-only while no slot is current. When a slot arrives, its
 * trimmed lines are displayed and later edits are sent back through updateText. Instances must
 * come from the factory, which calls init after Guice has injected editorSettings.
 */
package com.cm55.ve.concatui;

import com.cm55.fx.FxNode;
import com.cm55.fx.FxTextArea;
import com.cm55.ve.concatui.model.ConcatController;
import com.cm55.ve.concatui.model.ConcatListModel;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.settings.EditorSettingsManager;
import com.cm55.ve.slot.Slot;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.Region;
import javafx.scene.text.Font;

/**
 * 字幕エディットエリア
 */
public class SubtitleTextArea implements FxNode {

  /** EditTextArea */
  private FxTextArea textArea;

  /** 字幕リストモデル */
  private ConcatListModel concatListModel;

  /** 現在の字幕 */
  private Slot currentSlot;

  /** 字幕フォントサイズ */
  @Inject
  private EditorSettingsManager editorSettings;

  @Singleton
  public static class SubtitleTextAreaFactory {

    @Inject
    private Provider<SubtitleTextArea> areaProvider;

    /**
     * init needs ConcatController already registered in the Environment, and a SubtitleListPanel
     * registered by the time Ctrl+S is pressed.
     */
    public SubtitleTextArea create(Environment environment, ConcatListModel subtitlesModel) {
      SubtitleTextArea area = areaProvider.get();
      area.init(environment, subtitlesModel);
      return area;
    }
  }

  private void init(Environment environment, ConcatListModel concatListModel) {

    this.concatListModel = concatListModel;

    // テキストエリア
    textArea = new FxTextArea()
      .setFocusable(true)
      .setWrapText(true)
      .setEditable(false)
      .setTextChangedCallback(v -> onTextChanged(v));

    // フォントを設定
    textArea.setFont(Font.font(environment.getFontFamily(), editorSettings.getSettings().editFontSize));

    // ControlとSを受けて、保存機能
    textArea.setKeyPressedCallback(key -> {
      // Only Ctrl+S is handled here; any other key is ignored by this callback.
      if (!key.isControlDown()) return;
      if (key.getCode() == KeyCode.S) {
        environment.get(SubtitleListPanel.class).save();
      }
    });

    concatController = environment.get(ConcatController.class);
    concatController.addListener(e -> {
      Slot subSlot = e.slot;
      // 現在のスロットがnull?
      if (subSlot == null) {
        // When playback is outside every slot, the area is cleared and locked, and currentSlot is
        // reset so that no text is written back.
        this.textArea.setEditable(false).clear();
        this.currentSlot = null;
        return;
      }
      // 字幕セット
      this.textArea.setEditable(true);
      String s = subSlot.joinLinesTrimmed();
      // setText also fires the change callback; with no current slot yet, showing the text does
      // not write it back and mark the file edited.
      this.currentSlot = null;
      this.textArea.setText(s);
      this.currentSlot = subSlot;
      // テキスト末尾にキャレットを合わせる
      this.textArea.positionCaret(s.length());
    });
  }

  private ConcatController concatController;

  public TextArea getTextArea() {
    return textArea.node();
  }

  private void onTextChanged(String text) {
    // Changes made while no slot is bound are dropped here, including the clear and setText done
    // in the slot listener.
    if (currentSlot == null) return;
    concatController.updateText(text);
  }

  public Region getRegion() {
    return textArea.node();
  }

  public Region getRootRegion() {
    return textArea.node();
  }

  @Override
  public Node node() {
    return getRootRegion();
  }
}
