/*
 * Supplies the localized cut name as the description of an ongoing task, fetching it from the
 * injected message table on every call.
 */
package com.cm55.ve.cut.model;

import com.cm55.ve.i18n.Messages;
import com.cm55.ve.playback.OngoingTask;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class CutNameProvider implements OngoingTask {
  
  @Inject
  private Messages messages;
  
  @Override
  public String describe() {
    return messages.get(Messages.CUT_NAME);
  }
}
