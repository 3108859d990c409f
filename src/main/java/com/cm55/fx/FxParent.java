package com.cm55.fx;

import javafx.scene.Parent;

/**
 * An FxNode whose node is a Parent, so that it can be the root of a scene.
 */
public interface FxParent extends FxNode {

  @Override
  Parent node();

  /**
   * Lets any Parent, such as a layout pane, be used as the root of a scene.
   */
  static FxParent wrap(Parent parent) {
    return () -> parent;
  }
}
