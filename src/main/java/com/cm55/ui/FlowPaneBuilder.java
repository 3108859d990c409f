package com.cm55.ui;

import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.layout.FlowPane;

/**
 * Horizontal FlowPane builder.
 */
public class FlowPaneBuilder {

  private FlowPane flowPane;

  public FlowPaneBuilder() {
    flowPane = new FlowPane();
    flowPane.setOrientation(Orientation.HORIZONTAL);
  }

  public FlowPaneBuilder(Node... nodes) {
    this();
    flowPane.getChildren().addAll(nodes);
  }

  public FlowPaneBuilder setSpacing(int spacing) {
    // Padding and both gaps all use the same value.
    flowPane.setPadding(new Insets(spacing, spacing, spacing, spacing));
    flowPane.setHgap(spacing);
    flowPane.setVgap(spacing);
    return this;
  }

  public FlowPane getFlowPane() {
    return flowPane;
  }

}
