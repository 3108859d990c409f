/*
 * Draws one subtitle file on the timeline as a group placed at the file's start time, with the
 * file name as a label, and shows only those of its slot nodes that fall inside the visible time
 * span. The track panel attaches it to the shared ViewSpanModel, which then pushes span changes
 * in; slot nodes are added and removed through the SubFileView methods. Slot ranges are relative
 * to the file start, so the span is shifted by the file's time before they are compared, and slot
 * nodes are placed relative to this group.
 */
package com.cm55.ve.timeline;

import com.cm55.eventBus.Unlistener;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.slot.Invalidatable;
import com.cm55.ve.slot.SubFile;
import com.cm55.ve.slot.SubFileView;
import com.cm55.ve.timeline2.TimelineConstants;
import com.cm55.ve.timeline2.ViewSpanModel;
import com.cm55.ve.timeline2.ViewSpanModel.SpanChangedEvent;
import com.cm55.ve.timeline3.TimeRange;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import javafx.collections.ObservableList;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

public class SubFileNode extends Group implements SubFileView {

  private SubFile subFile;
  
  @Singleton
  public static class SubFileNodeFactory {
    @Inject
    private Provider<SubFileNode> provider;
    /**
     * setup runs right after injection, so every node from this factory has its file and label
     * set.
     */
    public SubFileNode create(Environment environ, SubFile subFile) {
      SubFileNode impl = provider.get();
      impl.setup(environ, subFile);
      return impl;
    }
  }
  
  private void setup(Environment environ, SubFile subFile) {
    this.subFile = subFile;
    // Kept as a field so updateSubSlots can add and remove slot nodes without fetching the list
    // again.
    children = getChildren();
    
    // 位置設定
    setLayoutX(subFile.getTime()*TimelineConstants.PIXELS_PER_MILLI); // 20ミリ秒=1ピクセル
    setLayoutY(0);
    
    // The label's bottom edge sits at the top of the slot row because the origin is BOTTOM.
    Text text = new Text(0, environ.timelineMetrics.getTrackHeight(), subFile.getName());
    text.setTextOrigin(VPos.BOTTOM);
    text.setFont(Font.font(environ.getFontFamily(), 14));
    children.add(text);
  }
  
  public SubFile getSubFile() { return subFile; }
  
  /** 子要素 */
  private ObservableList<Node> children;

  @Override
  public void refresh() { 
    // Moves the group after the file's time has changed, as during a drag, then runs changeNotify
    // so the track panel re-checks which files are visible.
    setLayoutX(subFile.getTime()*TimelineConstants.PIXELS_PER_MILLI);
    if (changeNotify != null) changeNotify.run();
  }
  
  /**
   * Held in a field so the same listener instance is the one registered in attach.
   */
  Consumer<SpanChangedEvent>viewSpanListener = this::onSpanChanged;
  Unlistener<SpanChangedEvent>viewSpanUnlistener;
  
  private void onSpanChanged(SpanChangedEvent event) {
    updateViewSpan(event.span);
  }
  
  /** 親時間軸トラック内でのこのsubFileに関連する時間 */
  private TimeRange inViewSpan;
  
  /**
   * 親時間軸トラック内でのこのSubFileに関連する時間を、
   * SubFileの開始時間を0にしてシフトする。
   */
  private TimeRange inViewSpanShifted ;

  private ViewSpanModel viewSpan;
  private Runnable changeNotify;
 
  /**
   * Applies the current span at once, so visible slots show without waiting for the next span
   * event.
   */
  public void attach(ViewSpanModel viewSpan, Runnable changeNotify) {
    this.viewSpan = viewSpan;
    this.changeNotify = changeNotify;
    viewSpanUnlistener = viewSpan.addSpanListener(viewSpanListener);
    updateViewSpan(viewSpan.getSpan());
  }
  
  public void detach() {
    // Unregisters from span events; the span fields keep their last values.
    Unlistener.execute(viewSpanUnlistener);
    viewSpan = null;
    changeNotify = null;
  }
  
  
  /**
   * subSlotNodes holds every slot node of this file; showingSlotNodes is the subset currently in
   * the children.
   */
  private Set<SubSlotNode> subSlotNodes = new HashSet<>();
  private Set<SubSlotNode> showingSlotNodes = new HashSet<>();
  
  private final void updateViewSpan(TimeRange inViewSpan) {
    // A null span clears both fields, and updateSubSlots then returns early, leaving the children
    // as they are.
    this.inViewSpan = null;
    this.inViewSpanShifted = null;
    if (inViewSpan != null) {
      this.inViewSpan = inViewSpan;
      // Example: a file at 60000 ms and a span of 61000 to 65000 give a shifted span of 1000 to
      // 5000, in the same terms as its slot ranges.
      this.inViewSpanShifted = inViewSpan.shifted(-subFile.getTime());
    }
    updateSubSlots();
  }
  
  @Override
  public void addView(Invalidatable child) {
    subSlotNodes.add((SubSlotNode)child);
    updateSubSlots();
  }
  
  @Override
  public void removeView(Invalidatable child) {
    subSlotNodes.remove((SubSlotNode)child);
    updateSubSlots();
  }
  
  
  private void updateSubSlots() {
    // Nothing is shown or hidden before a span has been applied.
    if (inViewSpanShifted == null) return;
    
    Set<SubSlotNode> oldShowing = showingSlotNodes;
    showingSlotNodes = new HashSet<>();
    // If the file as a whole is outside the span the loop is skipped, every shown slot stays in
    // oldShowing and is removed below.
    if (inViewSpan.overlaps(subFile.getRange())) {
      for (SubSlotNode subSlotNode: subSlotNodes) {
        
        if (!subSlotNode.getSubSlot().getRange().overlaps(inViewSpanShifted)) continue;
        
        // A node shown before is taken out of oldShowing so it is kept; only newly visible nodes
        // are added as children.
        if (oldShowing.remove(subSlotNode)) {
        } else {
          children.add(subSlotNode);    
        }
        showingSlotNodes.add(subSlotNode);
        // Each visible node's outline is refreshed against the current slot.
        subSlotNode.updateSelection();
      }
    }
    
    // What remains here went out of view or was removed from subSlotNodes.
    for (SubSlotNode subSlotNode:oldShowing) children.remove(subSlotNode);
    
  }

  
}
