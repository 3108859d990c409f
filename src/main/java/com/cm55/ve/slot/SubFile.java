/*
 * One subtitle file: a list of slots whose times are relative to the file's own start time, which
 * setTime can move. init trims overlaps and points each slot back at the file. When a view creator
 * is given, init also adds each slot's view to a file view that is made on first use. The file's
 * range runs from its time to its time plus the last slot's end, and the start and end trackers
 * copy it into the public properties. init is private, so instances are set up only through
 * SubFileFactory.
 */
package com.cm55.ve.slot;

import com.cm55.ve.playback.Environment;
import com.cm55.ve.timeline3.HasRange;
import com.cm55.ve.timeline3.TimeProperty;
import com.cm55.ve.timeline3.TimeProperty.TimeAccessor;
import com.cm55.ve.timeline3.TimeRange;
import com.cm55.ve.timeline3.TimeRangeImpl;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;

public class SubFile implements HasRange {

  @Singleton
  public static class SubFileFactory {
    
    @Inject private Provider<SubFile> provider;
    
    /**
     * Passes no file, view creator or environment, so no views are ever made for the file.
     */
    public SubFile create(List<Slot> slots) { return create(slots, null, null, null); }
    
    public SubFile create(List<Slot> slots, File file, NodeCreator nodeCreator, Environment environ) {      
      SubFile subFile = provider.get();
      subFile.init(slots, file, nodeCreator, environ);      
      return subFile;
    }
    
  }
  
  private NodeCreator nodeCreator;
  
  private File file;
  
  private long time;
  
  /**
   * trimOverlaps replaces this with a new list, so the list given to create is not the one kept.
   */
  List<Slot> slots;
  
  public List<Slot> getSlots() { return this.slots; }
  
  private Environment environ;
  
  private void init(List<Slot> slots, File file, NodeCreator nodeCreator, Environment environ) {
    this.environ = environ;
    this.file = file;
    this.nodeCreator = nodeCreator;
    if (slots == null) throw new NullPointerException();
    this.slots = slots;
    // Overlapping slots are shortened, and slots out of time order dropped, before they are used.
    this.trimOverlaps();  
    
    // attach slots to this file and register their views
    for (Slot slot: slots) {      
      slot.file = this;
      if (nodeCreator != null) {
        getView().addView(slot.getNode());
      } 
    }
    // Reading the range needs at least one slot, since its end comes from the last slot.
    startTracker.set(getRange().getStart());
    endTracker.set(getRange().getEnd());
  }
  
  private SubFileView view;  
  public SubFileView getView() {
    // Made on first call from nodeCreator, so this and setTime need a file created with a view
    // creator.
    if (view == null) view = nodeCreator.createSubFileView(environ,  this);
    return view;
  }
  
  /**
   * Moves the whole file; slot ranges stay as they are because they are relative. The trackers and
   * the view then pick up the new range.
   */
  public void setTime(long time) {    
    this.time = time;    
    startTracker.set(getRange().getStart());
    endTracker.set(getRange().getEnd());
    getView().refresh();
  }
  
  public File getFile() { return file; }
  
  public String getName() {
    if (file == null) return null;
    return file.getName();
  }

  private final TimeAccessor startTracker = new TimeAccessor();
  public final TimeProperty startProperty = new TimeProperty(startTracker);
  private final TimeAccessor endTracker = new TimeAccessor();
  public final TimeProperty endProperty = new TimeProperty(endTracker); 
  public final SimpleBooleanProperty shown = new SimpleBooleanProperty();
  
  public long getTime() { return time; }
  
  @Override
  public String toString() {
    // Example: time 5000 with 3 slots, the last ending at 4000, gives "5000,3,5000,9000".
    return time + "," + slots.size() + "," + getRange().getStart() + "," + getRange().getEnd();
  }

  /**
   * Walks slots in list order; when a slot starts before the previous one ends, the previous one
   * is cut to end where it starts. With 1000–3000 then 2000–4000, the first becomes 1000–2000.
   * A slot starting at or before the previous start is left out of the file's slots.
   */
  public void trimOverlaps() {    
    // Each slot is compared with the last kept slot, not with the one just skipped. Example:
    // starts 1000, 3000, 2000 keep 1000 and 3000. The first slot is always kept, and the last kept
    // slot is never shortened.
    List<Slot> result = new ArrayList<>();
    Slot prev = null;
    for (Slot curr:slots) {
      if (prev == null) {
        prev = curr;
        continue;
      }      
      if (curr.getRange().getStart() <= prev.getRange().getStart()) {
        continue;
      }
      if (curr.getRange().getStart() < prev.getRange().getEnd()) {
        // The new duration is the gap between the two starts, which is positive because of the
        // start check above.
        prev.setTimeSpan(TimeRangeImpl.of(prev.getRange().getStart(), curr.getRange().getStart() - prev.getRange().getStart()));
      }
      result.add(prev);
      prev = curr;
    }
    if (prev != null) result.add(prev);
    slots = result;
  }
  
  public boolean isEmpty() {
    return slots.size() == 0;
  }
  
  /**
   * Computed on each call from time and slots, so it follows setTime and trimming without being
   * stored; contains excludes the end.
   */
  private TimeRange timeSpan = new TimeRange() {

    @Override
    public long getStart() { return time; }

    @Override
    public long getEnd() { return time + slots.get(slots.size() - 1).getRange().getEnd(); }

    @Override
    public long getDuration() { return getEnd() - getStart(); }

    @Override
    public boolean contains(long time) {
      return getStart() <= time && time < getEnd();
    }

    @Override
    public boolean overlaps(TimeRange that) {
      TimeRange  timeSpan = TimeRangeImpl.between(getStart(), getEnd());
      return timeSpan.overlaps(that);
    }

    @Override
    public TimeRange shifted(long offset) { throw new RuntimeException(); }
    
  };
  
  @Override
  public TimeRange getRange() { return timeSpan; }
  
  /**
   * The time is relative to the file; returns the first slot in list order whose range contains
   * it, or null.
   */
  public Slot slotAt(long time) {
    for (Slot slot:slots) {
      if (slot.getRange().contains(time)) return slot;
    }
    return null;
  }
  
}
