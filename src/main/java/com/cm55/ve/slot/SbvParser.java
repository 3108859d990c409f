/*
 * Parses SBV text into a SubFile. Each line of two comma-separated timestamps opens a new slot,
 * and the non-range lines after it become that slot's text. Lines before the first range line are
 * dropped. Slots are built through SlotFactory with the given view creator and environment, then
 * wrapped by SubFileFactory.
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
public class SbvParser {
  
  @Inject private SubFileFactory subFileFactory;
  
  @Inject private SlotFactory slotFactory;
  
  @Inject private TimecodeFactory timestampFactory;
  
  public SubFile parse(Environment environ, File file, LineReader reader, NodeCreator nodeCreator) {
    List<Slot> slots = new ArrayList<>();
    SlotBuilder builder = null;
    while (true) {
      String line = reader.readLine();
      if (line == null) break;
      TimeRangeImpl timeSpan = parseRange(line);
      if (timeSpan != null) {
        // A new range line closes the slot being built before the next one starts.
        if (builder != null) slots.add(builder.build());
        builder = slotFactory.newBuilderWith(timeSpan, nodeCreator, environ);
      } else {
        // Blank separator lines are not range lines, so they are kept as slot text too.
        if (builder != null) builder.addLine(line);
      }
    }
    if (builder != null) {
      slots.add(builder.build());
    }
    // No range line gives null, as the SRT parser does, since a SubFile needs at least one slot.
    if (slots.size() == 0) return null;
    return subFileFactory.create(slots, file, nodeCreator, environ);
  }
  
  /**
   * Exactly one comma splits the line into two parts; a line with more or fewer commas is treated
   * as text.
   */
  private static Pattern rangePattern = Pattern.compile("^([^,]+),([^,]+)$");
  
  /**
   * Returns null unless both halves are valid timestamps, so a text line that happens to contain
   * one comma stays text.
   */
  TimeRangeImpl parseRange(String line) {
    Matcher matcher = rangePattern.matcher(line);
    if (!matcher.matches()) return null;
    Timecode start = parseTime(matcher.group(1));
    if (start == null) return null;
    Timecode end = parseTime(matcher.group(2));
    if (end == null) return null;
    return TimeRangeImpl.between(start.getMillis(), end.getMillis());
  }
  
  /**
   * Hours, minutes, seconds and a fraction after a dot, e.g. "0:01:02.500"; the four digit groups
   * go to TimecodeFactory as strings.
   */
  private static Pattern timePattern = Pattern.compile("^(\\d+):(\\d+):(\\d+)\\.(\\d+)$");
  
  private Timecode parseTime(String time) {
    Matcher m = timePattern.matcher(time);
    if (!m.matches()) return null;
    return timestampFactory.create(m.group(1), m.group(2), m.group(3), m.group(4));
  }
  
}
