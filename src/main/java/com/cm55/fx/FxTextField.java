package com.cm55.fx;

import java.util.function.Consumer;

import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;

/**
 * Wraps a TextField. Whether it may take the focus starts from {@link FocusControlPolicy}; the text
 * change callback also gets the changes made by {@link #setText(String)} and {@link #clear()}.
 */
public class FxTextField implements FxNode {

  private final TextField textField;
  /**
   * Read from the policy once per instance; only setFocusable changes it afterwards.
   */
  private boolean focusable = FocusControlPolicy.isDefaultFocusable();
  private Consumer<String> textChangedCallback;
  private Consumer<KeyEvent> keyPressedCallback;

  public FxTextField() {
    textField = new TextField() {
      @Override
      public void requestFocus() {
        // When not focusable, focus requests from code are dropped silently; a click still focuses.
        if (focusable || isPressed()) super.requestFocus();
      }
    };
    textField.textProperty().addListener((observable, oldValue, newValue) -> {
      // Looked up on each change, so a callback set later applies at once; while it is null,
      // changes are ignored.
      if (textChangedCallback != null) textChangedCallback.accept(newValue);
    });
    // A handler rather than setOnKeyPressed, so that callers may still set their own on the node.
    textField.addEventHandler(KeyEvent.KEY_PRESSED, e -> {
      if (keyPressedCallback != null) keyPressedCallback.accept(e);
    });
  }

  /**
   * Only later focus requests are affected; a field already holding the focus keeps it.
   */
  public FxTextField setFocusable(boolean value) {
    focusable = value;
    return this;
  }

  public FxTextField setTextChangedCallback(Consumer<String> callback) {
    textChangedCallback = callback;
    return this;
  }

  public FxTextField setKeyPressedCallback(Consumer<KeyEvent> callback) {
    keyPressedCallback = callback;
    return this;
  }

  public String getText() {
    return textField.getText();
  }

  public void setText(String text) {
    textField.setText(text);
  }

  public void clear() {
    textField.clear();
  }

  @Override
  public TextField node() {
    return textField;
  }
}
