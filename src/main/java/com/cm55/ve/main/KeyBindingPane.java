/*
 * Builds an editable table that maps each function key to a shortcut function, backed by a private
 * working copy of the shortcut settings. loadSetting takes a copy of the given settings and fills
 * one row per key. getSetting writes each row's combo choice back into that copy and returns it.
 * The reset button replaces the copy with a new ShortcutSettings after confirmation. createNode
 * must run before loadSetting, because fillRows uses the rows list that createNode creates.
 */
package com.cm55.ve.main;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxButton;
import com.cm55.fx.FxObservableList;
import com.cm55.fx.FxSelections;
import com.cm55.fx.FxTable;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.m.sub.ShortcutFunction;
import com.cm55.ve.m.sub.ShortcutSettings;
import com.cm55.ve.playback.FunctionKeys;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;

@Singleton
public class KeyBindingPane {

  @Inject
  public KeyBindingPane(Messages messages) {
  }

  private FxTable<KeyBindingRow> table;
  private FxObservableList<KeyBindingRow> rows;
  private ShortcutSettings setting;

  @Inject Messages messages;

  public Node createNode() {

    // The combo box shows each function's localized label, identifies it by its number, and offers
    // ShortcutFunction.ALL as the choices.
    FxSelections<ShortcutFunction> selections = new FxSelections<>(
        fn -> fn.label(messages),
        fn -> fn.number,
        null,
        ShortcutFunction.ALL);

    table = new FxTable<KeyBindingRow>();
    table.setColumns(
      new FxTable.TextColumn<KeyBindingRow>(
        messages.get(Messages.KEY_COLUMN),
        row -> FxTable.FixedValue.w(row.getKeyName())),
      new FxTable.ComboBoxColumn<KeyBindingRow>(
        messages.get(Messages.FUNCTION_COLUMN),
        row -> row.valueProperty,
        selections)
        .setPrefWidth(200)
    );

    // rows is the table's own backing list, so adding to it in fillRows is what puts rows on
    // screen.
    rows = table.getRows();

    table.node().setMinHeight(400);

    return new FxBorderPane.Ver(null, table,
        new FxBorderPane.Hor(null, null,
            new FxButton(messages.get(Messages.RESET), event -> resetSetting()))
              .setPaddingSpacing(5))
        .node();
  }

  public void loadSetting(ShortcutSettings setting) {
    // getSetting later writes into the object returned by copy(), not into the argument.
    this.setting = setting.copy();
    fillRows();
  }

  public ShortcutSettings getSetting() {
    rows.forEach(row -> {
      // Each key's function in the working settings is overwritten with whatever the row's combo
      // currently holds.
      setting.setFunction(row.keyName, row.valueProperty.get());
    });
    return setting;
  }

  private void resetSetting() {
    // A true result from confirmNo means the user declined, so nothing is reset.
    if (FxAlerts.confirmNo(table, messages.get(Messages.RESET_CONFIRM))) return;
    setting = new ShortcutSettings();
    fillRows();
  }

  private void fillRows() {
    // Clearing first keeps repeated loads and resets from duplicating rows. Rows follow the order
    // of FunctionKeys.allKeys.
    rows.clear();
    for (String keyName : FunctionKeys.allKeys) {
      rows.add(new KeyBindingRow(
        keyName, setting.getFunction(keyName)));
    }
  }

  /**
   * One table row: a fixed key name plus an observable function that the combo column edits in
   * place.
   */
  public static class KeyBindingRow {
    String keyName;
    public KeyBindingRow(String name, ShortcutFunction function) {
      this.keyName = name;
      valueProperty.set(function);
    }
    
    public String getKeyName() {
      return keyName;
    }
    public SimpleObjectProperty<ShortcutFunction> valueProperty = new SimpleObjectProperty<>();
    }
}
