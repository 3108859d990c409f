/*
 * Edits the playback speed list as comma-separated percentages in a dialog that repeats until the
 * user cancels or the settings accept the text.
 */
package com.cm55.ve.playback;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxNode;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.timeline3.LineDialog;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class SpeedEditor {

  @Inject private LineDialog dialogs;
  @Inject private Messages messages;
  
  public boolean editSpeeds(FxNode node, SpeedSettings setting) {
    String editingValue = setting.getSpeedsCsv();
    while (true) {
      editingValue = dialogs.showAndWait(node, 
        messages.get(Messages.SPEED_DIALOG_TITLE),
        messages.get(Messages.SPEED_DIALOG_PROMPT),
        editingValue 
      );
      if (editingValue == null) return false;
      if (setting.setSpeedsCsv(editingValue)) return true;
      FxAlerts.error(node, messages.get(Messages.INVALID_INPUT));
      // A rejected entry reopens the dialog with the defaults, "25,50,75,100,150,200", rather than
      // the bad text.
      editingValue = SpeedSettings.COMMA_DEFAULT_SPEEDS;
      continue;
    }
  }
}
