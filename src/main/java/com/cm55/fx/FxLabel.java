/*
 * Wraps a centred Label with an optional tooltip. A single index given to setAlign picks both how
 * overflowing text is cut with an ellipsis and how multi-line text is aligned.
 */
package com.cm55.fx;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.Tooltip;
import javafx.scene.text.TextAlignment;

/**
 * JavaFXラベル。以下の機能を持つ。
 * <UL>
 * <LI>中央揃え
 * <LI>テキストが横幅に収まらない場合、中央あるいは左右の両端を優先的に...で省略する。
 * <LI>Tooltipによるテキスト全体表示
 * </UL>
 *
 */
public class FxLabel implements FxNode {

  public FxLabel(String text) {
    this();
    setText(text);
  }

  public FxLabel() {
    label = new Label();
    label.setAlignment(Pos.CENTER);
  }

  public FxLabel setText(String text) {
    label.setText(text);
    return this;
  }

  public String getText() {
    return label.getText();
  }

  public static final OverrunStyle[] overrunStyles = new OverrunStyle[] {
      OverrunStyle.WORD_ELLIPSIS, OverrunStyle.CENTER_ELLIPSIS, OverrunStyle.LEADING_ELLIPSIS };

  public static final TextAlignment[] alignments =
      new TextAlignment[] { TextAlignment.LEFT, TextAlignment.CENTER, TextAlignment.RIGHT };

  /**
   * align must be 0, 1 or 2: 0 gives word ellipsis with left alignment, 1 gives centre ellipsis
   * with centre alignment, and 2 gives leading ellipsis with right alignment; any other value
   * throws ArrayIndexOutOfBoundsException.
   */
  public FxLabel setAlign(int align) {
    label.setTextOverrun(overrunStyles[align]);
    label.setTextAlignment(alignments[align]);
    return this;
  }

  /** ラベル */
  private Label label;

  /**
   * Any earlier tooltip is removed first, so passing null simply clears it.
   */
  public FxLabel setTooltip(String tooltipText) {
    if (tooltip != null)
      Tooltip.uninstall(label, tooltip);
    if (tooltipText == null)
      return this;
    tooltip = new Tooltip(tooltipText);
    Tooltip.install(label, tooltip);
    return this;
  }

  /** ツールチップ */
  private Tooltip tooltip;

  @Override
  public Label node() {
    return label;
  }
}
