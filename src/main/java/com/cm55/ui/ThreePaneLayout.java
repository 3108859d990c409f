package com.cm55.ui;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

/**
 * Border pane with left, center and right slots, any of which can be null.
 */
public class ThreePaneLayout {

  public ThreePaneLayout(Node left, Node center, Node right) {
    nodes = new Node[]{left, center, right};
    if (left != null) pane.setLeft(left);
    if (center != null) pane.setCenter(center);
    if (right != null) pane.setRight(right);
  }

  public ThreePaneLayout setLeftMargin(int margin) {
    applyMargin(0, margin);
    return this;
  }

  public ThreePaneLayout setCenterMargin(int margin) {
    applyMargin(1, margin);
    return this;
  }

  public ThreePaneLayout setRightMargin(int margin) {
    applyMargin(2, margin);
    return this;
  }

  public ThreePaneLayout setRightMargin(Insets margin) {
    applyMargin(2, margin);
    return this;
  }

  private void applyMargin(int i, int margin) {
    applyMargin(i, new Insets(margin, margin, margin, margin));
  }

  private void applyMargin(int i, Insets margin) {
    // nodes[i] may be null; that slot is not in the pane.
    BorderPane.setMargin(nodes[i], margin);
  }

  public ThreePaneLayout setGap(int gap) {
    pane.setPadding(new Insets(gap, gap, gap, gap));

    List<Node> list = Arrays.stream(nodes)
      .filter(n->n!=null)
      .collect(Collectors.toList());
    // Each node that is present except the last one gets a right margin. This replaces earlier
    // margins for those nodes, so for example three nodes with gap 5 give 5 px right margins on
    // the first two.
    for (int i = 0; i < list.size() - 1; i++) {
      BorderPane.setMargin(list.get(i), new Insets(0, gap, 0, 0));
    }

    return this;
  }

  private BorderPane pane = new BorderPane();

  private Node[] nodes;

  public BorderPane getPane() { return pane; }

}
