/*
 * Draws one subtitle slot on the timeline as an outlined box at the slot's start time, as wide as
 * its duration, holding the slot's text clipped inside a margin. The box sits at the track height,
 * below the file-name row, and its outline turns blue while the slot is the one ConcatController
 * reports as current. invalidate rebuilds the whole node from the slot, so a change to the slot's
 * text or range shows only after it.
 */
package com.cm55.ve.timeline;

import com.cm55.ve.concatui.model.ConcatController;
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

public class SubSlotNode extends Group implements Invalidatable {

  /**
   * Vertical offset of the text from the top of the box.
   */
  private static final int PADDING = 3;

  /**
   * Inset of the text and its clip from the box edges.
   */
  private static final int MARGIN = 3;

  private Environment environ;

  private Rectangle frame;

  private Text label;
  
  private Rectangle clipRect;
  
  @Singleton
  public static class SubSlotNodeFactory {
    @Inject
    private Provider<SubSlotNode> provider;
    public SubSlotNode create(Environment environ, Slot subSlot) {
      SubSlotNode impl = provider.get();
      impl.setup(environ, subSlot);
      return impl;
    }
  }
  
  /** この要素の元になっているSlot */
  private Slot subSlot;

  private void setup(Environment environ, Slot subSlot) {
    this.environ = environ;
    this.subSlot = subSlot;
    rebuild();   
  }
  
  @Override
  public void invalidate() {
    rebuild();
  }
  
  private void rebuild() {
    ObservableList<Node> groupChildren = getChildren();
    // Old children are dropped and new shapes created on each rebuild, so frame and label always
    // point at the ones shown.
    groupChildren.clear();
    
    // 長さ
    double width = subSlot.getRange().getDuration() * TimelineConstants.PIXELS_PER_MILLI;
    // The box height comes from the shared timeline metrics, so all slot boxes share one height.
    double height = environ.timelineMetrics.getLabelHeight();

    // 枠
    frame = new Rectangle(width, height, Color.TRANSPARENT);
    frame.setStroke(Colors.teal);

    // clipping 
    clipRect = new Rectangle(MARGIN, MARGIN, width - MARGIN*2, height - MARGIN*2);
  
    // ラベル
    label = new Text(subSlot.joinLines());
    label.setFill(Color.BLACK);
    label.setTextOrigin(VPos.TOP);
    label.setFont(Font.font(environ.getFontFamily(), 12));
    label.setFontSmoothingType(FontSmoothingType.LCD);
    label.setX(MARGIN);
    label.setY(PADDING);
    label.setLineSpacing(3);
    // Example at 20 ms per pixel: a 2000 ms slot is 100 pixels wide, so text wraps at 94 pixels
    // and the clip runs from x 3 to 97.
    label.setWrappingWidth(width-MARGIN*2);
    // Text lines past the clip, such as wrapped lines below the box, are not drawn.
    label.setClip(clipRect);
    
    groupChildren.addAll(frame, label);

    // Groupの配置
    setLayoutX(subSlot.getRange().getStart() * TimelineConstants.PIXELS_PER_MILLI);
    // Placed at the track height, the y that SlotDragHandler treats as the start of the slot row.
    setLayoutY(environ.timelineMetrics.getTrackHeight());

    updateSelection();
  }

  public Slot getSubSlot() { return subSlot; }
  
  public void updateSelection() {
    Slot currentEditing = environ.get(ConcatController.class).getCurrentSlot();
    // The slot is compared by identity with the controller's current slot.
    if (currentEditing == subSlot) {
      frame.setStroke(Colors.blue);
    } else {
      frame.setStroke(Colors.teal);
    }
  }
  
}
