/*
 * Runs shortcut functions for function keys. attach loads the persisted ShortcutSettings, and it
 * must run before either execute method because they read those settings. Both methods look up the
 * key's name in the settings: executeKey runs whatever function is mapped, and executePlaybackKey
 * runs only functions flagged requiresPlayer. Keys that are not function keys are ignored.
 */
package com.cm55.ve.m.sub;

import com.cm55.ve.playback.Environment;
import com.google.inject.Inject;

import javafx.scene.input.KeyCode;

public class ShortcutController {

  private Environment environment;

  @Inject
  private ShortcutSettings.ShortcutSettingsProvider settingsProvider;

  private ShortcutSettings settings;

  public void attach(Environment environ) {
    this.environment = environ;
    settings = settingsProvider.get();
  }

  public ShortcutSettings getSettings() {return settings;}

  public void setSettings(ShortcutSettings setting) {
    settings = setting;
    // Replaces the live settings and also hands them to the provider, which persists them.
    settingsProvider.put(setting);
  }

  /** キーコードのショートカットを実行する。 */
  public void executeKey(KeyCode keyCode) {
    if (!keyCode.isFunctionKey()) return;

    // An unmapped key resolves to NONE, whose action does nothing, so no null check is needed.
    settings.getFunction(keyCode.getName()).execute(environment);
  }


  /** 再生キーコードのショートカットを実行する。 */
  public void executePlaybackKey(KeyCode keyCode) {
    // 指定されたキーは、機能キーではないので、処理できない。
    if (!keyCode.isFunctionKey()) return;

    // キーコードから機能を取り出す
    ShortcutFunction func = settings.getFunction(keyCode.getName());

    // 機能が、プレイヤーを必要としない場合は、処理できないので何もしない
    if (!func.requiresPlayer) return;

    // 機能を実行する
    func.execute(environment);
  }

}
