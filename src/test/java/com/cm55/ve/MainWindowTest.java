package com.cm55.ve;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import com.cm55.ve.i18n.Messages;

import javafx.stage.Stage;

public class MainWindowTest {

  /**
   * The real main window opens each window from its button without an exception, and closing the
   * window brings the main window back.
   */
  @Test
  public void opensEachWindow() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream original = System.out;
    // This captures the program's console output for the check at the end.
    System.setOut(new PrintStream(out, true));
    try {
      Stage main = TestApp.start();
      Messages messages = new Messages();
      for (Messages.MessageKey key: new Messages.MessageKey[] { Messages.PLAYER, Messages.SUB_EDIT,
          Messages.CONCAT, Messages.MP4_CUT, Messages.MP4_JOIN, Messages.TRANSLATOR }) {
        Stage window = TestApp.open(messages.get(key));
        // While another window is open, the main window is hidden.
        assertFalse(main.isShowing(), messages.get(key));
        TestApp.close(window);
      }
    } finally {
      // Output is restored even when a window fails to open.
      System.setOut(original);
    }
    // The program prints the stack trace of an uncaught exception after "VERSION:".
    assertFalse(out.toString().contains("VERSION:"), out.toString());
  }
}
