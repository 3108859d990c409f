package com.cm55.ve.slot;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CutterTest {

  /**
   * Cutter.main, run in a folder holding test.sbv, writes to test.srt the cues overlapping 30 to
   * 60 seconds, shifted so that 30 seconds becomes 0. It runs in a child JVM because it reads and
   * writes relative to the working folder, and no settings folder is ever initialised there.
   */
  @Test
  public void cutsThirtyToSixtySeconds(@TempDir Path dir) throws Exception {
    // Expected output: 25–35 is clipped to start at 30, giving 0–5; 40.5–42 gives 10.5–12; 55–65
    // keeps its end past 60 and gives 25–35; 10–12 and 70–72 are dropped.
    Files.write(dir.resolve("test.sbv"), String.join("\n",
        "0:00:10.000,0:00:12.000", "before", "",
        "0:00:25.000,0:00:35.000", "across start", "",
        "0:00:40.500,0:00:42.000", "middle", "second line", "",
        "0:00:55.000,0:01:05.000", "across end", "",
        "0:01:10.000,0:01:12.000", "after", "").getBytes(StandardCharsets.UTF_8));

    // The child's output is the failure message, so a nonzero exit shows its stack trace.
    assertEquals(0, cut(dir), Files.readString(dir.resolve("out.txt")));

    // The file is written with the platform line separator.
    String n = System.lineSeparator();
    assertEquals(
        "1" + n + "0:00:00,000 --> 0:00:05,000" + n + "across start" + n + n
      + "2" + n + "0:00:10,500 --> 0:00:12,000" + n + "middle" + n + "second line" + n + n
      + "3" + n + "0:00:25,000 --> 0:00:35,000" + n + "across end" + n + n,
        Files.readString(dir.resolve("test.srt")));
  }

  /** A test.sbv that is empty or has no cues is refused as having no subtitles, and nothing is written */
  @Test
  public void refusesFileWithNoCues(@TempDir Path dir) throws Exception {
    for (String text: new String[] { "", "no time lines\n" }) {
      Files.write(dir.resolve("test.sbv"), text.getBytes(StandardCharsets.UTF_8));
      assertNotEquals(0, cut(dir));
      assertTrue(Files.readString(dir.resolve("out.txt")).contains("java.io.IOException: No subtitles in test.sbv"),
          Files.readString(dir.resolve("out.txt")));
      // Nothing may be written, even though both inputs use the same folder.
      assertFalse(Files.exists(dir.resolve("test.srt")));
    }
  }

  /** Runs Cutter.main in the folder, its output going to out.txt, and returns its exit value */
  static int cut(Path dir) throws Exception {
    Process process = new ProcessBuilder(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Duser.home=" + dir.resolve("home"),
        "-cp", System.getProperty("java.class.path"),
        Cutter.class.getName())
        .directory(dir.toFile()).redirectErrorStream(true)
        .redirectOutput(dir.resolve("out.txt").toFile()).start();
    // Fails after 60 seconds instead of calling exitValue on a process still running.
    assertTrue(process.waitFor(60, TimeUnit.SECONDS));
    return process.exitValue();
  }
}
