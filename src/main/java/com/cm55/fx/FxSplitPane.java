package com.cm55.fx;

import java.util.ArrayList;
import java.util.List;

import com.cm55.fx.split.AxisLayout;
import com.cm55.fx.split.Divider;
import com.cm55.fx.split.DividerMouseHandler;
import com.cm55.fx.split.DragLayouter;
import com.cm55.fx.split.Part;
import com.cm55.fx.split.SplitPane;
import com.cm55.fx.split.WholeLayouter;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

/**
 * A pane split into parts along one axis, with a draggable divider between each two parts.
 * Horizontal places the parts from left to right, vertical from top to bottom.
 */
public class FxSplitPane implements FxParent {

  /** A top-to-bottom split pane. */
  public static class Ver extends FxSplitPane {
    /**
     * Parts are placed from top to bottom.
     */
    public Ver(FxNode... nodes) {
      super(false, nodes);
    }
  }
  
  private final List<Part> parts = new ArrayList<>();
  
  private final ObservableList<Divider> dividers = FXCollections.observableArrayList();
  
  private final IntegerProperty dividerThickness = new SimpleIntegerProperty(5);
  
  private final SplitPane splitPane;
  
  private final AxisLayout adapter;
  
  private final Element[] elements;
  
  public FxSplitPane(boolean horizontal, FxNode... nodes) {
    // Node i becomes part i, in the order the nodes are given.
    for (int i = 0; i < nodes.length; i++) parts.add(new Part(i, nodes[i].node()));
    // n parts get n-1 dividers, and none for zero or one node. Divider i follows part i.
    for (int i = 0; i < nodes.length - 1; i++) dividers.add(new Divider(horizontal));
    splitPane = new SplitPane(horizontal, parts, dividers, dividerThickness);
    if (horizontal) adapter = new AxisLayout.HorizontalLayout(splitPane, dividers, dividerThickness, null);
    else adapter = new AxisLayout.VerticalLayout(splitPane, dividers, dividerThickness, null);
    splitPane.setLayouter(new WholeLayouter(splitPane, adapter));
    
    // The parts' nodes are added before the dividers, so the dividers are drawn over the parts.
    elements = new Element[parts.size()];
    for (int i = 0; i < parts.size(); i++) {
      elements[i] = new Element(parts.get(i));
      splitPane.getChildren().add(parts.get(i).node);
    }
    for (int i = 0; i < dividers.size(); i++) {
      // Each divider's listener knows the divider's index.
      dividers.get(i).setListener(new DragListener(i));
      splitPane.getChildren().add(dividers.get(i));
    }
  }
  
  /**
   * Drags divider i: it moves the shown part at index i and the next shown part after it, which
   * are the parts the whole layout placed it between.
   */
  private class DragListener implements Divider.DividerListener {
    
    private final int index;
    private DragLayouter dragLayouter;
    
    /**
     * index is the divider's index and also the index of the part before it.
     */
    DragListener(int index) {
      this.index = index;
    }
    
    @Override
    public void setMouseHandler(DividerMouseHandler mouseHandler) {
      splitPane.setMouseHandler(new DividerMouseHandler() {
        @Override
        public void onPress(MouseEvent me) {
          // Each press starts a new drag from the sizes the parts have now.
          dragLayouter = null;
          mouseHandler.onPress(me);
        }
        @Override
        public void onDrag(MouseEvent me) {
          mouseHandler.onDrag(me);
        }
        @Override
        public void onRelease(MouseEvent me) {
          mouseHandler.onRelease(me);
        }
      });
    }

    @Override
    public void moveBy(double amount) {
      // The drag layouter is made at the first move after a press, from the parts as they are
      // then.
      if (dragLayouter == null) {
        Part right = null;
        // The next part that is not collapsed. right stays null when every part after index is
        // collapsed.
        for (int i = index + 1; i < parts.size() && right == null; i++) {
          if (!parts.get(i).collapsed) right = parts.get(i);
        }
        dragLayouter = new DragLayouter(adapter, parts.get(index), dividers.get(index), right);
        splitPane.setDragLayouter(dragLayouter);
      }
      splitPane.moveDivider(amount);
    }

    @Override
    public void endDrag() {
      // An endDrag without any move does nothing.
      if (dragLayouter == null) return;
      dragLayouter = null;
      splitPane.setDragLayouter(null);
      // With no drag layouter, the next layout is the whole layout again.
      splitPane.requestLayout();
    }
  }
  
  /** A part of the pane, as callers see it. */
  public class Element {
    
    private final Part part;
    
    Element(Part part) {
      this.part = part;
    }
    
    /** The part is shown while the property is true and collapsed while it is false. */
    public void bind(BooleanProperty shown) {
      // Takes the property's value now and then follows its changes. Each change lays the pane out
      // again.
      part.collapsed = !shown.get();
      shown.addListener((o, oldValue, newValue) -> {
        part.collapsed = !newValue;
        splitPane.requestLayout();
      });
      splitPane.requestLayout();
    }
  }

  public Element[] getElements() {
    return elements;
  }
  
  /** The parts at these indices keep their size when the pane is resized. */
  public FxSplitPane setResizeFixed(int... indices) {
    // Throws for an index out of range. Nothing here clears the flag again.
    for (int index: indices) parts.get(index).fixed = true;
    return this;
  }
  
  public void setDividerThickness(int thickness) {
    dividerThickness.set(thickness);
    splitPane.requestLayout();
  }
  
  /**
   * Sets the parts' sizes as ratios of the pane's length, as getPartSizes returns them. They take
   * effect in the next layout of a pane that has a size. Sizes for another number of parts are
   * ignored, and so is a ratio of 0, which stands for a part never shown.
   */
  public void setPartSizes(double[] sizes) {
    if (sizes.length != parts.size()) return;
    for (int i = 0; i < sizes.length; i++) {
      Part part = parts.get(i);
      // size is cleared so that the ratio sets the part's size in the next layout.
      part.size = null;
      // Example: {0.3, 0.7} gives the two parts 30% and 70% of the length. A ratio of 0 or less
      // becomes null.
      part.ratio = sizes[i] > 0 ? sizes[i] : null;
    }
    splitPane.requestLayout();
  }
  
  /** The parts' sizes as ratios of the pane's length; 0 for a part never shown. */
  public double[] getPartSizes() {
    double[] sizes = new double[parts.size()];
    for (int i = 0; i < sizes.length; i++) {
      Double ratio = parts.get(i).ratio;
      // A null ratio reads as 0, so setPartSizes(getPartSizes()) keeps it null.
      sizes[i] = ratio == null ? 0 : ratio;
    }
    return sizes;
  }
  
  public Pane getPane() {
    return splitPane;
  }

  @Override
  public Pane node() {
    return splitPane;
  }
}
