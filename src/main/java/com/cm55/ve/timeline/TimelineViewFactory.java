/*
 * Supplies the timeline's views for the concat model: a SubFileNode per subtitle file, a
 * SubSlotNode per slot, and a SubFileTrackPanel as the listener that receives file additions and
 * removals. Each method delegates to an injected factory that runs the matching setup right after
 * creating the instance. SubFileNode, SubFileTrackPanel and SubtitleTrack cast what they receive
 * back to these concrete types, so these types must stay together.
 */
package com.cm55.ve.timeline;

import com.cm55.ve.concatui.model.ConcatComponentFactory;
import com.cm55.ve.concatui.model.SlotListener;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.slot.Invalidatable;
import com.cm55.ve.slot.Slot;
import com.cm55.ve.slot.SubFile;
import com.cm55.ve.slot.SubFileView;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * タイムラインの、データ構築部分に対応する。
 *
 */
@Singleton
public class TimelineViewFactory implements ConcatComponentFactory {

  @Inject
  private SubFileNode.SubFileNodeFactory subFileNodeFactory;
  
  @Inject
  private SubSlotNode.SubSlotNodeFactory subSlotNodeFactory;
  
  @Inject
  private SubFileTrackPanel.SubFileTrackPanelFactory subtitlePanelFactory;
  
  @Override
  public SubFileView createSubFileView(Environment environ, SubFile subFile) {
    return subFileNodeFactory.create(environ, subFile);
  }
  
  @Override
  public Invalidatable createSlotView(Environment environ, Slot subSlot) {
    // The returned node redraws itself when invalidate is called on it.
    return subSlotNodeFactory.create(environ, subSlot);
  }
  
  @Override
  public SlotListener create(Environment environ) {
    // Each call builds a new panel, with its own group and visibility sets.
    return subtitlePanelFactory.create(environ);
  }
  
}
