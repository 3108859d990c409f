/*
 * Runs a cut-and-save job on a new thread while a progress bar dialog, scaled to the session
 * duration, shows progress. The busy state is held from start to end. Cancelling interrupts the
 * thread. When the job returns, the dialog is closed and finish runs on the FX thread to release
 * the busy state, close any wait dialog and report errors.
 */
package com.cm55.ve.cutter;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxProgressBarDialog;
import com.cm55.fx.FxUninterruptibleWaitDlg;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.cut.model.CutWriter;
import com.cm55.ve.cut.model.DisplayName;
import com.cm55.ve.mp4.cut.CutContinue;
import com.cm55.ve.mp4.cut.CutSession;
import com.cm55.ve.playback.BusyHandle;
import com.cm55.ve.playback.BusyModel;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import javafx.application.Platform;

@Singleton
public class CutWriteRunner {

  @Inject
  private DisplayName displayName;

  @Inject
  private Messages messages;

  /**
   * State shared by the worker thread, the cancel callback and finish.
   */
  static class WriteContext {
    FxNode node;
    BusyHandle busy;
    List<String> errors;
    FxUninterruptibleWaitDlg waitDialog;
  }

  public void run(FxNode node, BusyModel busyModel, CutSession cutSession,
      CutWriter cutWriter) {
    WriteContext ctx = new WriteContext();
    ctx.node = node;

    ctx.busy = busyModel.begin(displayName);
    FxProgressBarDialog dialog = new FxProgressBarDialog(ctx.node, messages.get(messages.CUTTING),
        cutSession.getDuration());
    dialog.open();
    Thread thread = new Thread() {
      @Override
      public void run() {
        ctx.errors = cutWriter.cutAndSave(cutSession, new CutContinue() {
          @Override
          public boolean shouldContinue(double durationSec) {
            // Progress is posted to the FX thread rather than set from the worker.
            Platform.runLater(() -> dialog.setProgress(durationSec));
            return !isInterrupted();
          }
        });
        // Runs once cutAndSave has returned, whether it completed or stopped after an interrupt.
        Platform.runLater(() -> {
          dialog.close();
          finish(ctx);
        });
      };
    };
    ctx.waitDialog = null;
    // Cancel shows a wait dialog and interrupts the thread. The thread stops at its next progress
    // check. The cancel button runs this on the FX thread, so the wait dialog is set before any
    // queued finish can look for it.
    dialog.setCancelCallback(() -> {
      ctx.waitDialog = new FxUninterruptibleWaitDlg(ctx.node,
          messages.get(messages.CANCELLING), false)
        .setHeaderText(messages.get(messages.PLEASE_WAIT));
      ctx.waitDialog.showModal();
      thread.interrupt();
    });

    thread.start();
  }

  private void finish(WriteContext ctx) {
    ctx.busy.release();
    if (ctx.waitDialog != null) ctx.waitDialog.close();

    // A null error list means nothing to report; otherwise every message goes on its own line in a
    // single alert.
    if (ctx.errors == null) return;
    StringBuilder s = new StringBuilder();
    for (String e : ctx.errors)
      s.append(e + "\n");
    FxAlerts.error(ctx.node, s.toString());
  }

}
