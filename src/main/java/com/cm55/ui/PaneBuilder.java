package com.cm55.ui;

import javafx.beans.property.DoubleProperty;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.Region;

/**
 * Base for fluent pane builders; T is the concrete subclass so chained calls keep its type. attach
 * must run before any other method, since region and children start null.
 */
public abstract class PaneBuilder<T extends PaneBuilder<T>> {

  private Region region;
  private ObservableList<Node> children;

  @SuppressWarnings("unchecked")
  protected void attach(Region region, ObservableList<Node> children) {
    this.region = region;
    this.children = children;
  }

  /**
   * Uses the same value twice: it sets the gap between children and also the padding on all four
   * sides.
   */
  public T setSpacing(double spacing) {
    spacingProperty().set(spacing);
    region.setPadding(new Insets(spacing, spacing, spacing, spacing));
    return (T)this;
  }

  public T addChild(Node node) {
    children.add(node);
    return (T)this;
  }

  public T addChildren(Node... nodes) {
    children.addAll(nodes);
    return (T)this;
  }

  @SuppressWarnings("unchecked")
  public T clear() {
    children.clear();
    return (T)this;
  }

  @SuppressWarnings("unchecked")
  public T setPadding(Insets insets) {
    region.setPadding(insets);
    return (T)this;
  }


  public abstract DoubleProperty spacingProperty();

  public Region getRegion() { return region; }

}
