package com.cm55.ve.main;

import static com.cm55.ve.main.SubEditWindowTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.cm55.ve.TestApp;

/**
 * Saving in the SBV format, in a class of its own since the trial gate allows one save per hour in
 * each settings folder (SubEditWindowTest saves SRT).
 */
public class SubEditSbvSaveTest {

  /** J9: Save in SBV writes every slot as "start,end", its lines and a blank line; it reads back the same */
  @Test
  public void savesAsSbvAndReadsItBack() throws Exception {
    // Runs the setup of SubEditWindowTest by hand. It makes the files in a new folder and opens
    // its own window.
    SubEditWindowTest.open();
    loadMovie();
    TestApp.drop(editTable, edit);
    String slots = slots();
    File out = save("sbv");
    assertEquals("0:00:01.000,0:00:03.500\nHello\nworld\n\n0:00:05.000,0:00:07.000\nSecond line\n\n"
        + "0:00:10.000,0:00:12.000\nThird apple\n\n", Files.readString(out.toPath()));
    // Dropping the written file back must give the same slots and make it the list's file.
    TestApp.drop(editTable, out);
    assertEquals(slots, slots());
    assertEquals(out, environ.get(SubEditListPane.class).getFile());
  }
}
