package com.cm55.ui;

import javafx.application.Platform;
import javafx.scene.Node;

/**
 * Executes as a background task in a separate thread, while showing status.
 * Implements a cancel button.
 */
public abstract class BackgroundTask {

  /**
   * The work starts from the constructor: the wait dialog is shown first and then the worker
   * thread is started.
   */
  public BackgroundTask(Node parent, String message) {
    WaitDialog progress = new WaitDialog(parent, message);

    // This is a one-element array so the lambda can change the flag.
    final boolean[] cancelled = new boolean[1];
    Thread thread = new Thread() {
      @Override
      public void run() {
        try {
          BackgroundTask.this.execute();
          Platform.runLater(() -> {
            progress.close();
            onSuccess();
          });
        } catch (Exception ex) {
          // A failure after a cancel is expected, so onError is not called for it.
          if (cancelled[0]) return;
          Platform.runLater(() -> {
            progress.close();
            onError(ex);
          });
        }
      }
    };
    progress.setCancelCallback(ignored -> {
      cancelled[0] = true;
      thread.interrupt();
      // Waits on the FX thread until execute returns, so onCancel always runs after the work has
      // stopped.
      try {thread.join();} catch (InterruptedException e) {}
      onCancel();
    }).show();

    thread.start();
  }

  protected abstract void execute() throws Exception;

  protected abstract void onSuccess();

  protected abstract  void onError(Exception ex);

  protected abstract void onCancel();
  
}
