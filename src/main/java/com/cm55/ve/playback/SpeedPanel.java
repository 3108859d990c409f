/*
 * Shows the speed percentages as radio buttons with a set button inside a titled border, and turns
 * a button choice into a media rate. Both init and confirmEdit select the 100 entry and force rate
 * 1.0, so the selection and the player start in step; the set button edits the list, rebuilds the
 * captions and saves the settings.
 */
package com.cm55.ve.playback;

import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxButton;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxRadioButtons;
import com.cm55.fx.FxTitledBorder;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.media.MediaController;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.Region;

/**
 * ＋再生速度設定
 */
public class SpeedPanel implements FxNode {
  
  @Singleton
  public static class SpeedPanelFactory {
    @Inject private Provider<SpeedPanel> provider;
    public SpeedPanel create(Environment environ) {
      SpeedPanel panel = provider.get();
      panel.init(environ);
      return panel;
    }
  }
  
  private FxTitledBorder border;
  private FxRadioButtons speedButtons;
  private FxButton setButton;
  
  /**
   * Called by the factory after injection, because it reads settingsStore, messages and, through
   * the set button, editor.
   */
  private void init(Environment environ) {
    settings = settingsStore.get();
    
    mediaControl = environ.mediaControl;
    
    // ボタン群を作成する
    speedButtons = new FxRadioButtons(true)
    .setCaptions(settings.getSpeeds())
    .setCallback(i->applySpeed(i));
    // indexOfDefault looks for the "100" caption, which parseSpeeds requires in any list it
    // accepts.
    speedButtons.select(settings.indexOfDefault());
    mediaControl.setRate(1.0f);
    FxButton setButton = new FxButton(messages.get(Messages.SET_BUTTON), e->confirmEdit());
    
    border = new FxTitledBorder(messages.get(Messages.SPEED_TITLE), new FxBorderPane.Hor(
      null,
      speedButtons.setPadding(new Insets(0,10,0,0)),
      setButton
    ));
  }
  
  private MediaController mediaControl;
  
  /**
   * スピードが選択された。
   * @param index 選択されたボタンのインデックス
   */
  private void applySpeed(int index) {
    // Captions are percentages, so "150" gives rate 1.5 and "25" gives 0.25.
    mediaControl.setRate(Float.parseFloat(speedButtons.getCaption(index)) / 100);
  }
  private SpeedSettings settings;
  
  /** 設定ボタンが押されたら */
  private void confirmEdit() {
    // 設定用ダイアログを表示する。キャンセルの場合は終わり
    if (!editor.editSpeeds(speedButtons, settings)) {
      return;
    }
    // ボタンを再作成
    speedButtons.setCaptions(settings.getSpeeds());
    // 選択を適用
    speedButtons.select(settings.indexOfDefault());
    // Rebuilding the buttons puts the selection back on 100%, so the rate is reset to match.
    mediaControl.setRate(1.0f);
    // 再保存
    settingsStore.put(settings);
  }
  
  @Inject private SpeedSettings.SpeedSettingsStore settingsStore;
  
  public Region getBorder() {return border.node();}
  
  public Region asRegion() {return border.node();}
  
  @Inject private Messages messages;
  
  @Inject private SpeedEditor editor;

  @Override
  public Node node() {return asRegion();}
}
