/*
 * Per-window holder of shared objects: BaseWindow fills most public fields before content is
 * created, and panels read them, notably mediaControl, in their build steps. A string-keyed map
 * holds arbitrary extras; typed entries use the class's fully qualified name as key, so get(Class)
 * finds what putTyped stored.
 */
package com.cm55.ve.playback;

import com.cm55.fx.FxButton;
import com.cm55.ve.media.MediaController;
import com.cm55.ve.settings.AppServices;
import com.cm55.ve.timeline2.TimelineMetrics;

import java.util.HashMap;
import java.util.Map;

import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;

/**
 * 各種オブジェクトは基本的にはSingletonで十分だが、
 * 動的に生成されて動的に破棄されるウィンドウにおいてはこれは必ずしも適切では無い。
 * ウィンドウごとに異なるオブジェクトを生成して渡す。
 */
public class Environment {

  public Environment() {}

  /**  開発者モード */
  public boolean develMode = false;

  /**  ホストサービス */
  public HostServices hostServices;
  
  /** ウィンドウのタイトル */
  public String title;
  
  /*---------
   * 
   * これ以下の部分の多くは BaseWindow において生成・設定される。
   * 
   */
  
  /** 開発者用ボタン。基本ウィンドウに配置される。 */
  public FxButton devButton;
  
  /** アニメーションのtickを中継する */
  public TickRelay tickRelay;
  
  /** 各種サービス */
  public AppServices appServices;

  /** タイムライン状態 　*/
  public TimelineMetrics timelineMetrics;

  /** 処理中状態 */
  public BusyModel busyModel;
  
  /** 分割ペインの仕切りの太さ。これは現在永続化しない */
  public int dividerThickness = 10;
  
  /** メディアコントロール */
  public MediaController mediaControl;

  /**
   * Always returns null, the default font family; the title is held in the title field.
   */
  public String getFontFamily() {return null;}
  
  public Node focusNode;
  public StringProperty titleProperty;
  
  public void focusWindow() {
    if (focusNode == null) return;
    
    // Deferred to the JavaFX application thread; the window is focused first, then the node inside
    // it.
    Platform.runLater(() -> {
      focusNode.getScene().getWindow().requestFocus();
      focusNode.requestFocus();
    });
  }

  private Map<String, Object> values = new HashMap();
  
  public <T> T get(Class<T> clazz) {
    return getByName(clazz.getName());
  }
  
  public <T> T getByName(String name) {
    // The cast is unchecked, so a wrong type only fails where the caller uses the result; a
    // missing key returns null.
    return (T)values.get(name);
  }
  
  public <T> void put(String string, T object) {
    values.put(string, object);
  }
  
  public <T> void putTyped(Class<T> clazz, T object) {
    // object must be non-null because its runtime class is checked, and a mismatched type is
    // rejected before anything is stored.
    if (!clazz.isAssignableFrom(object.getClass())) throw new IllegalArgumentException();
    values.put(clazz.getName(), object);
  }

}
