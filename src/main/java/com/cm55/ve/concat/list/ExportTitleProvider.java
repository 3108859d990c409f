/*
 * Supplies the localized joining-movies text as the description of a busy task; MovieExporter
 * passes it when it starts its busy state.
 */
package com.cm55.ve.concat.list;

import com.cm55.ve.i18n.Messages;
import com.cm55.ve.playback.OngoingTask;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * 出力中の名前を示す。
 *
 */
@Singleton
public class ExportTitleProvider implements OngoingTask {

  @Inject
  private Messages messages;

  @Override
  public String describe() {
    return messages.get(messages.JOINING_MOVIES);
  }

}
