package com.cm55.ui;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

public class GridForm {
  
  /**
   * Stored boxed so that null means no width was ever set and labels keep their natural width.
   */
  public GridForm setLabelWidth(double labelWidth) {
    this.labelWidth = labelWidth;
    return this;
  }
  
  private Double labelWidth;
  
  private GridPane grid = new GridPane();
  
  /**
   * The same value is used for both gaps and all four paddings.
   */
  public GridForm setSpacing(int spacing) {
    grid.setHgap(spacing);
    grid.setVgap(spacing);
    grid.setPadding(new Insets(spacing, spacing, spacing, spacing));
    return this;
  }
  
  private int row;
  
  /**
   * Each call fills the next grid row, label in column 0 and node in column 1; rows are only ever
   * appended.
   */
  public GridForm addRow(String title, Node node) {
    Label label = new Label(title);
    if (labelWidth != null) label.setPrefWidth(labelWidth);
    grid.add(label, 0, row);
    grid.add(node, 1, row);
    row++;
    return this;
  }
  
  public Pane getPane() { return grid;    }
  
}
