/*
 * Wraps a JavaFX Button with chainable setters. The click handler calls whatever action is current
 * at that moment and passes it this wrapper, so the action can be swapped at any time.
 * requestFocus is ignored while focusAllowed is false. Its starting value is taken from
 * FocusControlPolicy when the wrapper is built. The background colour goes through StyleSetter,
 * which rewrites the button's whole inline style on each change.
 */
package com.cm55.fx;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.paint.Color;

public class FxButton implements FxNode {

  private Button button;

  private Consumer<FxButton> action;
  /**
   * Read once, when the wrapper is built, so a later policy change leaves this button as it is.
   */
  private boolean focusAllowed = FocusControlPolicy.isDefaultFocusable();

  public FxButton(String label) {
    button = new Button(label) {
      @Override
      public void requestFocus() {
        if (focusAllowed) {
          super.requestFocus();
        }
      }
    };
    button.setOnAction(event -> {
      // With no action set, a click does nothing.
      if (action != null) {
        action.accept(this);
      }
    });
  }

  public FxButton(String label, Consumer<FxButton> action) {
    this(label);
    setAction(action);
  }

  public FxButton setPrefWidth(double width) {
    button.setPrefWidth(width);
    return this;
  }

  public FxButton setFocusAllowed(boolean allowed) {
    focusAllowed = allowed;
    return this;
  }

  public FxButton setTextColor(Color color) {
    button.setTextFill(color);
    return this;
  }

  public FxButton setText(String text) {
    button.setText(text);
    return this;
  }

  public FxButton setAction(Consumer<FxButton> action) {
    this.action = action;
    return this;
  }

  public FxButton setEnabled(boolean enabled) {
    button.setDisable(!enabled);
    return this;
  }

  public FxButton setVisible(boolean visible) {
    button.setVisible(visible);
    return this;
  }

  public FxButton setMaxWidth(double w) {
    button.setMaxWidth(w);
    return this;
  }

  @Override
  public Button node() {
    return button;
  }

  public FxButton setBackgroundColor(Color color) {
    // Color.toString gives "0x" followed by eight hex digits for red, green, blue and alpha.
    // Cutting off "0x" turns 0xff0000ff into #ff0000ff.
    String s = color.toString();
    // -fx-base is the base colour that the default stylesheet derives the button's shades from.
    styler.set("-fx-base", "#"+s.substring(2));
    return this;
  }
  public FxButton removeBackgroundColor() {
    // Only this key is dropped; any other inline style entries stay.
    styler.remove("-fx-base");
    return this;
  }
  /**
   * Built before the constructor body runs, but apply only runs on later set or remove calls, when
   * button is already assigned.
   */
  private StyleSetter styler = new StyleSetter() {
    @Override
    protected void apply(String set) {
      button.setStyle(set);
    }
  };

  /**
   * Keeps the inline style as key/value pairs, so that one key can be set or removed without
   * touching the others; every change hands the whole style to apply.
   */
  private abstract static class StyleSetter {
    /**
     * Insertion order is kept, so the style string stays stable, and setting a key that is already
     * present keeps its place.
     */
    private final Map<String, String> styles = new LinkedHashMap<>();

    void set(String key, String value) {
      styles.put(key, value);
      applyAll();
    }

    void remove(String key) {
      styles.remove(key);
      applyAll();
    }

    private void applyAll() {
      // For example, {-fx-base=#ff0000ff} becomes "-fx-base:#ff0000ff;". An empty map gives "",
      // which clears the inline style.
      apply(styles.entrySet().stream()
        .map(e -> e.getKey() + ":" + e.getValue() + ";")
        .collect(Collectors.joining()));
    }

    protected abstract void apply(String style);
  }
}
