/*
 * Builds the engine picker: a list of engine names from the stored SearchSetting, a settings
 * button, and a label counting pending search requests. init must run before use, and
 * EnginePanelFactory calls it right after the injector supplies the panel, because it needs the
 * injected store, service, messages and dialog. Picking an engine, or saving the settings dialog,
 * hands the current setting to the environment's SearchUrlBuilder. The builder then resolves the
 * engine and browser again and resubmits the current query.
 */
package com.cm55.ve.search;

import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxButton;
import com.cm55.fx.FxLabel;
import com.cm55.fx.FxList;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxSingleSelectionModel;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.search.SearchSetting.Engine;
import com.cm55.ve.search.SearchSetting.SettingStore;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.Pane;

public class EnginePanel implements FxNode {

  // 環境
  private Environment environment;

  // エンジンのリスト
  private FxList<Engine> engineList;

  // リストのアイテム
  private ObservableList<Engine> items;
  
  // リストの選択モデル
  private FxSingleSelectionModel<Engine> selectionModel;

  // 永続的な検索エンジン設定
  @Inject
  private SettingStore settingStore;
  
  // 検索エンジンパネル設定
  private SearchSetting setting;
  
  // ステータスの表示
  private FxLabel statusLabel;
  
  @Inject private SearchService searchService;
  
  @Inject private Messages messages;
  
  @Inject private SearchSettingDialog settingDialog;
  
  private FxBorderPane.Ver pane;

  // 環境から取得する検索URLビルダー
  private SearchUrlBuilder urlBuilder;
  
  private void init(Environment environ) {

    this.environment = environ;
    
    // The builder comes from the given Environment rather than from injection, and init links it
    // to this panel at its end.
    urlBuilder = environ.get(SearchUrlBuilder.class);
    
    // 検索エンジン設定を読み込む
    setting = settingStore.get();
    
    // エンジンの選択リストを構築
    engineList = new FxList<Engine>().setTextGetter(engine->engine.name);
    items = engineList.getItems();
    items.setAll(setting.engines);

    selectionModel = engineList.getSelectionModel();
    
    // The stored index is clamped first, e.g. 9 with four engines becomes 3, so it names an
    // existing row whenever the list is non-empty.
    selectionModel.select(setting.getEngineSelection());
    selectionModel.listenSelection(selection-> {
      int index = selection.value;
      // A cleared selection reports a negative index and is ignored, so the setting keeps its last
      // engine.
      if (index < 0) return;
      setting.setEngineSelection(index);
      urlBuilder.setSetting(setting);
    });
    
    FxButton setButton = new FxButton(messages.get(Messages.SETTINGS), b->editSetting()); 
    pane = new FxBorderPane.Ver(null, engineList,
      new FxBorderPane.Hor(
        setButton, 
        statusLabel = new FxLabel(""),
        null
      ).setPaddingSpacing(5)
    );
    
    searchService.addQueueListener(event-> {
      if (event.count == 0) {
        statusLabel.setText("");
        return;
      }
      statusLabel.setText("" + event.count + " requests");
    });
    
    // The node must be set before the setting, because setSetting may search at once and browser
    // activation uses this node as parent for its error alert.
    urlBuilder.setNode(engineList);
    urlBuilder.setSetting(setting);
  }
  
  public void setHeightRange(double min, double pref) {
    pane.node().setMinHeight(min);
    pane.node().setPrefHeight(pref);
  }
  
  public Pane getPane() {
    return pane.node();
  }
  
  public Pane getRoot() {
    return pane.node();
  }
  
  /**
   * A null result from the dialog leaves the current setting, the list and the store untouched.
   */
  private void editSetting() {
    SearchSetting newSetting = settingDialog.editSetting(engineList,  setting);
    if (newSetting == null) return;
    setting = newSetting;
    settingStore.put(setting);
    // The new engines replace the rows and clear the selection, so selecting again passes the
    // setting to the builder through the selection listener, which re-runs the query once.
    items.setAll(setting.engines);
    selectionModel.select(setting.getEngineSelection());
  }
  
  @Override
  public Node node() {
    return getRoot();
  }

  @Singleton
  public static class EnginePanelFactory {
    
    @Inject private Provider<EnginePanel> panelProvider;
    
    public EnginePanel create(Environment environment) {
      EnginePanel panel = panelProvider.get();
      panel.init(environment);
      return panel;
    }
  }

}
