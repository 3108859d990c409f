/*
 * Turns a press and drag on the subtitle timeline into either a slot edit or a playback seek.
 * onDragStart picks the mode from where the press landed and stores a listener, and onDragMove
 * hands each movement to it. A slot drag locks the slot in the SubSlotNavigator and freezes the
 * view span until the scrub ends.
 */
package com.cm55.ve.slot.view;

import com.cm55.ve.m.sub.SubSlotNavigator;
import com.cm55.ve.m.sub.TimingConstants;
import com.cm55.ve.slot.Slot;
import com.cm55.ve.timeline2.DragHandler;
import com.cm55.ve.timeline2.TimelineConstants;
import com.cm55.ve.timeline3.TimeRange;

/**
 * Handles pointer dragging in timewave view.
 * 1点を押し続けたままスライドさせて、スロットの時間を連続的に変更する
 */
public class SlotDragHandler extends DragHandler<SubtitleView> {

  @Override
  protected void onDragStart(double pressedX, double pressedY) {
    // Presses at or below the track height fall in the row where SlotNode places its slots; a
    // press there that hits no slot falls through to seeking.
    if (view.getMetrics().getTrackHeight() <= pressedY) {
      // within the slot area, look for a slot at the pressed time
      Slot subSlot = 
        view.getSubtitlesModel().findSlot(seekTime);
      if (subSlot != null) {
        listener = new DragSession(
          environment.get(SubSlotNavigator.class), seekTime, subSlot);
        return;
      }
    }
    // Any press that does not start a slot drag clears the current slot before seeking.
    environment.get(SubSlotNavigator.class).setCurrentSlot(null);
    listener = new DragHandler.PlaybackSeeker(startTime);
  }

  @Override
  protected void onDragMove(double moveX, double moveY) {
    if (listener == null) return;
    listener.onScrub(moveX, moveY);
  }

  /**
   * Drags the slot found at the pressed time.
   */
  private class DragSession implements ScrubListener {
    private SubSlotNavigator editingSlotModel;
    private long buttonPressedLineTime;
    private Slot subSlot;
    private TimeRange range;
    private int zone; // 0は開始端付近、1は中央、2は終了端付近

    DragSession(SubSlotNavigator editingSlotModel, long buttonPressedLineTime, Slot subSlot) {
      this.editingSlotModel = editingSlotModel;
      editingSlotModel.lockSlot(subSlot);
      this.buttonPressedLineTime = buttonPressedLineTime;
      this.subSlot = subSlot;
      this.range = subSlot.getRange();
      view.getViewSpan().setLocked(true);
      // The slot's edges are classified by their distance from the pressed time. If the slot is no
      // wider than twice SHORT_MARGIN_MS, the middle zone cannot be reached, and a press past the
      // start margin resizes the end.
      if (buttonPressedLineTime < range.getStart() + TimingConstants.SHORT_MARGIN_MS) {
        zone = 0;
      } else if (buttonPressedLineTime < range.getEnd() - TimingConstants.SHORT_MARGIN_MS) {
        zone = 1;
      } else {
        zone = 2;
      }
    }

    @Override public void onScrub(double updatedX, double updatedY) {
      SubSlotNavigator model = SlotDragHandler.this.environment.get(SubSlotNavigator.class);
      // The range captured at press time is the base, so updatedX works as an offset from the
      // press. Each move then sets an absolute value instead of adding to the previous one.
      long moveTime = (long)(updatedX * TimelineConstants.MILLIS_PER_PIXEL);
      switch(zone) {
      case 0:model.setStartTime(range.getStart() + moveTime);break;
      case 1:model.moveSlot(range.getStart() + moveTime);break;
      case 2:model.setEndTime(range.getEnd() + moveTime);break;
      }
    }

    @Override public void onScrubEnd(double pressedUpdatedX, double pressedUpdatedY) {
      editingSlotModel.unlockSlot();
      view.getViewSpan().setLocked(false);
    }
  }

}
