/*
 * A modal dialog with a key bindings tab and a slot settings tab. It loads both sets of settings
 * when shown and writes both back through getOutput. Instances must come from
 * SettingsDialogFactory, because buildTabs sets the environment and tab pane that setInput and
 * getContent depend on. setInput reads the shortcut settings from the environment's
 * ShortcutController and the subtitle settings from the store. getOutput pushes the edited
 * shortcuts to the controller, copies the slot values into the loaded SubtitleSettings, stores it,
 * and returns TRUE.
 */
package com.cm55.ve.main;

import com.cm55.fx.FxBox;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxTabPane;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.m.sub.ShortcutController;
import com.cm55.ve.m.sub.SubtitleSettings;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.timeline3.OkCancelDialogBase;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.scene.Node;

public class SettingsDialog extends OkCancelDialogBase {

  private Environment environ;
  private FxTabPane tabPane;

  @Inject private KeyBindingPane keyTable;
  @Inject private SlotSettingsPane slotPane;
  @Inject private SubtitleSettings.SubtitleSettingsProvider settingStore;
  @Inject private Messages messages;

  private SubtitleSettings setting;

  private void buildTabs(Environment environ) {
    this.environ = environ;
    this.tabPane = new FxTabPane();
    this.tabPane.add(
      messages.get(Messages.KEY_BINDINGS_TAB),
      FxNode.wrap(keyTable.createNode()));
    this.tabPane.add(
      messages.get(Messages.SLOT_SETTINGS_TAB),
      new FxBox.Ver(slotPane));

  }

  @Override
  protected String getTitle() {
    return messages.get(Messages.SETTINGS_TITLE);
  }

  @Override
  protected Node getContent() {
    return tabPane.node();
  }

  @Override
  protected void setInput(Object input) {
    keyTable.loadSetting(environ.get(ShortcutController.class).getSettings());
    // The loaded object is kept in setting so that saveSettings writes the spinner values into
    // this same instance before storing it.
    slotPane.loadSettings(setting = settingStore.get());
  }


  protected Boolean saveSettings() {
    environ.get(ShortcutController.class).setSettings(keyTable.getSetting());
    slotPane.saveSettings(setting);
    settingStore.put(setting);
    return Boolean.TRUE;
  }

  public Boolean showDialog(FxNode node, Object o) {
    // Rejects a null owner node before the base dialog is reached.
    if (node == null) throw new NullPointerException();
    return (Boolean)super.showAndWait(node, o);
  }

  @Override
  public Object showAndWait(FxNode node, Object o) {
    // Every showAndWait call goes through showDialog so that the null check applies. showDialog
    // calls super.showAndWait, so this does not recurse.
    return showDialog(node, o);
  }

  @Override
  protected Object getOutput() {
    return saveSettings();
  }

  @Singleton
  public static class SettingsDialogFactory {

    @Inject private Provider<SettingsDialog> dialogProvider;

    public SettingsDialog create(Environment environ) {
      SettingsDialog dialog = dialogProvider.get();
      // buildTabs runs before the dialog is handed out, so getContent and setInput find the tab
      // pane and environment already set.
      dialog.buildTabs(environ);
      return dialog;
    }
  }
}
