package com.cm55.ve.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.google.inject.Guice;

public class MessagesTest {

  /**
   * Japanese until the language is set; placeholders are filled with the arguments, and dropped
   * when a text with a placeholder is looked up without one.
   */
  @Test
  public void textsOfEachLanguage() {
    // The Messages instance is built by Guice here, and no language is set yet.
    Messages messages = Guice.createInjector().getInstance(Messages.class);
    assertEquals("保存", messages.get(Messages.SAVE));
    assertEquals("srtファイルの保存", messages.get(Messages.SAVE_FILE_TITLE, "srt"));

    messages.setLanguage(Messages.Language.EN);
    assertEquals("Save", messages.get(Messages.SAVE));
    // The two arguments fill the two placeholders in order.
    assertEquals("Cannot open a.mp4: broken", messages.get(Messages.FILE_OPEN_ERROR, "a.mp4", "broken"));
    assertEquals("Unsupported file type.", messages.get(Messages.UNSUPPORTED_FILE));
  }
}
