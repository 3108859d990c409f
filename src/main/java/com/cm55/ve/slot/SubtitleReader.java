/*
 * Reads a subtitle file into a SubFile. It picks the SRT or SBV parser by extension, or by content
 * when the extension is neither. Returns null when no lines are read, or when the parser finds no
 * cues.
 */
package com.cm55.ve.slot;

import com.cm55.ve.playback.Environment;
import com.cm55.ve.timeline3.TextFileReader;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.util.List;

@Singleton
public class SubtitleReader {

  @Inject private SbvParser sbvParser;
  
  @Inject private SrtParser srtParser;
    
  @Inject private TextFileReader fileReader;
  
  /**
   * No view creator or environment, so no views are built.
   */
  public SubFile readSubtitles(File file) throws IOException { return readSubtitles(file, null, null); }
  
  public SubFile readSubtitles(File file, NodeCreator nodeCreator, Environment environ) throws IOException {
    List<String> lines = fileReader.readLines(file);
    if (lines == null || lines.size() == 0) return null;
    
    // create a line reader.
    LineReader lineReader = new LineReader(lines);
    
    SubFile subFile;
    // The extension check ignores case, so "A.SRT" counts as SRT.
    String name = file.getName().toLowerCase();
    if (name.endsWith(".srt")) {
      subFile = srtParser.parse(environ, file, lineReader, nodeCreator);
    } else if (name.endsWith(".sbv")){
      subFile = sbvParser.parse(environ, file, lineReader, nodeCreator);
    } else {
      // Peeks at the first line, which cannot be null because of the check above. Only an exact
      // "1" selects SRT, so a leading space sends the file to SBV. The line is pushed back so the
      // parser still sees it.
      String line = lineReader.readLine();
      lineReader.pushBack(line);
      if (line.equals("1")) {
        subFile = srtParser.parse(environ, file, lineReader, nodeCreator);
      } else {
        subFile = sbvParser.parse(environ, file, lineReader, nodeCreator);
      }
    } 
    return subFile;
  }
      
}
