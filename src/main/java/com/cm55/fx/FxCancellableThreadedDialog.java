package com.cm55.fx;

import javafx.application.Platform;

/**
 * Executes as a background task in a separate thread, while showing status.
 * Implements a cancel button.
 */
public abstract class FxCancellableThreadedDialog {

  /**
   * The work starts from the constructor: the wait dialog is shown first and then the worker
   * thread is started, on a later FX pulse so that the subclass's own field initialisers have run
   * before procedure() can set its fields.
   */
  public FxCancellableThreadedDialog(FxNode parent, String message) {
    // Made before the thread, so the cancel callback below can refer to both.
    FxUninterruptibleWaitDlg progress = new FxUninterruptibleWaitDlg(parent, message, false);

    // This is a one-element array so the lambda can change the flag.
    final boolean[] cancelled = new boolean[1];
    Thread thread = new Thread() {
      @Override
      public void run() {
        try {
          FxCancellableThreadedDialog.this.procedure();
          // success runs on the FX thread, and only when procedure returned without an exception.
          Platform.runLater(() -> {
            // After a cancel, canceled() has already run, so success() is not called as well.
            if (cancelled[0]) return;
            progress.close();
            success();
          });
        } catch (Exception ex) {
          // A failure after a cancel is expected, so exception() is not called for it.
          if (cancelled[0]) return;
          Platform.runLater(() -> {
            progress.close();
            exception(ex);
          });
        }
      }
    };
    progress.setCancelCallback(ignored -> {
      cancelled[0] = true;
      // interrupt only asks the work to stop; if procedure ignores it, join below waits for it to
      // finish.
      thread.interrupt();
      // Waits on the FX thread until procedure returns, so canceled always runs after the work has
      // stopped.
      try {thread.join();} catch (InterruptedException e) {}
      canceled();
    }).show();

    Platform.runLater(thread::start);
  }

  /**
   * Runs on the worker thread, so it must not touch JavaFX controls directly.
   */
  protected abstract void procedure() throws Exception;

  protected abstract void success();

  protected abstract  void exception(Exception ex);

  protected abstract void canceled();
  
}
