/*
 * Supplies the localized busy text as an OngoingTask, so the busy model can describe ongoing
 * waveform work to the user.
 */
package com.cm55.ve.timeline2;

import com.cm55.ve.i18n.Messages;
import com.cm55.ve.playback.OngoingTask;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * BUSYメッセージを提供する
 */
@Singleton
public class BusyMessage implements OngoingTask {

  @Inject
  private Messages messages;
  
  @Override
  public String describe() {
    return messages.get(Messages.MSG_BUSY);
  }

}
