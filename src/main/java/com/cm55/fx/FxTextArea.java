package com.cm55.fx;

import java.util.function.Consumer;

import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Font;

/**
 * Wraps a TextArea. Whether it may take the focus starts from {@link FocusControlPolicy}; the text
 * change callback also gets the changes made by {@link #setText(String)} and {@link #clear()}.
 */
public class FxTextArea implements FxNode {

  private final TextArea textArea;
  /**
   * Read from the policy once per instance; later changes of the policy do not reach an existing
   * area, only setFocusable does.
   */
  private boolean focusable = FocusControlPolicy.isDefaultFocusable();
  private boolean tabTraverse;
  private Consumer<String> textChangedCallback;
  private Consumer<KeyEvent> keyPressedCallback;
  private Consumer<MouseEvent> mouseReleasedCallback;

  public FxTextArea() {
    textArea = new TextArea() {
      @Override
      public void requestFocus() {
        // When not focusable, focus requests from code are dropped silently; a click still focuses.
        if (focusable || isPressed()) super.requestFocus();
      }
    };
    // The callback is looked up on each change, so one set later applies at once; while it is
    // null, changes are ignored.
    textArea.textProperty().addListener((observable, oldValue, newValue) -> {
      if (textChangedCallback != null) textChangedCallback.accept(newValue);
    });
    textArea.addEventFilter(KeyEvent.KEY_PRESSED, e -> {
      // The text area moves the focus on Ctrl+Tab, so a plain Tab is passed on as that.
      if (!tabTraverse || e.getCode() != KeyCode.TAB || e.isControlDown()) return;
      // Consumed so the plain Tab inserts nothing; the copy has control down, so this filter lets
      // it pass instead of firing it again.
      e.consume();
      ((Node)e.getTarget()).fireEvent(new KeyEvent(e.getSource(), e.getTarget(), e.getEventType(),
        e.getCharacter(), e.getText(), e.getCode(), e.isShiftDown(), true, e.isAltDown(),
        e.isMetaDown()));
    });
    // A handler, so it does not see a plain Tab that the filter above consumed.
    textArea.addEventHandler(KeyEvent.KEY_PRESSED, e -> {
      if (keyPressedCallback != null) keyPressedCallback.accept(e);
    });
    // A filter, since the skin consumes the release on the text inside before it would reach a handler.
    textArea.addEventFilter(MouseEvent.MOUSE_RELEASED, e -> {
      // Runs before the area's own handling of the release, even when that handling later consumes
      // it.
      if (mouseReleasedCallback != null) mouseReleasedCallback.accept(e);
    });
  }

  public FxTextArea setFocusable(boolean value) {
    focusable = value;
    return this;
  }

  public FxTextArea setWrapText(boolean value) {
    textArea.setWrapText(value);
    return this;
  }

  public FxTextArea setEditable(boolean value) {
    textArea.setEditable(value);
    return this;
  }

  public FxTextArea setFont(Font font) {
    textArea.setFont(font);
    return this;
  }

  /** When true, Tab moves the focus instead of inserting a tab. */
  public FxTextArea setTabTraverse(boolean value) {
    tabTraverse = value;
    return this;
  }

  public FxTextArea setTextChangedCallback(Consumer<String> callback) {
    textChangedCallback = callback;
    return this;
  }

  public FxTextArea setKeyPressedCallback(Consumer<KeyEvent> callback) {
    keyPressedCallback = callback;
    return this;
  }

  public FxTextArea setMouseReleasedCallback(Consumer<MouseEvent> callback) {
    mouseReleasedCallback = callback;
    return this;
  }

  public FxTextArea setPrefHeight(double height) {
    textArea.setPrefHeight(height);
    return this;
  }

  public void setText(String text) {
    textArea.setText(text);
  }

  public String getText() {
    return textArea.getText();
  }

  public void clear() {
    textArea.clear();
  }

  public void positionCaret(int position) {
    textArea.positionCaret(position);
  }

  public String getSelectedText() {
    return textArea.getSelectedText();
  }

  public int getCaretPosition() {
    return textArea.getCaretPosition();
  }

  @Override
  public TextArea node() {
    return textArea;
  }
}
