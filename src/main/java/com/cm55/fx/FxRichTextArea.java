package com.cm55.fx;

import java.util.function.Consumer;

import org.fxmisc.flowless.VirtualizedScrollPane;
import org.fxmisc.richtext.StyleClassedTextArea;

import com.cm55.fx.editor.ElapsedTimer;
import com.cm55.fx.editor.LineRange;
import com.cm55.fx.editor.LineScroller;
import com.cm55.fx.editor.LineSource;
import com.cm55.fx.editor.TextPosition;

import javafx.scene.layout.Region;

/**
 * A RichTextFX text area in a scroll pane. Lines are the area's paragraphs.
 */
public class FxRichTextArea implements FxNode {

  private final StyleClassedTextArea textArea = new StyleClassedTextArea();
  
  /**
   * The scroll pane wraps the text area, and node() returns the scroll pane, not the area.
   */
  private final VirtualizedScrollPane<StyleClassedTextArea> scrollPane = new VirtualizedScrollPane<>(textArea);
  
  /**
   * Started at every scroll the program causes itself: a scroll within 50 ms of it is not taken as
   * a scroll by the user.
   */
  private final ElapsedTimer timer = new ElapsedTimer();
  
  /** The number of makeLineCentered scrolls still running; their steps are no user scrolls. */
  private int scrollers;
  
  /** The visible paragraphs; none while the area is not shown. */
  private final LineSource lineSource = () -> {
    // An empty range, with last below first, while no paragraph is visible.
    if (textArea.getVisibleParagraphs().isEmpty()) return new LineRange(0, -1);
    // Indices among the visible paragraphs are turned into indices among all paragraphs.
    return new LineRange(textArea.firstVisibleParToAllParIndex(), textArea.lastVisibleParToAllParIndex());
  };
  
  private Consumer<TextPosition> caretPositionCallback;
  private Consumer<String> textChangedCallback;
  private Consumer<Double> pureScrollCallback;
  
  public FxRichTextArea() {
    textArea.caretPositionProperty().addListener((o, oldValue, newValue) -> {
      // Moving the caret may scroll the area to show it.
      timer.start();
      // This fires for every caret move, including those that setCaretPosition makes.
      if (caretPositionCallback != null) caretPositionCallback.accept(
        new TextPosition(newValue, textArea.getCurrentParagraph(), textArea.getCaretColumn()));
    });
    textArea.textProperty().addListener((o, oldValue, newValue) -> {
      if (textChangedCallback != null) textChangedCallback.accept(newValue);
    });
    textArea.estimatedScrollYProperty().addListener((o, oldValue, newValue) -> {
      // A scroll counts as the user's only when no centring scroll is running and the timer has
      // run out since its last start, which happens at a caret move, at setText or at the end of a
      // centring scroll.
      if (pureScrollCallback != null && scrollers == 0 && timer.hasElapsed()) pureScrollCallback.accept(newValue);
    });
  }
  
  /** Called with the new caret position whenever the caret moves. */
  public FxRichTextArea setCaretPositionCallback(Consumer<TextPosition> callback) {
    caretPositionCallback = callback;
    return this;
  }
  
  /** Called with the whole text on every change, setText included. */
  public FxRichTextArea setTextChangedCallback(Consumer<String> callback) {
    textChangedCallback = callback;
    return this;
  }
  
  /**
   * Called with the scroll position when the user scrolls, not when the program scrolls or the
   * caret moves.
   */
  public FxRichTextArea setPureScrollCallback(Consumer<Double> callback) {
    pureScrollCallback = callback;
    return this;
  }
  
  public FxRichTextArea setFontSize(int size) {
    // This replaces any inline style the area had before.
    textArea.setStyle("-fx-font-size: " + size + "px;");
    return this;
  }
  
  public FxRichTextArea setEditable(boolean editable) {
    textArea.setEditable(editable);
    return this;
  }
  
  public StyleClassedTextArea getTextArea() {
    return textArea;
  }
  
  public Region getScrollPane() {
    return scrollPane;
  }
  
  public void setText(String text) {
    // The timer is started before the text is replaced, so the scroll that the new text causes is
    // not reported as the user's.
    timer.start();
    textArea.replaceText(text);
  }
  
  public String getText() {
    return textArea.getText();
  }
  
  public void setCaretPosition(int position) {
    textArea.moveTo(position);
  }
  
  public void setTextSelected(int from, int to) {
    textArea.selectRange(from, to);
  }
  
  /** The paragraph of the caret. */
  public int getCaretLine() {
    return textArea.getCurrentParagraph();
  }
  
  /** The paragraph in the middle of the visible ones, 0 when none is visible. */
  public int getVisibleCenter() {
    return lineSource.getRange().middleLine;
  }
  
  /** Scrolls step by step until the line is in the middle of the view. */
  public void makeLineCentered(int line) {
    // Counted up before the start and down when the scroll completes. While calls overlap, user
    // scrolls stay unreported until the last one ends, and restarting the timer then also hides
    // the steps that follow just after.
    scrollers++;
    new LineScroller(textArea, lineSource, line).start(() -> {
      scrollers--;
      timer.start();
    });
  }
  
  @Override
  public Region node() {
    return scrollPane;
  }
}
