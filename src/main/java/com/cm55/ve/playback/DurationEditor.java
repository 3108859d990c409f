/*
 * Edits the duration labels as comma-separated text in a dialog that repeats until the user
 * cancels or enters text the settings accept.
 */
package com.cm55.ve.playback;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxNode;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.timeline3.LineDialog;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class DurationEditor {

  @Inject private LineDialog dialogs;
  @Inject private Messages messages;
  
  public boolean editDurations(FxNode node, DurationSettings setting) {
    String editingValue = setting.getLabelsCsv();
    while (true) {
      editingValue = dialogs.showAndWait(node, 
        messages.get(Messages.DURATION_DIALOG_TITLE),
        messages.get(Messages.DURATION_DIALOG_PROMPT),
        editingValue
      );
      if (editingValue == null) return false;
      if (setting.setLabelsCsv(editingValue)) return true;
      FxAlerts.error(node, messages.get(Messages.INVALID_INPUT));
      // After a rejected entry the dialog reopens with the default list rather than the bad text,
      // e.g. "30s,1m,2m,3m,5m".
      editingValue = DurationSettings.COMMA_DEFAULT_DURATIONS;
      continue;
    }
  }
}
