/*
 * Stacks the video screen, the reference text pane and the subtitle editor from top to bottom in a
 * vertical split, and puts the player panel beside it in a border pane. init must run before
 * getRegion or the settings methods, because it builds split and border. The split's part sizes
 * are stored in and restored from centerPartSizes.
 */
package com.cm55.ve.main;

import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxSplitPane;
import com.cm55.ve.m.sub.ReferenceConstants;
import com.cm55.ve.m.sub.SubtitleLayoutSettings;
import com.cm55.ve.media.MediaScreen;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.playback.PlayerPanel.PlayerPanelFactory;
import com.google.inject.Inject;

import javafx.beans.property.BooleanProperty;
import javafx.scene.Node;
import javafx.scene.layout.Region;

public class MediaPanel implements FxNode {

  private FxSplitPane split;

  private FxBorderPane.Ver border;

  @Inject
  private SubEditPanel.SubEditPanelFactory editPanelFactory;
  @Inject
  private SubtitleTextPane.SubtitleTextPaneFactory textPaneFactory;
  @Inject
  private PlayerPanelFactory footerFactory;

  /** Center. */
  private SubtitleTextPane textPane;

  private SubEditPanel editPanel;

  /**
   * Builds a vertical split of video, reference text and editor, with the player panel at the
   * bottom.
   */
  public void init(Environment environ, MediaScreen mediaScreen) {

    // Both panes are built from the same Environment as the rest of the screen.
    textPane = textPaneFactory.create(environ);
    editPanel = editPanelFactory.create(environ);

    // The editor text area is the node that environ.focusWindow() focuses.
    environ.focusNode = editPanel.getTextArea();

    // Both panes start at a preferred height of 100 and may shrink to 30; mediaScreen comes first,
    // so it is the top part.
    split = new FxSplitPane(false, mediaScreen,
        textPane.setPreferredHeight(100).setMinimumHeight(30),
        editPanel.setPrefHeight(100).setMinHeight(30));

    // Indices 1 and 2 are the text pane and the editor; the video screen at index 0 is not listed.
    split.setResizeFixed(1, 2);

    // The text pane's element binds to the shared openMarker property, as the left panel does in
    // MainPanel.
    split.getElements()[1].bind((BooleanProperty) environ.getByName(ReferenceConstants.openMarker));

    split.setDividerThickness(environ.dividerThickness);

    // The null first argument leaves one slot of the border pane empty; the split and the player
    // panel fill the other two.
    border = new FxBorderPane.Ver(null, split, footerFactory.create(environ));
  }

  public Region getRegion() {
    return border.node();
  }

  public void applySetting(SubtitleLayoutSettings panelSetting) {
    if (panelSetting.centerPartSizes != null) {
      split.setPartSizes(panelSetting.centerPartSizes);
    }
  }

  public void saveSetting(SubtitleLayoutSettings panelSetting) {
    // The array from getPartSizes is stored as is and read back by applySetting.
    panelSetting.centerPartSizes = split.getPartSizes();
  }
  
  @Override
  public Node node() {
    return getRegion();
  }

}
