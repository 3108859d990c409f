/*
 * Wraps a horizontal FlowPane that lays the given nodes out in order, wrapping to new rows.
 */
package com.cm55.fx;

import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.layout.FlowPane;

public class FxFlowPane implements FxNode {

  private FlowPane flowPane;

  public FxFlowPane() {
    flowPane = new FlowPane();
    flowPane.setOrientation(Orientation.HORIZONTAL);
  }

  public FxFlowPane(FxNode... nodes) {
    this();
    for (FxNode node : nodes) flowPane.getChildren().add(node.node());
  }

  /**
   * One value sets all four paddings and both gaps; for example, 5 leaves 5 pixels at each edge
   * and between neighbours.
   */
  public FxFlowPane setPaddingSpacing(int spacing) {
    flowPane.setPadding(new Insets(spacing, spacing, spacing, spacing));
    flowPane.setHgap(spacing);
    flowPane.setVgap(spacing);
    return this;
  }

  @Override
  public FlowPane node() {
    return flowPane;
  }

}
