/*
 * Wraps the subtitle edit list in a titled border and registers the list in the environment so
 * other components can fetch it by type. Settings and recovery state pass straight to the list;
 * saveSetting also records the file being edited in the settings' recover state.
 */
package com.cm55.ve.main;

import com.cm55.fx.FxNode;
import com.cm55.fx.FxTitledBorder;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.m.sub.SubtitleLayoutSettings;
import com.cm55.ve.playback.Environment;
import com.google.inject.Inject;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

public class SubEditListPanel  implements FxNode {

  @Inject
  private SubEditListPane.SubEditListPaneFactory listFactory;

  private SubEditListPane listPanel;

  private FxTitledBorder border;

  @Inject
  private Messages messages;
  
  public void init(Environment environ) {

    listPanel = listFactory.create(environ);
    // SubEditPanel looks the list up by this key for Ctrl+F and Ctrl+S, so it must be registered
    // before those keys are pressed.
    environ.putTyped(SubEditListPane.class, listPanel);

    border = new FxTitledBorder(messages.get(Messages.SUB_EDIT_LIST_TITLE), listPanel);
  }

  public Pane getPane() {
    return border.node();
  }

  public Pane getContentPane() {
    return border.node();
  }

  public void setWidth(double width) {
    // The width goes to the border node, the outermost pane of this panel.
    border.node().setPrefWidth(width);
  }

  public void applySetting(SubtitleLayoutSettings setting) {
    listPanel.applySettings(setting);
  }

  public void applyState(SubtitleLayoutSettings.RecoverState state) {
    listPanel.restoreState(state);
  }
  /**
   * The file being edited is written into the state, so it can be reopened.
   */
  public void saveState(SubtitleLayoutSettings.RecoverState state) {
    state.subEditFile.setFile(listPanel.getFile());
  }
  public void saveSetting(SubtitleLayoutSettings setting) {
    listPanel.saveSettings(setting);
    // Does the same file write as saveState, but into setting.recoverState, so saving the settings
    // also keeps the file to reopen.
    setting.recoverState.subEditFile.setFile(listPanel.getFile());
  }
  
  @Override
  public Node node() {
    return getContentPane();
  }
}
