package com.cm55.ui;

import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

/**
 * Border pane with a single node in its center.
 */
public class CenteredPane extends BorderPane {
  public CenteredPane(Node node) {
    setCenter(node);
  }
}
