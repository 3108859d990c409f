package com.cm55.fx;

import javafx.scene.Scene;

/**
 * A scene built on an FxParent.
 */
public class FxScene {

  private final Scene scene;

  public FxScene(FxParent root) {
    // The root's node becomes the scene's root. With no size given, the scene takes the root's
    // preferred size.
    scene = new Scene(root.node());
  }

  public Scene getScene() {
    return scene;
  }
}
