/*
 * Turns the current query into an engine search URL and submits it to SearchService. setSetting
 * and setQuery both trigger search. search resolves the browser and engine once per setting, then
 * appends the encoded query to the engine URL.
 */
package com.cm55.ve.search;

import com.cm55.fx.FxNode;
import com.cm55.ve.search.SearchSetting.Engine;
import com.google.inject.Inject;

import java.net.URLEncoder;
import java.util.stream.Collectors;

/**
 * 選択されているエンジンに応じたURLを構築する
 */
public class SearchUrlBuilder {

  // エンジンパネルへの検索要求を受け、検索結果URLを生成する。

  /**
   * ブラウザのアクティベート時に使う親ノード
   */
  private FxNode node;
  
  /**
   * 読み込み済みの設定
   */
  private SearchSetting setting;

  /**
   * 選択中のエンジンが解決済みか
   */
  private boolean engineResolved;
  
  /**
   * 現時点で選択されているエンジン
   */
  private Engine engine;

  /**
   * 問い合わせ文字列
   */
  private String query;
  
  @Inject 
  private SearchService searchService;
  
  /**
   * ノードをリンクする
   * @param node
   */
  void setNode(FxNode node) {
    this.node = node;
  }
  
  /**
   * 編集された設定を反映する
   * @param setting
   */
  void setSetting(SearchSetting setting) {
    this.setting = setting;
    // Forces the next search to activate the browser and pick the engine again from the new
    // setting.
    this.engineResolved = false;
    search();
  }
  
  /**
   * 問い合わせ文字列を設定して検索する
   * @param string
   */
  public void setQuery(String string) {
    query = string;
    search();
  }
  
  /**
   * 検索処理
   */
  void search() {
    if (query == null) return;
    if (!resolveEngine()) return;
    if (searchService.getActiveBrowser() == null) return;
    if (engine == null) return;
    if (query == null) return;

    // URLを作成して要求する
    String url = engine.url + encode(query, engine.getEncoding());
    searchService.submit(url);
  }
  
  String encode(String string, String encoding) {
    if (encoding == null || encoding.length() == 0) {
      encoding = "UTF-8";
    }
    string = normalizeSpaces(string);
    try {
      return URLEncoder.encode(string, encoding);
    }
    catch (Exception ex) {
      // An unsupported encoding name makes URLEncoder throw, and the query is then appended
      // unencoded.
      return string;
    }
  }

  /**
   * Unicodeの空白文字をascii半角スペースに変換する
   */
  String normalizeSpaces(String string) {
    return string.chars().mapToObj(c-> {
      // Each whitespace char, such as a tab or newline, becomes one ASCII space, which URLEncoder
      // then writes as "+".
      if (Character.isWhitespace((char) c)) return " ";
      return ((char) c) + "";
    }).collect(Collectors.joining());
  }
  
  /**
   * 現時点で選択されているエンジンを解決する。
   * @return 解決に成功しているときtrue、しなかったときfalse
   */
  private boolean resolveEngine() {
    
    // 既に解決しているか
    if (engineResolved == true) return true;
    
    // 選択されたブラウザからアクティベートする
    if (!searchService.selectBrowser(node, setting.getBrowserSelection())) return false;
      
    // 選択されているエンジンを取得する
    int index = setting.getEngineSelection();
    // -1 means the engine list is empty. engineResolved stays false here, as after a failed
    // browser activation, so each later search tries again.
    if (index < 0) {
      engine = null;
      return false;
    }
    
    engine = setting.engines.get(index);
    engineResolved = true;
    return true;
  }

}
