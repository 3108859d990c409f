/*
 * Cuts a subtitle file down to a time window and writes the result in the format given by the
 * output file name. CutterFactory reads the source once and hands its slots to a new Cutter.
 * cutAndWrite keeps the slots that overlap the window and shifts them so times count from the
 * window start. It then wraps them in a SubFile and passes that to SubtitleWriter. Only
 * CutterFactory.create sets the slots, so a Cutter obtained any other way has none.
 */
package com.cm55.ve.slot;

import com.cm55.ve.slot.Slot.SlotBuilder;
import com.cm55.ve.slot.Slot.SlotFactory;
import com.cm55.ve.slot.SubFile.SubFileFactory;
import com.cm55.ve.timeline3.TimeRange;
import com.cm55.ve.timeline3.TimeRangeImpl;
import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Cutter {

  /**
   * Source slots with times relative to the source file; they are only read after the factory sets
   * them.
   */
  private List<Slot> slots;
  
  @Inject private SlotFactory builderFactory;
  
  @Inject private SubFileFactory subFileFactory;
  
  @Inject private SubtitleWriter writer;
  
  @Singleton
  public static class CutterFactory {
    
    @Inject private SubtitleReader reader;
    
    @Inject private Provider<Cutter> cutterProvider;
    
    public Cutter create(File srcFile) throws IOException {
      Cutter cutter = cutterProvider.get();
      // Reads with no view creator, so no views are built. A missing file or one with no cues is
      // reported as an IOException, which the caller treats as "no subtitles to cut".
      SubFile subFile = reader.readSubtitles(srcFile, null, null);
      if (subFile == null) throw new IOException("No subtitles in " + srcFile.getName());
      cutter.setSlots(subFile.getSlots());
      return cutter;
    }
    
  }
  
  private void setSlots(List<Slot> slots) {
    this.slots = slots;
  }
  
  /**
   * Returns false and writes nothing when no slot overlaps the window. Example: with the window
   * starting at 30000, a slot at 25000–32000 becomes 0–2000 once its start is clipped.
   */
  public boolean cutAndWrite(TimeRange timeSpan, File output) throws IOException {

    List<Slot> outSlots = new ArrayList<>();
    for (Slot subSlot:slots) {
      TimeRange subSpan = subSlot.getRange();
      if (!timeSpan.overlaps(subSpan)) continue;
      long start = subSpan.getStart() - timeSpan.getStart();
      long end = subSpan.getEnd() - timeSpan.getStart();
      // Drops a slot that ends at or before the window start. Only the start is clipped below, so
      // a slot running past the window end keeps its full end.
      if (end <= 0) continue;
      start = Math.max(start, 0);
      SlotBuilder builder = builderFactory.newBuilder(TimeRangeImpl.between(start, end));
      builder.addLines(subSlot.getLines());
      Slot newSlot = builder.build();
      outSlots.add(newSlot);
    }
    if (outSlots.size() == 0) return false;
    
    // Built with no file, view creator or environment, so no views are made for the cut file.
    SubFile subFile = subFileFactory.create(outSlots);
    writer.write(subFile, output);

    return true;
  }
  
  /**
   * Demo run: reads test.sbv, keeps the window TimeRangeImpl.of(30000, 30000) (30000 to 60000) and
   * writes it out as SRT.
   */
  public static void main(String[] args) throws IOException {    
    Injector injector = Guice.createInjector();
    CutterFactory factory = injector.getInstance(CutterFactory.class);
    Cutter cutter = factory.create(new File("test.sbv"));
    cutter.cutAndWrite(TimeRangeImpl.of(30000, 30000), new File("test.srt"));
  }
  
}
