/*
 * Stacks the engine panel over the slot list panel in a vertical split, each wrapped in a titled
 * border with a localized heading. init must run before any other method, since it creates both
 * panels and the split that the rest use. applySetting and saveSetting carry the slot list
 * settings and the split's part sizes to and from SubtitleLayoutSettings.
 */
package com.cm55.ve.main;

import com.cm55.fx.FxNode;
import com.cm55.fx.FxSplitPane;
import com.cm55.fx.FxTitledBorder;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.m.sub.SubtitleLayoutSettings;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.search.EnginePanel;
import com.google.inject.Inject;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

public class LeftPanel implements FxNode {
  
  /** Top. */
  @Inject private EnginePanel.EnginePanelFactory engineFactory;
  private EnginePanel enginePanel;
  /** Bottom. */
  @Inject private SlotListPane.SlotListPaneFactory refFactory;
  @Inject private Messages messages;
  private SlotListPane refPanel;

  private FxSplitPane split;
  
  void init(Environment environ) {

    // Both factories receive the same Environment, so the two panels work on its shared models.
    enginePanel = engineFactory.create(environ);    
    refPanel = refFactory.create(environ);
    
    enginePanel.setHeightRange(100, 160);
    refPanel.setHeights(200, 300);
    
    split = new FxSplitPane.Ver(
        new FxTitledBorder(messages.get(Messages.ENGINE_PANEL_TITLE), enginePanel),
        new FxTitledBorder(messages.get(Messages.SLOT_LIST_TITLE), refPanel)
        );
    // Index 0 is the engine panel, the first element given to the split.
    split.setResizeFixed(0);
    
  }
  
  public void setWidth(double width) { 
    split.getPane().setPrefWidth(width);
  }

  public void applySetting(SubtitleLayoutSettings setting) {
    refPanel.applySetting(setting);
    // A null leftPartSizes, as in settings that were never saved, leaves the split's current sizes
    // in place.
    if (setting.leftPartSizes != null) {
      double[] sizes = setting.leftPartSizes;
      split.setPartSizes(sizes);
    }
  }

  public void saveSetting(SubtitleLayoutSettings setting) {
    refPanel.captureSetting(setting);
    double[] sizes = split.getPartSizes();
    setting.leftPartSizes = sizes;
  }
  
  public Pane getPane() {
    return split.getPane();
  }
  
  /**
   * Returns the same split pane as getPane; node() goes through this one.
   */
  public Pane getContentPane() {
    return split.getPane();
  }
  
  @Override
  public Node node() {
    return getContentPane();
  }
}
