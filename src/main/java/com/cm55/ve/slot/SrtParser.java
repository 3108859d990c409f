/*
 * Parses SRT text into a SubFile. A cue starts with a line of digits only, followed by a "start
 * --> end" line, and the lines after that become the slot's text. A digit line ends the text only
 * right after a blank line. It is then pushed back so the outer loop reads it as the next cue
 * number. A number line followed by an invalid range is skipped together with that line.
 */
package com.cm55.ve.slot;

import com.cm55.ve.playback.Environment;
import com.cm55.ve.slot.Slot.SlotBuilder;
import com.cm55.ve.slot.Slot.SlotFactory;
import com.cm55.ve.slot.SubFile.SubFileFactory;
import com.cm55.ve.timeline3.TimeRangeImpl;
import com.cm55.ve.timeline3.Timecode;
import com.cm55.ve.timeline3.Timecode.TimecodeFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Singleton
public class SrtParser {
  
  @Inject private SubFileFactory subFileFactory;
  
  @Inject private SlotFactory slotFactory;
  
  @Inject private TimecodeFactory timestampFactory;
    
  public SubFile parse(Environment environ, File file, LineReader reader, NodeCreator nodeCreator) {
    List<Slot> slots = new ArrayList<>();
    while (true) {
      String line = reader.readLine();
      if (line == null) break;
      // Lines outside a cue are skipped until a number line appears.
      if (!numberPattern.matcher(line).matches()) continue;
      line = reader.readLine();
      if (line == null) break;
      TimeRangeImpl timeSpan = parseRange(line);
      if (timeSpan == null) continue;
      SlotBuilder builder = slotFactory.newBuilderWith(timeSpan, nodeCreator, environ);
      boolean empty = false;
      while (true) {
        line = reader.readLine();
        if (line == null) break;
        // Example: "Hello", "", "2" pushes "2" back and keeps the blank line as this slot's last
        // text line. Without the blank check, a text line such as "42" would start a new cue.
        if (empty && numberPattern.matcher(line).matches()) {
          reader.pushBack(line);
          break;
        }
        builder.addLine(line);
        // Records whether this line was blank, for the check on the next line.
        empty = line.length() == 0;
      }
      slots.add(builder.build());
    }
    // A file with no cues gives null, as the SBV parser does for a file with no range line.
    if (slots.size() == 0) return null;
    return subFileFactory.create(slots, file, nodeCreator, environ);
  }
  
  private static final Pattern numberPattern = Pattern.compile("^\\d+$");
  /**
   * Needs a single space on each side of the arrow; other spacing fails the match.
   */
  private static Pattern arrowRangePattern = Pattern.compile("^(.+) --> (.+)$");

  private TimeRangeImpl parseRange(String line) {
    Matcher m = arrowRangePattern.matcher(line);
    if (!m.matches()) return null;
    Timecode start = parseTime(m.group(1));
    if (start == null) return null;
    Timecode end = parseTime(m.group(2));
    if (end == null) return null;
    return TimeRangeImpl.between(start.getMillis(), end.getMillis());
  }
  
  /**
   * A comma comes before the fraction, e.g. "00:01:02,500"; the four digit groups go to
   * TimecodeFactory as strings.
   */
  private static Pattern srtTimePattern = Pattern.compile("^(\\d+):(\\d+):(\\d+)\\,(\\d+)$");
  
  private Timecode parseTime(String time) {
    Matcher m = srtTimePattern.matcher(time);
    if (!m.matches()) return null;
    return timestampFactory.create(m.group(1), m.group(2), m.group(3), m.group(4));
  }
  
}
