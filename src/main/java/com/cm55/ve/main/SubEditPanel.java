/*
 * Shows the text of the current subtitle slot in an editable text area with a settings button
 * pinned near the bottom-right corner, and writes edits back through SubSlotNavigator. Two
 * listeners form a loop: the navigator's slot-changed event fills the text area, and the text
 * area's change callback updates, adds or removes slots. The shared updating flag breaks that loop
 * in both directions. Instances come from SubEditPanelFactory, which runs the private init right
 * after injection.
 */
package com.cm55.ve.main;

import com.cm55.fx.FxButton;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxTextArea;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.m.sub.ShortcutController;
import com.cm55.ve.m.sub.SubSlotNavigator;
import com.cm55.ve.m.sub.SubSlotRepository;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.settings.EditorSettingsManager;
import com.cm55.ve.slot.Slot;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.text.Font;

/**
 * テキストエディタ部分をラップする。
 */
public class SubEditPanel  implements FxNode {

  private Environment environment;

  private Pane pane;

  private FxTextArea textArea;

  /**
   * The slot being edited, or null when none is shown; onTextChanged uses it to choose between
   * updating a slot and adding one.
   */
  private Slot subSlot;

  private FxButton button;

  private ShortcutController keyHandler;

  @Inject
  private EditorSettingsManager config;
  @Inject
  private SettingsDialog.SettingsDialogFactory settingsDialogFactory;
  private SettingsDialog settingsDialog;
  @Inject
  private Messages messages;

  @Singleton
  public static class SubEditPanelFactory {
    @Inject
    private Provider<SubEditPanel> provider;
    
    /**
     * Injection fills the fields first; init then needs messages, config and the dialog factory,
     * so it can only run after provider.get().
     */
    public SubEditPanel create(Environment environ) {
      SubEditPanel area = provider.get();
      area.init(environ);
      return area;
    }
  }

  private void init(Environment environ) {
    this.environment = environ;
    // Every key pressed in the text area is forwarded to this handler.
    this.keyHandler = environ.get(ShortcutController.class);

    bindModel();
    createTextArea();

    button = new FxButton(messages.get(Messages.SETTINGS_BUTTON) , event -> {
      // The dialog is built on the first click and reused afterwards.
      if (settingsDialog == null) settingsDialog = settingsDialogFactory.create(environ);
      Boolean r = settingsDialog.showDialog(FxNode.wrap(pane),  null);
      // A null result skips the refresh; any non-null result, true or false, refreshes the
      // repository's time index.
      if (r != null) {
        environ.get(SubSlotRepository.class).getTimeIndex().refresh();
      }
    });

    // After Pane's own layout, the text area is stretched to fill the whole pane and the button is
    // placed 5 pixels in from the right and bottom edges.
    pane = new Pane() {
      @Override
      public void layoutChildren() {
        super.layoutChildren();
        double paneWidth = pane.getWidth();
        double paneHeight = pane.getHeight();
        textArea.node().resize(paneWidth, paneHeight);

        double buttonWidth = button.node().getWidth();
        double buttonHeight = button.node().getHeight();
        // Example: a 400 by 200 pane with an 80 by 30 button gives buttonX 400 - 80 - 5 = 315 and
        // buttonY 200 - 30 - 5 = 165.
        double buttonX = paneWidth - buttonWidth - 5;
        double buttonY = paneHeight - buttonHeight - 5;
        button.node().relocate(buttonX, buttonY);
      }
    };
    // The text area is added first, so the button is drawn over it.
    pane.getChildren().addAll(textArea.node(), button.node());
  }

  public SubEditPanel setPrefHeight(double height) {
    pane.setPrefHeight(height);
    return this;
  }

  public SubEditPanel setMinHeight(double height) {
    pane.setMinHeight(height);
    return this;
  }

  /** このオブザーバは、SubSlot編集時に有効となる。 */
  private void bindModel() {
    SubSlotNavigator model = environment.get(SubSlotNavigator.class);
    
    model.addSlotChangedListener((event) -> {
      Slot subSlot = event.slot;
        // An event raised while onTextChanged is writing to the model is skipped, so the text
        // being typed is not replaced.
        if (updating) return;
        this.subSlot = subSlot;
        // The text area's change callback also fires for these calls; updating keeps
        // onTextChanged from writing the shown text back into the slot.
        updating = true;
        try {
          // A null slot empties the text area; the finally block still resets updating.
          if (subSlot == null) {
            textArea.clear();
            return;
          }
          String s = subSlot.joinLinesTrimmed();
          textArea.setText(s);
          // The caret goes to the end of the shown text, ready for typing more.
          textArea.positionCaret(s.length());
        } finally {
          updating = false;
        }
    });
   
  }

  private void createTextArea() {
    // The edit font size is read from the settings once, when the text area is created.
    textArea = new FxTextArea()
        .setFont(Font.font(environment.getFontFamily(), config.getSettings().editFontSize))
        .setFocusable(true)
        .setTabTraverse(true)
        .setTextChangedCallback(this::onTextChanged)
        .setKeyPressedCallback((event) -> {
          KeyCode keyCode = event.getCode();
          // Ctrl+F opens the search dialog and Ctrl+S saves the file; other Ctrl combinations do
          // nothing here.
          if (event.isControlDown()) {
            SubEditListPane listPanel = environment.get(SubEditListPane.class);
            switch (keyCode) {
            case F:
              listPanel.openSearchDialog();
              break;
            case S:
              listPanel.saveSubFile();
              break;
            }
          }
          // Every key, including Ctrl+F and Ctrl+S, is also passed to the shortcut handler.
          keyHandler.executeKey(keyCode);
        });
  }

  /**
   * True while either listener is writing to the other side, for both bindModel's listener and
   * onTextChanged.
   */
  private boolean updating;

  /**
   * An empty text deletes the current slot and text with no slot creates one; updating stops the
   * model echo from resetting the text area, and the text shown for a slot from being applied back.
   */
  private void onTextChanged(String newText) {
    if (updating) return;
    SubSlotNavigator model = environment.get(SubSlotNavigator.class);
    updating = true;
    try {
      // Example: with no slot, typing "a" adds a slot holding "a" and keeps it as subSlot;
      // clearing all of a slot's text removes it and sets subSlot to null, so the next character
      // typed creates a new slot.
      if (subSlot != null) {
        if (newText.length() == 0) {
          model.removeCurrentSlot();
          subSlot = null;
        } else {
          model.updateSlotText(newText);
        }
      } else {
        subSlot = model.addSlot(newText);
      }
    } finally {
      updating = false;
    }
  }

  public Region getPane() {
    return pane;
  }

  public Region getContentPane() {
    return pane;
  }

  public Control getTextArea() {
    return textArea.node();
  }

  @Override
  public Node node() {
    return getContentPane();
  }
}
