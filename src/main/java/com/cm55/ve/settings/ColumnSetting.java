/*
 * Holds the saved name and width of each table column and turns them back into FxTable.ColumnState
 * values. Copies built from a live table skip checking. Other instances are checked once, on the
 * first getColumnStates call: widths are clamped, and a broken list is dropped.
 */
package com.cm55.ve.settings;

import com.cm55.fx.FxTable;
import com.cm55.miniSerial.Serialized;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * カラムの幅、順序を記録する
 */
@Serialized(key=7637665440771231868L)
public class ColumnSetting {

  public ColumnSetting() {}
  
  /**
   * Marks the instance as already checked, since widths taken from the live table need no
   * clamping.
   */
  private ColumnSetting(List<Column> columns) {
    this.columns = columns;
    this.checked = true;
  }
  
  @Serialized
  public static class Column {
    public Column(String name, double width) {
      this.name = name; this.width = width;
    }
    public String name;
    public double width;
    public String toString() {
      return name + ":" + width;
    }
  }
    
  /** カラムの配列。 */
  public List<Column> columns = new ArrayList<>();
  
  /**
   * Starts false for instances from the public constructor, so they are checked once before use.
   */
  private transient boolean checked  = false;
  
  public FxTable.ColumnState[] getColumnStates() {
    validate();

    // Null means validate rejected the list, and the caller gets no saved layout.
    if (columns == null) return null;

    return columns.stream()
        .map(c->new FxTable.ColumnState(c.name, c.width))
        .collect(Collectors.toList()).toArray(new FxTable.ColumnState[0]);
  }
    
  /**
   * Clamps each width to 20..1000, so 5 becomes 20 and 1500 becomes 1000. A repeated name, or any
   * exception while walking the list, sets columns to null so the whole saved layout is ignored.
   * Only the first call does any work.
   */
  private void validate() {
    if (checked) return;
    checked = true;
    
    if (columns == null) return;
    Set<String> names = new HashSet<>();
    try {
      for (Column column: columns) {
        if (names.contains(column.name)) throw new RuntimeException();
        names.add(column.name);
        column.width = Math.max(20, column.width);
        column.width = Math.min(1000, column.width);
      }
    } catch (Exception ex) {
      columns = null;
    }
  }
    
  public static ColumnSetting fromColumnStates(FxTable.ColumnState[] tableStates) {
    return new ColumnSetting(Arrays.stream(tableStates)
        .map(s->new Column(s.text, s.width))
        .collect(Collectors.toList()));
  }

  @Override
  public String toString() {
    StringBuilder s = new StringBuilder();
    for (Column column: columns) s.append(column.toString()+" ");
    return s.toString();
  }
}
