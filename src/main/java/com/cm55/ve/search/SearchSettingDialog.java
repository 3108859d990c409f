/*
 * Shows the engine table and the browser choice together in one OK/Cancel dialog and turns them
 * into a new SearchSetting. fillFields loads a setting's engines and clamped selections into the
 * two injected panels. readSetting builds a fresh SearchSetting from the panels.
 */
package com.cm55.ve.search;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxTitledBorder;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.search.SearchSetting.Engine;
import com.cm55.ve.timeline3.OkCancelDialogBase;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

@Singleton
public class SearchSettingDialog extends OkCancelDialogBase {

  @Inject private EngineListPanel engineListPanel;
  
  @Inject private BrowserSelectPanel browserPanel;

  @Inject private Messages messages;
  
  @Override
  protected String getTitle() {
    return "Web Search Setting";
  }

  protected Pane buildPane() {
    return new FxBorderPane.Ver(null,
      new FxTitledBorder(messages.get(Messages.SEARCH_ENGINES), engineListPanel), 
      new FxTitledBorder(messages.get(Messages.BROWSER), browserPanel)
    ).node();
  }

  public SearchSetting editSetting(FxNode parentNode, SearchSetting input) {
    return (SearchSetting) super.showAndWait(parentNode, input);
  }
  
  protected void fillFields(SearchSetting setting) {
    engineListPanel.setEngines(setting.engines, setting.getEngineSelection());
    browserPanel.select(setting.getBrowserSelection());
  }
  
  protected SearchSetting readSetting() {
    
    List<Engine> engines = engineListPanel.getEngines();
    
    // An empty engine list is refused with an error alert and yields null.
    if (engines.size() == 0) {
      FxAlerts.error(null, messages.get(Messages.NO_ENGINES));
      return null;
    }
    
    SearchSetting setting = new SearchSetting();
    setting.engines = engines;
    // The index may be -1 when no row is selected; getEngineSelection later clamps it to 0, the
    // first engine.
    setting.setEngineSelection(engineListPanel.getSelectedIndex());
    setting.setBrowserSelection(browserPanel.getSelectedIndex());
    return setting;
  }

  // OkCancelDialogBase

  @Override
  public Object showAndWait(FxNode parentNode, Object input) {
    // Routed through editSetting, so both entry points reach the base showAndWait with the same
    // cast.
    return editSetting(parentNode, (SearchSetting) input);
  }

  @Override
  protected Object getOutput() {
    return readSetting();
  }
  
  @Override
  protected void setInput(Object input) {
    fillFields((SearchSetting) input);
  }
  
  @Override
  protected Node getContent() {
    return buildPane();
  }
  
  
  
}
