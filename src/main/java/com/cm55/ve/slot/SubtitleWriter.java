/*
 * Writes a SubFile as SRT or SBV by the output file's extension, ignoring case; any other
 * extension fails with IOException before a file is created.
 */
package com.cm55.ve.slot;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;

@Singleton
public class SubtitleWriter {

  @Inject private SrtWriter srtWriter;
  
  @Inject private SbvWriter sbvWriter;
  
  public void write(SubFile subFile, File file) throws IOException {
    String fileName = file.getName().toLowerCase();
    if (fileName.endsWith(".srt")) {
      srtWriter.write(subFile, file);
      return;
    } else if (fileName.endsWith(".sbv")) {
      sbvWriter.write(subFile, file);
      return;
    }    
    throw new IOException("Cannot determine file type .srt or .sbv ?");    
  }
  
}
