package com.cm55.ve.timeline3;

import com.google.inject.Singleton;

import javafx.application.Platform;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task once after a delay, on the JavaFX thread.
 */
@Singleton
public class Scheduler {

  /** One daemon timer thread, so pending tasks never keep the application alive. */
  private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "Scheduler");
    thread.setDaemon(true);
    return thread;
  });

  /**
   * Runs the task once on the JavaFX thread after the given number of milliseconds.
   */
  public void schedule(long millis, Runnable task) {
    // The delay runs on the timer thread and only the task is posted to the JavaFX thread, so it
    // may run somewhat later than millis.
    timer.schedule(() -> Platform.runLater(task), millis, TimeUnit.MILLISECONDS);
  }
}
