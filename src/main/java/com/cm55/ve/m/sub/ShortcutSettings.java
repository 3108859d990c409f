/*
 * Maps key names such as "F1" to ShortcutFunction numbers and is persisted through its provider.
 * The constructor fills default mappings for F1 through F9. A lookup returns NONE when a key has
 * no mapping or when its number is not in the catalogue.
 */
package com.cm55.ve.m.sub;

import com.cm55.miniSerial.Serialized;
import com.cm55.ve.settings.SettingSerializer;
import com.google.inject.Singleton;

import java.util.HashMap;

/** ショートカットと機能のマッピング */
@Serialized(key=43671126675594202L)
public class ShortcutSettings {

  /** キーコードをキーに、機能番号を値とするハッシュマップ */
  public HashMap<String, Integer> keyMap = new HashMap<>();

  /** デフォルト設定 */
  public ShortcutSettings() {
    keyMap.put("F1", ShortcutFunction.PLAY_PAUSE.number);
    keyMap.put("F2", ShortcutFunction.SEEK_BACK_1S.number);
    keyMap.put("F3", ShortcutFunction.SEEK_FORWARD_1S.number);
    keyMap.put("F4", ShortcutFunction.SUB_END_LATER.number);
    keyMap.put("F5", ShortcutFunction.SUB_END_EARLIER.number);
    keyMap.put("F6", ShortcutFunction.SUB_START_EARLIER.number);
    keyMap.put("F7", ShortcutFunction.PREVIOUS_SUB.number);
    keyMap.put("F8", ShortcutFunction.NEXT_SUB.number);
    keyMap.put("F9", ShortcutFunction.OPEN_REFERENCE.number);
  }

  /** コピーを作成 */
  public ShortcutSettings copy() {
    // Starts from the defaults, then replaces the whole map with a copy of this one, so no
    // defaults remain and edits to the copy leave the original unchanged.
    ShortcutSettings newly = new ShortcutSettings();
    newly.keyMap = new HashMap<>(this.keyMap);
    return newly;
  }

  /** キーコードから機能を取得する */
  public ShortcutFunction getFunction(String keyName) {
    // マップから機能番号を決める
    Integer number = keyMap.get(keyName);
    // マップで未指定、つまり機能を指定していなかった
    if (number == null) number = 0;
    // A stored number that is no longer in the catalogue also ends up as NONE.
    return ShortcutFunction.fromNumber(number);
  }

  public void setFunction(String keyName, ShortcutFunction function) {
    // A null function leaves the mapping unchanged; to clear a key, pass NONE.
    if (function == null) return;
    keyMap.put(keyName, function.number);
  }

  @Singleton
  public static class ShortcutSettingsProvider extends SettingSerializer<ShortcutSettings> {
    /**
     * Loads and stores ShortcutSettings through SettingSerializer.
     */
    public ShortcutSettingsProvider() {super(ShortcutSettings.class);}
  }

}
