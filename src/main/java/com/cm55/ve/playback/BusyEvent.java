/*
 * Event carrying the busy model's current task, or null once the model becomes idle.
 */
package com.cm55.ve.playback;

public class BusyEvent {
  public final OngoingTask task;
  public BusyEvent(OngoingTask onGoing) {
    this.task = onGoing;
  }
}
