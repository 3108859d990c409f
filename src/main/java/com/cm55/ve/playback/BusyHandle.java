/*
 * Token returned by BusyModel.begin; release ends that same task and clears both fields, so a
 * second release throws NullPointerException.
 */
package com.cm55.ve.playback;

public class BusyHandle {

  private BusyModel model;
  private OngoingTask task;
  
  BusyHandle(BusyModel busyModel, OngoingTask onGoing) {
    this.model = busyModel;
    this.task = onGoing;
  }
  
  public void release() {
    model.end(task);
    model = null;
    task = null;
  }
}
