/*
 * Lays out the left panel, media panel and subtitle edit list side by side in a horizontal split,
 * and passes layout save and restore calls down to each of them. init has to run first: it
 * initializes the three injected panels and builds the split that the settings methods read and
 * write. This split's own part sizes are kept in mainPartSizes.
 */
package com.cm55.ve.main;

import com.cm55.fx.FxNode;
import com.cm55.fx.FxSplitPane;
import com.cm55.ve.m.sub.ReferenceConstants;
import com.cm55.ve.m.sub.SubtitleLayoutSettings;
import com.cm55.ve.playback.Environment;
import com.google.inject.Inject;

import javafx.beans.property.BooleanProperty;
import javafx.scene.Node;
import javafx.scene.layout.Pane;

/**
 * 左・中・右でSplitPaneする。
 */
public class MainPanel  implements FxNode {

  private FxSplitPane split;

  @Inject
  private LeftPanel leftPanel;
  @Inject
  private MediaPanel mediaPanel;
  @Inject
  private SubEditListPanel subEditListPanel;

  public void init(Environment environ, MainScreen mainScreen) {
    // LeftPanel and SubEditListPanel return their nodes from fields set in their init, so these
    // calls must come before the panels are handed to the split.
    leftPanel.init(environ);
    mediaPanel.init(environ, mainScreen.mediaScreen);
    subEditListPanel.init(environ);
    
    // Both side panels start with a preferred width of 100.
    leftPanel.setWidth(100);
    subEditListPanel.setWidth(100);
    

    // setResizeFixed is given indices 0 and 2, the two side panels, leaving the media panel at
    // index 1 unlisted.
    split = new FxSplitPane(true,
        leftPanel,
        mediaPanel,
        subEditListPanel
    ).setResizeFixed(0, 2);
    // The left panel's element is bound to the shared openMarker property, which MediaPanel and
    // RefListTogglePanel also bind; the cast needs getByName to return a BooleanProperty for that
    // name.
    split.getElements()[0].bind((BooleanProperty)environ.getByName(ReferenceConstants.openMarker));

    split.setDividerThickness(environ.dividerThickness);
  }
  
  /**
   * Paneを取得。
   */
  public Pane getPane() {
    return split.getPane();
  }

  // ////////////////////////////////////////////////////////////
  //
  // Saving and Restoring
  //
  // ////////////////////////////////////////////////////////////

  /** Save and Restoreのための設定情報を処理する。 */
  public void applySetting(SubtitleLayoutSettings setting) {
    // This split's sizes are applied before the children restore their own.
    if (setting.mainPartSizes != null) {
      split.setPartSizes(setting.mainPartSizes);
    }
    leftPanel.applySetting(setting);
    mediaPanel.applySetting(setting);
    subEditListPanel.applySetting(setting);
  }

  public void applyState(SubtitleLayoutSettings.RecoverState state) {
    // Only the edit list takes part in state recovery.
    subEditListPanel.applyState(state);
  }
  
  public void saveSetting(SubtitleLayoutSettings setting) {
    setting.mainPartSizes = split.getPartSizes();
    leftPanel.saveSetting(setting);
    subEditListPanel.saveSetting(setting);
    mediaPanel.saveSetting(setting);
  }

  @Override
  public Node node() {
    return getPane();
  }

}
