/*
 * Keeps every slot node registered through SlotTimeIndex and adds to its inner group only those
 * whose range overlaps the current view span. Registration changes, view-span changes and
 * slot-change events from the SubSlotNavigator all trigger updateVisible. That method compares the
 * newly visible set with the last one, so nodes are added or removed only when they change state,
 * and it marks the current slot as selected.
 */
package com.cm55.ve.slot.view;

import com.cm55.ve.m.sub.SlotTimeIndex;
import com.cm55.ve.m.sub.SubSlotNavigator;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.slot.Invalidatable;
import com.cm55.ve.slot.Slot;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.Node;

/**
 * スロットのノードの表示を担当。
 *
 */
public class SlotsView extends com.cm55.ve.timeline2.Timeline implements SlotTimeIndex {

  private Group group;
  
  private ObservableList<Node> groupChildren;
  
  private SubSlotNavigator navigator;
  
  /**
   * FactoryImplementation
   *
   */
  @Singleton
  public static class SlotsViewFactory {
    
    @Inject private Provider<SlotsView> provider;
    
    public SlotsView create(Environment environ) {
      SlotsView impl = provider.get();
      impl.initialize(environ);
      return impl;
    }
  }
  
  /**
   * Initializes this view.
   * @param environ environment
   */
  @Override
  public void initialize(Environment environ) {
    super.initialize(environ);
    group = new Group();
    groupChildren = group.getChildren();
    addChild(group);
    
    navigator = environ.get(SubSlotNavigator.class);
    navigator.addSlotChangedListener(event -> updateVisible());
  }
  
  private Set<SlotNode> slotNodes = new HashSet<>();
  
  private Runnable updater = new Runnable() {
    @Override
    public void run() {
      updateVisible();
    }
  };
  
  @Override
  public void addRange(Invalidatable slotNode) {
    SlotNode impl = (SlotNode)slotNode;
    slotNodes.add(impl);
    updateVisible();
  }
  
  @Override
  public void addRanges(Collection<Invalidatable> nodes) {
    // Replaces the whole set. Nodes no longer in it stay in the previously shown set and are
    // removed from the group by updateVisible.
    slotNodes.clear();
    slotNodes.addAll(nodes.stream().
      map(node -> (SlotNode)node).
      collect(Collectors.toList()));
    updateVisible();
  }
  
  @Override
  public void removeRange(Invalidatable slotNode) {
    SlotNode impl = (SlotNode)slotNode;
    slotNodes.remove(impl);
    updateVisible();
  }
  
  @Override
  public void onViewSpanChanged() {
    updateVisible();
  }
  
  private Set<SlotNode> shownNodes = new HashSet<>();
  
  private void updateVisible() {
    // With no view span yet, nothing is shown or removed.
    if (viewSpan.getSpan() == null) return;
    
    Set<SlotNode> oldShowing = shownNodes;
    shownNodes = new HashSet<>();
    for (SlotNode subSlotNode: slotNodes) {
      Slot subSlot = subSlotNode.getSlot();
      if (!subSlot.getRange().overlaps(viewSpan.getSpan()))  continue;

      // Removing from the old set tells whether the node was already shown. Only newly shown nodes
      // are added to the group and get a fresh fill.
      if (!oldShowing.remove(subSlotNode)) {
        groupChildren.add(subSlotNode);
        subSlotNode.updateFill();
      }
      shownNodes.add(subSlotNode);
      
      // Selection is matched by slot identity and set again for each visible node on every pass.
      if (subSlotNode.getSlot() == navigator.getCurrentSlot()) {
        subSlotNode.setSelected(true);
      } else {
        subSlotNode.setSelected(false);
      }
    }
    
    // 残っているノードはremoveされるべきである
    for (SlotNode slotNode: oldShowing) {
      // Whatever is left was shown before but no longer overlaps the span or is no longer
      // registered.
      groupChildren.remove(slotNode);
    }
  }
  
  @Override
  public void refresh() {
    // Only shown nodes are recoloured; hidden ones get updateFill when they are shown again.
    shownNodes.forEach(s -> s.updateFill());
  }
  
}
