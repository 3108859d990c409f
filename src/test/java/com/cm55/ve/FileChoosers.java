package com.cm55.ve;

import java.io.File;
import java.lang.ref.Reference;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * Answers the program's native (GTK) file choosers in tests, as a user would.
 */
public class FileChoosers {

  /**
   * The GTK calls that answer the native file chooser. While it is open the JavaFX thread runs
   * only GTK's loop, so the calls are queued there with g_idle_add.
   */
  public interface Gtk extends Library {
    /**
     * Loaded on first use of the interface, so the test machine needs GTK 3.
     */
    Gtk LIB = Native.load("libgtk-3.so.0", Gtk.class);
    interface SourceFunc extends Callback {
      boolean invoke(Pointer data);
    }
    int g_idle_add(SourceFunc function, Pointer data);
    Pointer gtk_window_list_toplevels();
    Pointer gtk_window_get_title(Pointer window);
    Pointer gtk_window_get_transient_for(Pointer window);
    boolean gtk_widget_get_visible(Pointer widget);
    Pointer gtk_file_chooser_get_current_folder(Pointer chooser);
    Pointer gtk_file_chooser_get_current_name(Pointer chooser);
    boolean gtk_file_chooser_set_current_folder(Pointer chooser, String folder);
    void gtk_file_chooser_set_current_name(Pointer chooser, String name);
    void gtk_dialog_response(Pointer dialog, int response);
  }

  /** Runs the callable in GTK's loop on the JavaFX thread and returns its result */
  static <T> T onGtk(Callable<T> callable) throws Exception {
    CompletableFuture<T> future = new CompletableFuture<>();
    Gtk.SourceFunc function = data -> {
      try {
        future.complete(callable.call());
      } catch (Throwable th) {
        future.completeExceptionally(th);
      }
      // Returning false removes the idle source, so the callable runs only once.
      return false;
    };
    Gtk.LIB.g_idle_add(function, null);
    // Blocks the calling thread. Called from the JavaFX thread, the idle call could never run and
    // this would time out.
    T result = future.get(10, TimeUnit.SECONDS);
    // Keeps the JNA callback reachable until it has run; once collected, GTK would call into an
    // invalid callback.
    Reference.reachabilityFence(function);
    return result;
  }

  /**
   * Waits for the save chooser of the title and returns the folder and the name it offers; then
   * saves to the target as a user would, confirming the replacement of an existing file.
   */
  public static String[] answerSaveChooser(String title, File target) throws Exception {
    // Polls until a top-level window with exactly this title exists.
    Pointer chooser = TestApp.waitFor(() -> onGtk(() -> toplevel(w -> title.equals(string(Gtk.LIB.gtk_window_get_title(w))))), 10);
    String[] offered = onGtk(() -> new String[] { string(Gtk.LIB.gtk_file_chooser_get_current_folder(chooser)),
        string(Gtk.LIB.gtk_file_chooser_get_current_name(chooser)) });
    // The folder is polled for below before the name is set and accepted, so the name is taken in
    // the new folder.
    onGtk(() -> Gtk.LIB.gtk_file_chooser_set_current_folder(chooser, target.getParent()));
    // Yields null rather than false while the folder still differs, like toplevel does when
    // nothing matches.
    TestApp.waitFor(() -> onGtk(() -> target.getParent().equals(string(Gtk.LIB.gtk_file_chooser_get_current_folder(chooser))) ? true : null), 10);
    // Checked before the response is sent, since saving can create the file.
    boolean replace = target.exists();
    onGtk(() -> {
      Gtk.LIB.gtk_file_chooser_set_current_name(chooser, target.getName());
      Gtk.LIB.gtk_dialog_response(chooser, GTK_RESPONSE_ACCEPT);
      return null;
    });
    if (replace) {
      // GTK asks whether to replace the file, its Replace button accepts
      Pointer ask = TestApp.waitFor(() -> onGtk(() -> toplevel(w -> chooser.equals(Gtk.LIB.gtk_window_get_transient_for(w))
          && Gtk.LIB.gtk_widget_get_visible(w))), 10);
      onGtk(() -> {
        Gtk.LIB.gtk_dialog_response(ask, GTK_RESPONSE_ACCEPT);
        return null;
      });
    }
    return offered;
  }

  /**
   * GTK's value for GTK_RESPONSE_ACCEPT.
   */
  static final int GTK_RESPONSE_ACCEPT = -3;

  /** The first GTK top-level window that matches */
  static Pointer toplevel(Predicate<Pointer> test) {
    // Walks the GList: each node holds its data pointer at offset 0 and the next node one pointer
    // size further on.
    for (Pointer list = Gtk.LIB.gtk_window_list_toplevels(); list != null; list = list.getPointer(Native.POINTER_SIZE)) {
      if (test.test(list.getPointer(0))) return list.getPointer(0);
    }
    return null;
  }

  static String string(Pointer utf8) {
    // A null pointer maps to null, e.g. a chooser with no current folder.
    return utf8 == null ? null : utf8.getString(0, "UTF-8");
  }
}
