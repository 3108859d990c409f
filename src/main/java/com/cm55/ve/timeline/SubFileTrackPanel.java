/*
 * Keeps one group of SubFileNode children on a timeline and shows only the files whose time range
 * overlaps the current view span. Files arrive and leave through the SlotListener callbacks; each
 * is attached to the shared viewSpan with changeListener, so a file that moves re-runs the
 * visibility check here too. Visibility is recomputed on each add, removal, span change or file
 * move.
 */
package com.cm55.ve.timeline;

import com.cm55.ve.concatui.model.SlotListener;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.slot.SubFile;
import com.cm55.ve.slot.SubFileView;
import com.cm55.ve.timeline2.Timeline;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.HashSet;
import java.util.Set;

import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.Node;

/**
 * SubFileを表示するトラック。
 * viewSpanの可視範囲に合わせて、
 * SubFileNodeについて、必要なもののみ表示する。
 *
 */
public class SubFileTrackPanel extends Timeline implements SlotListener {

  /**
   * このPanelのGroup子要素群
   */
  private Group group;
  /**
   * Cached children list of group, where visible file nodes are added and removed.
   */
  private ObservableList<Node> groupChildren;
 
  
  @Singleton
  public static class SubFileTrackPanelFactory {
    @Inject
    private Provider<SubFileTrackPanel> provider;
    /**
     * initialize runs right after injection, so the group exists before any file arrives.
     */
    public SubFileTrackPanel create(Environment environ) {
      SubFileTrackPanel impl = provider.get();
      impl.initialize(environ);
      return impl;
    }
  }
  
  @Override
  public void initialize(Environment environ) {
    super.initialize(environ);
    group = new Group();
    groupChildren = group.getChildren();
    // The group is the one child this panel adds to the timeline; file nodes go inside it.
    addChild(group);
  }
  
  /**
   * Every known file node, shown or not.
   */
  private Set<SubFileNode>subFileNodes = new HashSet<>();
  
  /**
   * Given to each SubFileNode in attach and run by its refresh.
   */
  private Runnable changeListener = new Runnable() {
    @Override
    public void run() {
      updateShowing();
    }
  };
  
  @Override
  public void onSubFileAdded(SubFileView subFileNode) {
    SubFileNode impl = (SubFileNode)subFileNode;
    // attach also subscribes the node to span changes, which it needs to show its own slots.
    impl.attach(viewSpan, changeListener);
    subFileNodes.add(impl);
    updateShowing();
  }
  
  @Override
  public void onSubFileRemoved(SubFileView subFileNode) {
    SubFileNode impl = (SubFileNode)subFileNode;
    // The node is no longer in subFileNodes, so updateShowing finds it only in oldShowing and
    // removes it from the group.
    impl.detach();
    subFileNodes.remove(impl);
    updateShowing();
  }

  @Override
  public void onViewSpanChanged() {
    updateShowing();
  }
  
  /** 表示されているnode */
  private Set<SubFileNode> showingNodes = new HashSet<>();
  
  private void updateShowing() {
    
    // Before any span is set nothing is shown or hidden.
    if (viewSpan.getSpan() == null) return;
    
    Set<SubFileNode> oldShowing = showingNodes;
    showingNodes = new HashSet<>();
    
    for (SubFileNode subFileNode: subFileNodes) {
      SubFile subFile = subFileNode.getSubFile();
      if (!subFile.getRange().overlaps(viewSpan.getSpan())) continue;
      // Same diffing as in SubFileNode: only newly visible nodes are added, and those left in
      // oldShowing are removed below.
      if (!oldShowing.remove(subFileNode)) {
        groupChildren.add(subFileNode);
      }
      showingNodes.add(subFileNode);
      
    }
    for (SubFileNode subFileNode:oldShowing) groupChildren.remove(subFileNode);
  }
}
