package com.cm55.ui;

import javafx.beans.property.DoubleProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.HBox;

/**
 * HBox builder whose children are centered by default.
 */
public class HBoxBuilder extends PaneBuilder<HBoxBuilder> {

  private HBox hbox;

  public HBoxBuilder() {
    hbox = new HBox();
    // Has to run before the builder is used, because PaneBuilder works through what is attached
    // here.
    attach(hbox, hbox.getChildren());
    hbox.setAlignment(Pos.CENTER);
  }

  public HBoxBuilder(Node... nodes) {
    this();
    addChildren(nodes);
  }

  @Override
  public DoubleProperty spacingProperty() {
    return this.hbox.spacingProperty();
  }

}
