/*
 * Shows a radio-button group whose captions are the localized labels of
 * SearchSetting.SUPPORTED_BROWSERS, in that array's order, so a selected index is also a browser
 * index. select and getSelectedIndex pass straight through to the group, and getView, getRegion
 * and node all return the same region.
 */
package com.cm55.ve.search;

import com.cm55.fx.FxNode;
import com.cm55.fx.FxRadioButtons;
import com.cm55.ve.i18n.Messages;

import javafx.scene.Node;
import javafx.scene.layout.Region;

import javax.inject.Inject;

public class BrowserSelectPanel implements FxNode {

  private FxRadioButtons radioButtons;
    
  @Inject private Messages messages;
  
  @Inject
  public BrowserSelectPanel(Messages msg) {
    Messages.MessageKey mks[] = SearchSetting.SUPPORTED_BROWSERS;
    String labels[] = new String[mks.length]; 
    for (int i = 0; i < labels.length; i++) labels[i] = msg.get(mks[i]);
    radioButtons = new FxRadioButtons(false).setCaptions(labels);
  }
  
  public void select(int index) {
    radioButtons.select(index);
  }
  
  public int getSelectedIndex() {
    return radioButtons.getSelectionIndex();
  }
  
  public Region getView() {
    return radioButtons.node();
  }
  
  public Region getRegion() {
    return radioButtons.node();
  }

  @Override
  public Node node() {
    return getRegion();
  }
}
