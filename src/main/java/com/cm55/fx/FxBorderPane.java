/*
 * Wraps a JavaFX BorderPane so it can be used as an FxParent, with two subclasses that each fill
 * three slots in a row. Hor keeps its own array of the three nodes, because its margin and spacing
 * methods act on those nodes through BorderPane.setMargin. Ver passes each slot straight to the
 * pane and keeps nothing. Every setter returns the subclass, so calls can be chained.
 */
package com.cm55.fx;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

/**
 * Border pane with three slots in a row, any of which can be null: Hor has left, center and right;
 * Ver has top, center and bottom.
 */
public abstract class FxBorderPane implements FxParent {

  protected BorderPane pane = new BorderPane();

  @Override
  public BorderPane node() { return pane; }

  /**
   * Turns a missing wrapper into null, so that passing null empties the matching pane slot.
   */
  private static Node nodeOf(FxNode node) {
    return node == null ? null : node.node();
  }

  /**
   * Left, center and right slots.
   */
  public static class Hor extends FxBorderPane {

    public Hor() {
      this(null, null, null);
    }

    public Hor(FxNode left, FxNode center, FxNode right) {
      // Index 0 is left, 1 is center and 2 is right; applyMargin and setPaddingSpacing rely on
      // this order.
      nodes = new Node[]{nodeOf(left), nodeOf(center), nodeOf(right)};
      // Null slots are skipped, so the pane keeps its own empty default for them.
      if (left != null) pane.setLeft(nodes[0]);
      if (center != null) pane.setCenter(nodes[1]);
      if (right != null) pane.setRight(nodes[2]);
    }

    public Hor setCenter(FxNode center) {
      // The slot is kept with the pane, since margins are set through it.
      nodes[1] = nodeOf(center);
      // A null center clears both the array slot and the pane slot.
      pane.setCenter(nodes[1]);
      return this;
    }

    public Hor setRight(FxNode right) {
      nodes[2] = nodeOf(right);
      pane.setRight(nodes[2]);
      return this;
    }

    public Hor setLeftMargin(int margin) {
      applyMargin(0, margin);
      return this;
    }

    public Hor setCenterMargin(int margin) {
      applyMargin(1, margin);
      return this;
    }

    public Hor setRightMargin(int margin) {
      applyMargin(2, margin);
      return this;
    }

    public Hor setRightMargin(Insets margin) {
      applyMargin(2, margin);
      return this;
    }

    private void applyMargin(int i, int margin) {
      // The same value goes on all four sides, so 5 becomes Insets(5, 5, 5, 5).
      applyMargin(i, new Insets(margin, margin, margin, margin));
    }

    private void applyMargin(int i, Insets margin) {
      BorderPane.setMargin(nodes[i], margin);
    }

    public Hor setPaddingSpacing(int gap) {
      pane.setPadding(new Insets(gap, gap, gap, gap));

      // Only filled slots are counted, so the gap falls between neighbours that are actually
      // shown.
      List<Node> list = Arrays.stream(nodes)
        .filter(n->n!=null)
        .collect(Collectors.toList());
      // Every node but the last gets a right-hand gap, and the outer padding covers the edges.
      // With only left and right filled, the left node gets Insets(0, gap, 0, 0) and the right
      // node is left alone. This replaces any margin set earlier with the set*Margin methods.
      for (int i = 0; i < list.size() - 1; i++) {
        BorderPane.setMargin(list.get(i), new Insets(0, gap, 0, 0));
      }

      return this;
    }

    /**
     * Always three entries in left, center, right order; a null entry marks an empty slot.
     */
    private Node[] nodes;
  }

  /**
   * Top, center and bottom slots.
   */
  public static class Ver extends FxBorderPane {

    public Ver() {
      this(null, null, null);
    }

    public Ver(FxNode top, FxNode center, FxNode bottom) {
      // Goes through the setters, so a null argument leaves that slot empty.
      setTop(top);
      setCenter(center);
      setBottom(bottom);
    }

    public Ver setTop(FxNode top) {
      pane.setTop(nodeOf(top));
      return this;
    }

    public Ver setCenter(FxNode center) {
      pane.setCenter(nodeOf(center));
      return this;
    }

    public Ver setBottom(FxNode bottom) {
      pane.setBottom(nodeOf(bottom));
      return this;
    }

    public Ver setPadding(Insets insets) {
      pane.setPadding(insets);
      return this;
    }
  }
}
