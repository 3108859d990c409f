/*
 * Holds the persisted search settings: the ordered engine list, the selected engine index and the
 * selected browser index, stored and loaded through SettingStore. Both index getters clamp the
 * stored value into range and keep the clamped value, so readers get a usable index whatever was
 * saved. The engine list starts as a copy of DEFAULT_ENGINES, so adding or removing engines leaves
 * the array as it is.
 */
package com.cm55.ve.search;

import com.cm55.miniSerial.Serialized;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.settings.SettingSerializer;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 検索設定を格納する。
 */
@Serialized(key = -90527021052683618L)
public class SearchSetting {

  // デフォルトエンジン

  /**
   * デフォルトエンジンリスト
   */
  static Engine DEFAULT_ENGINES[] = new Engine[] {
    new Engine("weblio", "http://ejje.weblio.jp/content/"),
    new Engine("alc", "http://eow.alc.co.jp/search?q="),
    new Engine("google translate", "https://translate.google.com/?q="),
    new Engine("google", "https://www.google.co.jp/search?q=")
  };
   
  // エンジンのリスト

  public List<Engine> engines = new ArrayList<>(Arrays.asList(DEFAULT_ENGINES));
  
  @Serialized
  public static class Engine {
    public String name, url;
    private String encoding;
    public Engine() {}
    public Engine(String name, String url) {this.name = name; this.url = url;}
    public Engine(String name, String url, String encoding) {
      // encoding must not be null here, since trim is called on it. The other constructors leave
      // it null, which getEncoding reports as an empty string.
      this.name = name; this.url = url; this.encoding = encoding.trim();
    }
    public String getEncoding() {return encoding == null ? "" : encoding;}
    @Override
    public String toString() {return name + "," + url;}
  }
  
  // 選択エンジン
  
  /**
   * 選択エンジン
   */
  private int engineSelection; 

  public int getEngineSelection() {
    // E.g. -1 becomes 0, and 6 with four engines becomes 3. With an empty list the result is -1,
    // which SearchUrlBuilder treats as no engine.
    engineSelection = Math.max(0, engineSelection);
    engineSelection = Math.min(engineSelection, engines.size() - 1);
    return engineSelection;
  }
  
  public void setEngineSelection(int engineSelection) {
    this.engineSelection = engineSelection;
  }
  
  // 選択ブラウザ
  
  /**
   * 選択ブラウザ
   */
  private int browserSelection = 0; 
  
  public void setBrowserSelection(int selection) {
    this.browserSelection = selection;
  }
  
  public int getBrowserSelection() {
    browserSelection = Math.max(0, browserSelection);
    // Clamps to 0..1 for the two supported browsers, e.g. 5 becomes 1 and -2 becomes 0.
    return browserSelection = Math.min(browserSelection, SUPPORTED_BROWSERS.length - 1);
  }

  
  /**
   * Order matters: BrowserSelectPanel shows captions in this order, and SearchService indexes its
   * openers the same way.
   */
  public static Messages.MessageKey SUPPORTED_BROWSERS[] = new Messages.MessageKey[] {
   Messages.EXTERNAL_BROWSER, Messages.INTERNAL_BROWSER
  };
  
  
  /**
   * 設定内容を文字列にする
   * @return 選択状態とエンジンリストの文字列
   */
  @Override
  public String toString() {
    StringBuilder s = new StringBuilder();
    s.append("engineSelection " + engineSelection + "\n");
    s.append("browserSelection " + browserSelection + "\n");
    for (Engine e: engines) s.append("" + e + "\n");
    return s.toString();
  }
  
  @Singleton
  public static class SettingStore extends SettingSerializer<SearchSetting> {
    public SettingStore() {
      super(SearchSetting.class);
    }
  }

}
