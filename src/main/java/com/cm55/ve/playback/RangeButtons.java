/*
 * Shows the configured durations as radio buttons plus a set button, keeping DurationSettings and
 * its store in step with the UI. Selecting a button stores the index, saves the settings and
 * notifies the listener; the set button opens the duration editor and, on success, rebuilds the
 * captions, reapplies the selection, saves and notifies.
 */
package com.cm55.ve.playback;

import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxButton;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxRadioButtons;
import com.cm55.ve.i18n.Messages;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

/**
 * シークバーの範囲ボタンを提供する
 */
public class RangeButtons implements FxNode {
  
  @Singleton public static class RangeButtonsFactory {
    @Inject private Provider<RangeButtons> provider;
    public RangeButtons create(Environment environ) {
      RangeButtons buttons = provider.get();
      buttons.init(environ);
      return buttons;
    }
  }
  
  private FxBorderPane.Hor layout;
  
  /**
   * Must run after injection, since it reads settingsStore and messages; the factory calls it
   * right after provider.get().
   */
  private void init(Environment environ) {
    // 設定情報
    settings = settingsStore.get();
    // ボタン群を作成する
    durationButtons = new FxRadioButtons(true)
      .setCaptions(settings.getDurationLabels())
      .setCallback(i -> select(i));
    // 選択を適用
    durationButtons.select(settings.getSelection());
    
    // レイアウトを作る
    layout = new FxBorderPane.Hor(
      null,
      durationButtons.setPadding(new Insets(0,10,0,0)),
      new FxButton(messages.get(Messages.SET_BUTTON), e->confirmEdit())
    );
  }
  
  private DurationSettings settings;
  
  private Runnable listener;
  public void setListener(Runnable notification) {listener = notification;}
  
  public int getSelectedSeconds() {
    // Delegates to the settings, whose getter parses and clamps first, so the index always falls
    // within the current list.
    return settings.getSelectedSecs();
  }
  
  /** 設定ボタンが押されたら */
  private void confirmEdit() {
    // 設定用ダイアログを表示する。キャンセルの場合は終わり
    if (!editor.editDurations(layout, settings)) {
      return;
    }
    // ボタンを再作成
    durationButtons.setCaptions(settings.getDurationLabels());
    // 選択を適用
    durationButtons.select(settings.getSelection());
    // 再保存
    settingsStore.put(settings);
    // 再保存後に通知
    if (listener != null) listener.run();
  }
  
  @Inject private DurationSettings.DurationSettingsStore settingsStore;
  
  /** 選択ボタン群 */
  private FxRadioButtons durationButtons;
  
  /**
   * Saving on every click keeps the stored selection current, and the listener runs after the save
   * so the slider reads the new range.
   */
  private void select(int index) {
    settings.setSelection(index);
    settingsStore.put(settings);
    if (listener != null) listener.run();
  }

  /** 表示用レイアウト */
  public BorderPane getLayout() {return layout.node();}

  @Override
  public Node node() {return getLayout();}
  
  @Inject private DurationEditor editor;
  
  @Inject private Messages messages;
}
