/*
 * Writes a SubFile as UTF-8 SRT using the configured line separator. Each slot becomes a running
 * cue number starting at 1, a "start --> end" line with comma-style times, its text lines and a
 * blank line. The file's own time is added to each relative slot time.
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
public class SrtWriter implements SlotWriter {
  
  @Inject private LineSeparatorSetting.LineSeparatorSettingSerializer separatorProvider;
  
  @Override
  public void write(SubFile subFile, File file) throws IOException {
    String LINE_FEED = separatorProvider.get().separator;    
    FileOutputStream fileStream = new FileOutputStream(file);
    OutputStreamWriter writer = new OutputStreamWriter(fileStream, "UTF-8");
    try {
      // A one-element array lets the lambda increment the counter, since a captured local must be
      // effectively final.
      int []number = new int[]{1};
      long offset = subFile.getTime();
      subFile.getSlots().forEach(subSlot -> {        
        try { 
          writer.write((number[0]++) +  LINE_FEED);
          writer.write(TimeFormat.formatCommaMillis(offset + subSlot.getRange().getStart()) + " --> " + TimeFormat.formatCommaMillis(offset + subSlot.getRange().getEnd()) + LINE_FEED);
          for (String line:subSlot.getLines()) writer.write(line + LINE_FEED); 
          writer.write(LINE_FEED);
        } catch (IOException ex) {
          // Wrapped so it can leave the lambda; it reaches the caller unchecked rather than as
          // IOException.
          throw new RuntimeException(ex);
        }
      });
    } finally {
      writer.close();
      fileStream.close();
    }
  }

}
