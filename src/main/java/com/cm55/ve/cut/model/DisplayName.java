/*
 * Singleton task whose description is the localized message for the CUT_TASK key.
 */
package com.cm55.ve.cut.model;

import com.cm55.ve.playback.OngoingTask;
import com.cm55.ve.i18n.Messages;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class DisplayName implements OngoingTask {

	@Inject private Messages messages;
	
	@Override
	public String describe() {
		return messages.get(Messages.CUT_TASK);
	}
}
