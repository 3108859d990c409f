/*
 * Writes a SubFile as UTF-8 SBV text using the configured line separator. Each slot becomes a
 * "start,end" line, then its text lines, then a blank line. Slot times are relative to the file,
 * so the file's own time is added back to each one.
 */
package com.cm55.ve.slot;

import com.cm55.ve.settings.LineSeparatorSetting;
import com.cm55.ve.timeline3.TimeFormat;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

@Singleton
public class SbvWriter implements SlotWriter {

  @Inject private LineSeparatorSetting.LineSeparatorSettingSerializer separatorProvider;
  
  @Override
  public void write(SubFile subFile, File file) throws IOException {
    String LINE_FEED = separatorProvider.get().separator;
    FileOutputStream fileStream = new FileOutputStream(file);
    OutputStreamWriter writer = new OutputStreamWriter(fileStream, "UTF-8");
    try {
      long offset = subFile.getTime();
      // An IOException inside the lambda is wrapped in RuntimeException, so it leaves write
      // unchecked rather than as IOException.
      subFile.getSlots().forEach(subSlot -> {
        try {
          writer.write(TimeFormat.formatMillis(offset + subSlot.getRange().getStart()) + "," + TimeFormat.formatMillis(offset + subSlot.getRange().getEnd()) + LINE_FEED);
          for (String line:subSlot.getLines()) writer.write(line + LINE_FEED); 
          writer.write(LINE_FEED);
        } catch (IOException ex) {
          throw new RuntimeException(ex);
        }
      });
    } finally {
      // Runs on failure too, so the file handle is released even when a write throws.
      writer.close();
      fileStream.close();
    }
  }

}
