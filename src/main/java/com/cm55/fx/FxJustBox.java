package com.cm55.fx;

import javafx.scene.layout.BorderPane;

/**
 * Border pane with a single node in its center. The node fills the box up to its maximum size, so
 * a control whose maximum is its preferred size keeps that size.
 */
public class FxJustBox extends BorderPane implements FxNode {
  /**
   * The node is moved into this box and leaves any earlier parent.
   */
  public FxJustBox(FxNode node) {
    setCenter(node.node());
  }

  @Override
  public BorderPane node() {
    return this;
  }
}
