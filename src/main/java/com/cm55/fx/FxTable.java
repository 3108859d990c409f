package com.cm55.fx;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntConsumer;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.paint.Color;
import javafx.util.StringConverter;

/**
 * Wraps a TableView whose rows are an FxObservableList and whose columns are made by the nested
 * Column classes. One row is selected at a time.
 *
 * @param <E> row type
 */
public class FxTable<E> implements FxNode {

  /** Carries the index of a dragged row; only rows of the same table accept it. */
  private static final DataFormat ROW_INDEX = new DataFormat("application/x-com-cm55-fx-table-row");

  private final TableView<E> tableView;
  private final FxSingleSelectionModel<E> selectionModel;
  /**
   * Starts as an empty list of its own, which setRows replaces.
   */
  private FxObservableList<E> rows = new FxObservableList<>();
  /**
   * Taken once per instance, so later changes to the default policy do not affect existing tables.
   */
  private final boolean focusable = FocusControlPolicy.isDefaultFocusable();

  public FxTable() {
    tableView = new TableView<E>(rows) {
      @Override
      public void requestFocus() {
        // When not focusable, focus requests are dropped silently, including those from clicks.
        if (focusable) super.requestFocus();
      }
    };
    // Only columns that say so (TextFieldColumn) can be edited.
    tableView.setEditable(true);
    // tableView::scrollTo is what lets select(index, true) scroll the row into view.
    selectionModel = new FxSingleSelectionModel<>(tableView.getSelectionModel(), tableView::scrollTo);
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  @SafeVarargs
  public final FxTable<E> setColumns(Column<? super E>... columns) {
    List<TableColumn<E, ?>> list = new ArrayList<>();
    // A column of a supertype of E reads rows of E as well.
    for (Column<? super E> column : columns) list.add((TableColumn)column.tableColumn);
    // setAll replaces any columns set before.
    tableView.getColumns().setAll(list);
    return this;
  }

  /** The table's own list, or the one given to setRows. */
  public FxObservableList<E> getRows() {
    return rows;
  }

  public void setRows(FxObservableList<E> rows) {
    // Both the field and the view take the new list, so drag and drop moves rows of the list that
    // is shown.
    this.rows = rows;
    tableView.setItems(rows);
  }

  public FxSingleSelectionModel<E> getSelectionModel() {
    return selectionModel;
  }

  /** Shown while there are no rows. */
  public void setPlaceholder(Node placeholder) {
    tableView.setPlaceholder(placeholder);
  }

  /** Scrolls the row into view. */
  public void makeVisible(int index) {
    tableView.scrollTo(index);
  }

  /**
   * Lets the user move a row by dragging it onto another one, which changes the order of the row
   * list itself. Dropping below the last row moves it to the end.
   */
  public void setDragDropEnabled() {
    // Replaces any row factory set before. The rows it makes are plain TableRows.
    tableView.setRowFactory(view -> {
      TableRow<E> row = new TableRow<>();
      row.setOnDragDetected(e -> {
        // An empty row, below the data, has nothing to drag.
        if (row.isEmpty()) return;
        Dragboard board = row.startDragAndDrop(TransferMode.MOVE);
        board.setDragView(row.snapshot(null, null));
        ClipboardContent content = new ClipboardContent();
        // Only the index is carried. It is read back by the drop on a row of this same table.
        content.put(ROW_INDEX, row.getIndex());
        board.setContent(content);
        e.consume();
      });
      row.setOnDragOver(e -> {
        // A drop is accepted only from a row of this table, and not onto the dragged row itself.
        if (isOwnRow(e.getGestureSource()) && e.getGestureSource() != row) {
          e.acceptTransferModes(TransferMode.MOVE);
        }
        e.consume();
      });
      row.setOnDragDropped(e -> {
        if (!isOwnRow(e.getGestureSource())) return;
        int from = (Integer)e.getDragboard().getContent(ROW_INDEX);
        // The size is taken before the removal, so an empty target becomes the end of the list.
        // Example: in [a,b,c,d,e], dropping b on d gives [a,c,d,b,e], after the target, while
        // dropping d on b gives [a,d,b,c,e], before it.
        int to = row.isEmpty() ? rows.size() - 1 : row.getIndex();
        E item = rows.remove(from);
        rows.add(to, item);
        // The moved row stays selected at its new place.
        tableView.getSelectionModel().select(to);
        e.setDropCompleted(true);
        e.consume();
      });
      return row;
    });
  }

  private boolean isOwnRow(Object source) {
    // A source that is not a row, or a row of another table, is refused.
    return source instanceof TableRow && ((TableRow<?>)source).getTableView() == tableView;
  }

  /** The columns as now shown: their titles and widths, in their order. */
  public ColumnState[] getColumnStates() {
    return tableView.getColumns().stream()
      .map(c -> new ColumnState(c.getText(), c.getWidth()))
      .toArray(ColumnState[]::new);
  }

  /**
   * Puts the columns in the order of the states and gives them their widths, matching by title.
   * Columns that no state names keep their order after the others; states that match no column
   * are skipped.
   */
  public void setColumnStates(ColumnState[] states) {
    // Each state takes the first unused column with its title, so two columns with the same title
    // match two states in turn.
    List<TableColumn<E, ?>> rest = new ArrayList<>(tableView.getColumns());
    List<TableColumn<E, ?>> ordered = new ArrayList<>();
    for (ColumnState state : states) {
      for (TableColumn<E, ?> column : rest) {
        if (column.getText().equals(state.text)) {
          // The width becomes the preferred width. The table may still resize the column.
          column.setPrefWidth(state.width);
          ordered.add(column);
          // The inner loop ends at once after the removal, so its iterator is not used again.
          rest.remove(column);
          break;
        }
      }
    }
    ordered.addAll(rest);
    tableView.getColumns().setAll(ordered);
  }

  @Override
  public TableView<E> node() {
    return tableView;
  }

  /** The title and width of a column, as saved in the settings. */
  public static class ColumnState {
    public final String text;
    public final double width;

    public ColumnState(String text, double width) {
      this.text = text;
      this.width = width;
    }
  }

  /** A value that never changes, for cells whose content is computed once from the row. */
  public static class FixedValue implements ObservableValue<Object> {

    /**
     * Taken as a method reference, FixedValue::w, by ButtonColumn.
     */
    public static FixedValue w(Object value) {
      return new FixedValue(value);
    }

    private final Object value;

    private FixedValue(Object value) {
      this.value = value;
    }

    @Override
    public Object getValue() {
      return value;
    }

    // Nothing ever changes, so listeners are not kept.
    @Override public void addListener(ChangeListener<? super Object> listener) {}
    @Override public void removeListener(ChangeListener<? super Object> listener) {}
    @Override public void addListener(InvalidationListener listener) {}
    @Override public void removeListener(InvalidationListener listener) {}
  }

  /** Text shown on a coloured background by a TextColumn; no background when it is null. */
  public static class ColoredText {
    public String text;
    public Color background;

    public ColoredText() {
    }

    public ColoredText(String text) {
      this.text = text;
    }

    @Override
    public String toString() {
      // A null text shows as empty rather than as "null".
      return text == null ? "" : text;
    }
  }

  /**
   * A column showing the value of each row's observable value as text. The alignment is the
   * column's style, which the cells take over.
   */
  public static class Column<E> {

    /**
     * Package-visible so that setColumns can put it into the view and subclasses can set its cell
     * factory.
     */
    final TableColumn<E, Object> tableColumn;

    @SuppressWarnings("unchecked")
    public Column(String title, Function<E, ? extends ObservableValue<?>> getter, FxAlign align) {
      tableColumn = new TableColumn<>(title);
      // Columns are neither editable nor sortable unless a subclass says otherwise.
      tableColumn.setEditable(false);
      tableColumn.setSortable(false);
      // With a null getter, the cells get no value.
      if (getter != null) {
        // The unchecked cast lets values of any type pass through as Object.
        tableColumn.setCellValueFactory(f -> (ObservableValue<Object>)getter.apply(f.getValue()));
      }
      setAlign(align);
    }

    public Column<E> setPrefWidth(double width) {
      tableColumn.setPrefWidth(width);
      return this;
    }

    public Column<E> setAlign(FxAlign align) {
      // Anything but CENTER and RIGHT, null included, aligns the column to the left.
      String pos = align == FxAlign.CENTER ? "CENTER" : align == FxAlign.RIGHT ? "CENTER-RIGHT" : "CENTER-LEFT";
      // This replaces the column's whole inline style.
      tableColumn.setStyle("-fx-alignment: " + pos + ";");
      return this;
    }
  }

  /**
   * A column of text; null shows as empty, and a ColoredText value also colours the cell.
   */
  public static class TextColumn<E> extends Column<E> {

    public TextColumn(String title, Function<E, ? extends ObservableValue<?>> getter) {
      this(title, getter, FxAlign.LEFT);
    }

    public TextColumn(String title, Function<E, ? extends ObservableValue<?>> getter, FxAlign align) {
      super(title, getter, align);
      tableColumn.setCellFactory(c -> new TableCell<E, Object>() {
        @Override
        protected void updateItem(Object item, boolean empty) {
          // super.updateItem runs first so that the cell's empty and item state are up to date.
          super.updateItem(item, empty);
          setText(empty || item == null ? null : item.toString());
          // The cell's style is the column's (its alignment), plus the colour of a ColoredText.
          String style = getTableColumn() == null || getTableColumn().getStyle() == null ? ""
            : getTableColumn().getStyle();
          // Example: Color.RED gives "0xff0000ff", so the style ends in #ff0000ff.
          Color background = !empty && item instanceof ColoredText ? ((ColoredText)item).background : null;
          // Color.toString gives "0x" and RGBA hex, so "0x" is cut off to make a CSS colour.
          setStyle(background == null ? style
            : style + "-fx-background-color: #" + background.toString().substring(2) + ";");
        }
      });
    }
  }

  /**
   * A column of text the user can edit; the edited text is written into the row's property.
   */
  public static class TextFieldColumn<E> extends Column<E> {

    public TextFieldColumn(String title, Function<E, StringProperty> getter) {
      // No commit handler is set. TableColumn's default one writes the committed text into the
      // cell's value, which is the row's StringProperty.
      super(title, getter, FxAlign.LEFT);
      // This overrides the base class's false. The table itself is made editable in FxTable's
      // constructor.
      tableColumn.setEditable(true);
      StringConverter<Object> converter = new StringConverter<Object>() {
        @Override
        public String toString(Object value) {
          return value == null ? "" : value.toString();
        }
        @Override
        public Object fromString(String text) {
          // The typed text is stored as it is.
          return text;
        }
      };
      tableColumn.setCellFactory(c -> new TextFieldTableCell<>(converter));
    }
  }

  /**
   * A column of check boxes showing each row's property. A click by the user sets the property and
   * then calls the callback with the new value.
   */
  public static class CheckColumn<E> extends Column<E> {

    private Consumer<Boolean> callback;

    public CheckColumn(String title, Function<E, BooleanProperty> getter, FxAlign align) {
      super(title, getter, align);
      tableColumn.setCellFactory(c -> new TableCell<E, Object>() {
        // One check box per cell, reused as the cell comes to show other rows.
        private final CheckBox checkBox = new CheckBox();
        {
          checkBox.setOnAction(e -> {
            boolean value = checkBox.isSelected();
            // getIndex is read at the click, so the row written is the one the cell shows then.
            // The property is set before the callback runs.
            getter.apply(getTableView().getItems().get(getIndex())).set(value);
            // The callback belongs to the column and is read at click time, so it may be set after
            // the cells exist.
            if (callback != null) callback.accept(value);
          });
        }
        @Override
        protected void updateItem(Object item, boolean empty) {
          super.updateItem(item, empty);
          if (empty) {
            setGraphic(null);
            return;
          }
          // Only Boolean.TRUE checks the box, and null shows as unchecked. setSelected does not
          // fire onAction, so showing a row writes nothing back.
          checkBox.setSelected(Boolean.TRUE.equals(item));
          setGraphic(checkBox);
        }
      });
    }

    public CheckColumn<E> setCallback(Consumer<Boolean> callback) {
      this.callback = callback;
      return this;
    }
  }

  /**
   * A column with a button in each row; a click gives the row's index.
   */
  public static class ButtonColumn<E> extends Column<E> {

    public ButtonColumn(String title, String buttonText, IntConsumer onClick) {
      // The row itself is the cell value: with no value, a cell that gets back the row it showed
      // before it was emptied is not updated and stays without its button.
      this(title, FixedValue::w, buttonText, onClick);
    }

    /**
     * Lets subclasses pass a getter of their own, whose value reaches itemChanged.
     */
    ButtonColumn(String title, Function<E, ? extends ObservableValue<?>> getter, String buttonText,
        IntConsumer onClick) {
      super(title, getter, FxAlign.LEFT);
      tableColumn.setCellFactory(c -> new TableCell<E, Object>() {
        // getIndex is read at the click, not when the cell is made, because cells are reused for
        // other rows.
        private final FxButton button = new FxButton(buttonText, b -> onClick.accept(getIndex()));
        @Override
        protected void updateItem(Object item, boolean empty) {
          super.updateItem(item, empty);
          if (empty) {
            setGraphic(null);
            return;
          }
          // Subclasses see each value before the button is shown.
          itemChanged(button, item);
          setGraphic(button.node());
        }
      });
    }

    /** Called with each cell's value when it is shown or changes. */
    void itemChanged(FxButton button, Object item) {
    }
  }

  /**
   * A button column whose buttons follow a boolean of each row. Subclasses may change how a button
   * shows the value; by default it is enabled or disabled.
   */
  public static class EnabledButtonColumn<E> extends ButtonColumn<E> {

    public EnabledButtonColumn(String title, Function<E, ObservableValue<Boolean>> getter,
        String buttonText, IntConsumer onClick) {
      super(title, getter, buttonText, onClick);
    }

    @Override
    void itemChanged(FxButton button, Object item) {
      // A null value counts as false.
      enabledChanged(button, Boolean.TRUE.equals(item));
    }

    /**
     * A hook for subclasses that show the value another way.
     */
    protected void enabledChanged(FxButton button, boolean enabled) {
      button.setEnabled(enabled);
    }
  }

  /**
   * A column with a combo box in each row offering the selections; the choice is written into the
   * row's property.
   */
  public static class ComboBoxColumn<E> extends Column<E> {

    public <T> ComboBoxColumn(String title, Function<E, ObjectProperty<T>> getter,
        FxSelections<T> selections) {
      super(title, getter, FxAlign.LEFT);
      tableColumn.setCellFactory(c -> new TableCell<E, Object>() {
        // One combo box per cell, reused as the cell comes to show other rows.
        private final FxComboBox<T> comboBox = new FxComboBox<>(selections);
        {
          // Lets the combo box grow to the width of the cell.
          comboBox.node().setMaxWidth(Double.MAX_VALUE);
          // setSelection in updateItem does not reach this callback.
          comboBox.setSelectionCallback(value ->
            getter.apply(getTableView().getItems().get(getIndex())).set(value));
        }
        @SuppressWarnings("unchecked")
        @Override
        protected void updateItem(Object item, boolean empty) {
          super.updateItem(item, empty);
          if (empty) {
            setGraphic(null);
            return;
          }
          // The cell's value is the value of the row's ObjectProperty<T>, so the cast holds for
          // values that came from the getter.
          comboBox.setSelection((T)item);
          setGraphic(comboBox.node());
        }
      });
    }
  }
}
