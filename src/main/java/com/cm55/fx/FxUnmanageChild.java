package com.cm55.fx;

import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

/**
 * Holds one child unmanaged and sizes it to fill this pane. Changes of the child's size do not lay
 * out the parents again by themselves; call requestLayout on {@link #node()} when the child's
 * preferred size changed. The preferred size is the child's, the minimum size is none, so the
 * width follows the parent rather than the content.
 */
public class FxUnmanageChild implements FxNode {

  private final Pane pane;

  public FxUnmanageChild(FxNode child) {
    Node node = child.node();
    node.setManaged(false);
    pane = new Pane(node) {
      @Override
      protected void layoutChildren() {
        double left = snappedLeftInset();
        double top = snappedTopInset();
        // The child takes all the room inside the insets, e.g. width 300 with insets of 5 on each
        // side gives 290.
        node.resizeRelocate(left, top,
          getWidth() - left - snappedRightInset(), getHeight() - top - snappedBottomInset());
      }

      @Override
      protected double computePrefWidth(double height) {
        // Only the child's preferred size plus the insets; its content bias is ignored, since -1
        // is passed.
        return snappedLeftInset() + node.prefWidth(-1) + snappedRightInset();
      }

      @Override
      protected double computePrefHeight(double width) {
        return snappedTopInset() + node.prefHeight(-1) + snappedBottomInset();
      }
    };
  }

  @Override
  public Region node() {
    return pane;
  }
}
