package com.cm55.fx.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The stack trace of a throwable as text, with its causes.
 */
public class GetFullStackTrace {

  public static String get(Throwable th) {
    StringWriter writer = new StringWriter();
    // Closing the PrintWriter flushes it into the StringWriter before toString reads it.
    try (PrintWriter out = new PrintWriter(writer)) {
      th.printStackTrace(out);
    }
    return writer.toString();
  }
}
