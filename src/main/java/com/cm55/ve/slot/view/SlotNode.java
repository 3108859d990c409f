/*
 * Draws one slot as a JavaFX group: a framed rectangle with grab handles at both ends and clipped,
 * wrapped text, placed on the timeline by the slot's start and duration. The factory sets the
 * environment and slot and builds the children. Each invalidate discards and rebuilds them. The
 * fill comes from CharRateColorizer using the character count and duration cached during the
 * rebuild, and the stroke shows selection.
 */
package com.cm55.ve.slot.view;

import com.cm55.ve.playback.Colors;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.slot.Invalidatable;
import com.cm55.ve.slot.Slot;
import com.cm55.ve.timeline2.TimelineConstants;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.collections.ObservableList;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontSmoothingType;
import javafx.scene.text.Text;

/**
 * Slot表現。
 *
 */
public class SlotNode extends Group implements Invalidatable {

  private static final int PADDING = 3; // 枠の内側の余白
  private static final int TEXT_PADDING = 3; // 文字列と四角との間
  
  private Environment environ;
  /** 画面の枠要素 */
  private Rectangle frame;

  /** Left grab handle */
  private Rectangle leftHandle;
  /** Right grab handle */
  private Rectangle rightHandle;

  /** 画面のテキスト */
  private Text label;

  private Rectangle clip;

  private Slot slot;

  private boolean selected;

  /**
   * Cached by rebuild so updateFill can recolour without re-reading the slot.
   */
  private int charCount;

  private long duration;

  @Inject private CharRateColorizer colorizer;

  /**
   * SlotNodeのファクトリ
   *
   */
  @Singleton
  public static class SlotNodeFactory {
    @Inject
    private Provider<SlotNode> provider;
    
    /**
     * The provider supplies an injected node, so colorizer is set before init runs rebuild, which
     * needs both environ and slot.
     */
    public SlotNode create(Environment environ, Slot subSlot) {
      SlotNode impl = provider.get();
      impl.init(environ, subSlot);
      return impl;
    }
  }
  
  private void init(Environment environ, Slot subSlot) {
    this.environ = environ;
    this.slot = subSlot;
    rebuild();
  }
  
  @Override
  public void invalidate() {
    rebuild();
  }
  
  private void rebuild() {
    final ObservableList<Node> children = getChildren();
    // Clearing first keeps repeated invalidations from stacking old shapes.
    children.clear();
    
    duration = slot.getRange().getDuration();
    
    // The scale is 0.05 px per ms, so a 2000 ms slot is 100 px wide. The same factor places the
    // slot on the time axis.
    final double width = duration * TimelineConstants.PIXELS_PER_MILLI;
    final double height = environ.timelineMetrics.getLabelHeight();

    final double handleWidth = 15d;
    leftHandle = new Rectangle(0, 0, handleWidth, height);
    leftHandle.setFill(Color.LIGHTCYAN);
    // Placed 15 px in from the right edge; slots narrower than 30 px get overlapping handles.
    rightHandle = new Rectangle(width - handleWidth, 0, handleWidth, height);
    rightHandle.setFill(Color.LIGHTCYAN);

    // 周囲の矩形を設定
    frame = new Rectangle(width, height, Color.TRANSPARENT);
    frame.setStroke(Colors.teal);

    // 内側の文字列表示部のクリップを設定
    clip = new Rectangle(PADDING, PADDING, width - PADDING * 2, height - PADDING * 2);

    // 文字列表示部を作成
    String textStr = slot.joinLines();
    charCount = textStr.length();
    label = new Text(textStr);
    label.setFill(Color.BLACK);
    label.setTextOrigin(VPos.TOP);
    label.setFont(Font.font(environ.getFontFamily(), 12));
    label.setFontSmoothingType(FontSmoothingType.LCD);
    label.setX(TEXT_PADDING);
    label.setY(TEXT_PADDING);
    label.setLineSpacing(3);
    // Wraps 6 px short of the width, the text inset counted on both sides.
    label.setWrappingWidth(width - 6);
    label.setClip(clip);

    // Later children draw over earlier ones, so the frame's fill and the text sit on top of the
    // handles.
    children.addAll(leftHandle, rightHandle, frame, label);
    setLayoutX(slot.getRange().getStart() * TimelineConstants.PIXELS_PER_MILLI);
    // Slots sit below the track, the region SlotDragHandler checks when a press begins.
    setLayoutY(environ.timelineMetrics.getTrackHeight());
    
    updateFill();
    // Reapplies the selection colour, because the frame was just replaced by a new rectangle.
    updateStroke();
  }

  public Slot getSlot() {
    return slot;
  }

  public void setSelected(boolean value) {
    selected = value;
    updateStroke();
  }

  private void updateStroke() {
    if (selected) frame.setStroke(Colors.blue);
    else frame.setStroke(Colors.teal);    
  }
  
  void updateFill() {    
    frame.setFill(colorizer.colorFor(charCount, duration));      
  }

}
