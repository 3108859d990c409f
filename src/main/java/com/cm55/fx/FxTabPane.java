/*
 * Adds one tab per add call, in call order, none of them closable; add returns this so that calls
 * chain.
 */
package com.cm55.fx;

import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

/**
 * Wraps a TabPane whose tabs cannot be closed.
 */
public class FxTabPane implements FxNode {

  private final TabPane tabPane = new TabPane();

  public FxTabPane add(String title, FxNode content) {
    Tab tab = new Tab(title, content.node());
    tab.setClosable(false);
    tabPane.getTabs().add(tab);
    return this;
  }

  @Override
  public TabPane node() {
    return tabPane;
  }
}
