/*
 * Builds a two-column form in a GridPane: each add places a title label in column 0 and the given
 * node in column 1 of the next row.
 */
package com.cm55.fx;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

public class FxLabeledGrid implements FxNode {
  
  public FxLabeledGrid setLabelWidth(double labelWidth) {
    this.labelWidth = labelWidth;
    return this;
  }
  
  /**
   * Stays null until setLabelWidth is called, which leaves labels at their own width; a width set
   * later applies only to labels added afterward.
   */
  private Double labelWidth;
  
  private GridPane grid = new GridPane();
  
  public FxLabeledGrid setSpacing(int spacing) {
    grid.setHgap(spacing);
    grid.setVgap(spacing);
    grid.setPadding(new Insets(spacing, spacing, spacing, spacing));
    return this;
  }
  
  private int row;
  
  public FxLabeledGrid add(String title, FxNode node) {
    Label label = new Label(title);
    if (labelWidth != null) label.setPrefWidth(labelWidth);
    grid.add(label, 0, row);
    grid.add(node.node(), 1, row);
    row++;
    return this;
  }
  
  @Override
  public Pane node() { return grid;    }
  
}
