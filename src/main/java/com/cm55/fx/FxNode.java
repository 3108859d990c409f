package com.cm55.fx;

import javafx.scene.Node;

/**
 * Anything that stands for a JavaFX node: every wrapper, and the program's own panels.
 */
public interface FxNode {

  Node node();

  /** Wraps a plain node so that it can be passed where an FxNode is expected. */
  static FxNode wrap(Node node) {
    // The lambda captures the node, so node() returns that same instance every time.
    return () -> node;
  }
}
