/*
 * A pane with two titled spinners that edit a SubtitleSettings: the initial slot duration and the
 * characters-per-second value. loadSettings copies values from a settings object into the
 * spinners, and saveSettings writes the spinner values into the object it is given. Neither method
 * keeps the object or stores it.
 */
package com.cm55.ve.main;

import com.cm55.fx.FxBox;
import com.cm55.fx.FxDoubleSpinner;
import com.cm55.fx.FxIntSpinner;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxTitledBorder;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.m.sub.SubtitleSettings;

import javafx.scene.Node;

import javax.inject.Inject;

public class SlotSettingsPane implements FxNode {

  private FxBox.Ver layout;
  private FxTitledBorder durationBorder;
  private FxTitledBorder countBorder;
  
  private FxDoubleSpinner durationSpinner = new FxDoubleSpinner(1, 5, 0.1, 1);
  private FxIntSpinner countSpinner = new FxIntSpinner(1, 100, 10);
  
  @Inject
  public SlotSettingsPane(Messages messages) {
    this.durationBorder = new FxTitledBorder(
      messages.get(Messages.INITIAL_SLOT_DURATION), 
      new FxBox.Hor(durationSpinner));
    this.countBorder = new FxTitledBorder(
      messages.get(Messages.CHARS_PER_SECOND),  
      new FxBox.Hor(countSpinner));
    this.layout = new FxBox.Ver(durationBorder, countBorder);
  }
  
  public Node getNode() {
    return layout.node();
  }

  @Override
  public Node node() {
    return layout.node();
  }
  
  
  public void loadSettings(SubtitleSettings setting) {
    // Both values are read from the settings object passed in; the pane itself keeps no reference
    // to it.
    durationSpinner.setValue(setting.initialSlotDuration);
    countSpinner.setValue(setting.getCharsPerSecond());
  }

  public void saveSettings(SubtitleSettings setting) {
    // Mutates the passed object in place; storing it is left to the caller, as SettingsDialog does
    // with settingStore.put.
    setting.initialSlotDuration = durationSpinner.getValue();
    setting.setCharsPerSecond(countSpinner.getValue());
  }
}
