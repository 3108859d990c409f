package com.cm55.fx;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import javafx.geometry.Insets;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * A row or a column of radio buttons, one per caption, of which one is selected. The callback gets
 * the index of a button the user selects; {@link #select(int)} does not reach it.
 */
public class FxRadioButtons implements FxNode {

  /** A row of radio buttons with the given captions. */
  public static class Hor extends FxRadioButtons {
    public Hor(String... captions) {
      super(true);
      setCaptions(captions);
    }
  }

  /**
   * Read once when the instance is made. While it is false, every button drops its focus requests.
   */
  private final boolean focusAllowed = FocusControlPolicy.isDefaultFocusable();
  private final Pane pane;
  private final List<RadioButton> buttons = new ArrayList<>();
  private ToggleGroup group;
  private IntConsumer callback;

  /** horizontal: true for a row of buttons, false for a column. */
  public FxRadioButtons(boolean horizontal) {
    pane = horizontal ? new HBox(5) : new VBox(5);
  }

  /** Makes the buttons anew; none is selected afterwards. */
  public FxRadioButtons setCaptions(String[] captions) {
    // The old buttons are dropped together with their group, so the previous selection is lost.
    buttons.clear();
    group = new ToggleGroup();
    for (int i = 0; i < captions.length; i++) {
      // A copy of i for the lambda, so that each button reports its own index.
      int index = i;
      RadioButton button = new RadioButton(captions[i]) {
        @Override
        public void requestFocus() {
          if (focusAllowed) super.requestFocus();
        }
      };
      button.setToggleGroup(group);
      // onAction comes from the user only, not from setSelected.
      button.setOnAction(e -> {
        if (callback != null) callback.accept(index);
      });
      buttons.add(button);
    }
    // setAll replaces the buttons of any earlier setCaptions call.
    pane.getChildren().setAll(buttons);
    return this;
  }

  public FxRadioButtons setCallback(IntConsumer callback) {
    this.callback = callback;
    return this;
  }

  public FxRadioButtons setPadding(Insets insets) {
    pane.setPadding(insets);
    return this;
  }

  /** An index out of range clears the selection. */
  public void select(int index) {
    // The buttons share one group, so selecting one deselects the others.
    if (0 <= index && index < buttons.size()) buttons.get(index).setSelected(true);
    else group.selectToggle(null);
  }

  /** Negative when none is selected. */
  public int getSelectionIndex() {
    // indexOf gives -1 when no toggle is selected.
    return buttons.indexOf(group.getSelectedToggle());
  }

  /**
   * Throws for an index out of range, whereas select clears the selection for one.
   */
  public String getCaption(int index) {
    return buttons.get(index).getText();
  }

  @Override
  public Region node() {
    return pane;
  }
}
