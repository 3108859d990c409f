package com.cm55.fx;

import javafx.scene.layout.BorderPane;

/**
 * Border pane with a single node in its center, which is resized to fill the pane.
 */
public class FxFilledPane extends BorderPane implements FxNode {
  public FxFilledPane(FxNode node) {
    setCenter(node.node());
  }

  /**
   * Returns this pane itself, since the wrapper is its own node.
   */
  @Override
  public BorderPane node() {
    return this;
  }
}
