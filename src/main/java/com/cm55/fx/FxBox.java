package com.cm55.fx;

import javafx.beans.property.DoubleProperty;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

/**
 * Base for fluent box panes; T is the concrete subclass so chained calls keep its type. attach
 * must run before any other method, since region and children start null.
 */
public abstract class FxBox<T extends FxBox<T>> implements FxNode {

  private Pane region;
  private ObservableList<Node> children;

  @SuppressWarnings("unchecked")
  protected void attach(Pane region, ObservableList<Node> children) {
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
    // The cast holds because each subclass names itself as T, as Hor and Ver do.
    return (T)this;
  }

  public T addChild(FxNode node) {
    // Only the node goes into the pane; a null wrapper throws here, since node() is read on it.
    children.add(node.node());
    return (T)this;
  }

  public T addAll(FxNode... nodes) {
    for (FxNode node : nodes) children.add(node.node());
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


  @SuppressWarnings("unchecked")
  public T setPrefWidth(double width) {
    region.setPrefWidth(width);
    return (T)this;
  }

  /**
   * Abstract because HBox and VBox each have their own spacing property.
   */
  public abstract DoubleProperty spacingProperty();

  @Override
  public Pane node() { return region; }

  /**
   * HBox whose children are centered by default.
   */
  public static class Hor extends FxBox<Hor> {

    private HBox hbox;

    public Hor() {
      hbox = new HBox();
      // Has to run before the box is used, because FxBox works through what is attached here.
      attach(hbox, hbox.getChildren());
      // Pos.CENTER centres the children along both axes.
      hbox.setAlignment(Pos.CENTER);
    }

    public Hor(FxNode... nodes) {
      this();
      addAll(nodes);
    }

    @Override
    public DoubleProperty spacingProperty() {
      return this.hbox.spacingProperty();
    }

    @Override
    public HBox node() { return hbox; }
  }

  /**
   * VBox whose children fill its width.
   */
  public static class Ver extends FxBox<Ver> {

    private VBox vbox;

    public Ver() {
      // No alignment is set, so the VBox keeps its defaults.
      vbox = new VBox();
      // Has to run before the box is used, because FxBox works through what is attached here.
      attach(vbox, vbox.getChildren());
    }

    public Ver(FxNode... nodes) {
      this();
      addAll(nodes);
    }

    @Override
    public DoubleProperty spacingProperty() {
      return this.vbox.spacingProperty();
    }

    @Override
    public VBox node() { return vbox; }
  }

}
