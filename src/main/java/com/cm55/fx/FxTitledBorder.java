/*
 * Draws a rounded line around one content node with a title label set into its top edge. A custom
 * Pane places the line, content and label itself in layoutChildren, and sizes itself from the
 * label and content plus GAP margins.
 */
package com.cm55.fx;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

/**
 * A line around the content with the title set into the top line. The content fills the space
 * inside the line, as far as its maximum size allows.
 */
public class FxTitledBorder implements FxParent {

  /** Space between the line and the content, and the title's indent. */
  private static final double GAP = 6;

  private final Pane pane;

  public FxTitledBorder(String title, FxNode content) {
    Label label = new Label(title);
    // The title's background hides the line behind it.
    label.setStyle("-fx-background-color: -fx-background; -fx-padding: 0 3 0 3;");
    Region line = new Region();
    line.setStyle("-fx-border-color: -fx-box-border; -fx-border-radius: 3;");
    // Unmanaged, so changes to the line do not ask the pane for a new layout; layoutChildren still
    // places it.
    line.setManaged(false);
    Node node = content.node();

    // The label comes last so it is drawn over the line.
    pane = new Pane(line, node, label) {
      @Override
      protected void layoutChildren() {
        Insets in = getInsets();
        double width = getWidth() - in.getLeft() - in.getRight();
        double height = getHeight() - in.getTop() - in.getBottom();
        // The title is clipped to fit between the indents: at width 100 a label wanting 120 gets
        // 100 - 12 = 88.
        double labelWidth = Math.min(label.prefWidth(-1), Math.max(0, width - 2 * GAP));
        double labelHeight = label.prefHeight(-1);
        // The line starts half a label height down, so the title sits across its top edge, for
        // example 9 below the top for a label 18 high.
        line.resizeRelocate(in.getLeft(), in.getTop() + labelHeight / 2,
          width, Math.max(0, height - labelHeight / 2));
        label.resizeRelocate(in.getLeft() + GAP, in.getTop(), labelWidth, labelHeight);
        // The content sits under the full label height, with GAP left, right and below.
        layoutInArea(node, in.getLeft() + GAP, in.getTop() + labelHeight,
          Math.max(0, width - 2 * GAP), Math.max(0, height - labelHeight - GAP), 0, Insets.EMPTY,
          true, true, HPos.LEFT, VPos.TOP);
      }

      @Override
      protected double computeMinWidth(double height) {
        // The label is left out here, so a narrow pane clips the title rather than growing.
        return getInsets().getLeft() + node.minWidth(-1) + 2 * GAP + getInsets().getRight();
      }

      @Override
      protected double computeMinHeight(double width) {
        return getInsets().getTop() + label.prefHeight(-1) + node.minHeight(-1) + GAP
          + getInsets().getBottom();
      }

      @Override
      protected double computePrefWidth(double height) {
        double inside = Math.max(node.prefWidth(-1), label.prefWidth(-1));
        return getInsets().getLeft() + inside + 2 * GAP + getInsets().getRight();
      }

      @Override
      protected double computePrefHeight(double width) {
        return getInsets().getTop() + label.prefHeight(-1) + node.prefHeight(-1) + GAP
          + getInsets().getBottom();
      }
    };
  }

  @Override
  public Pane node() {
    return pane;
  }
}
