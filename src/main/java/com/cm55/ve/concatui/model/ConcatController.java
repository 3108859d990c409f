/*
 * Tracks which subtitle slot lies under the playback time and writes text edits into it. init
 * subscribes to the media controller's time changes and builds a SlotFinder over the list model's
 * subfiles. Because of that, mediaControl and ConcatListModel must be in the Environment first.
 * Listeners get a SlotChangedEvent only when the found slot changes identity, including a change
 * to or from null.
 */
package com.cm55.ve.concatui.model;

import com.cm55.eventBus.EventBus;
import com.cm55.ve.media.MediaController;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.slot.SubFile;
import com.cm55.ve.slot.Slot;
import com.cm55.ve.slot.SlotFinder;

import java.util.function.Consumer;

public class ConcatController {

  /** 流し込みで実際に操作を行う対象 */
  private MediaController mediaControl;
  
  /** 字幕リストモデル */
  private ConcatListModel listModel;

  /**
   * 現在の字幕が変更された事を示すイベント。
   * 変更がない場合は出されない。
   */
  public static class SlotChangedEvent {
    /** 現在の字幕 */
    public final Slot slot;
    SlotChangedEvent(Slot subSlot) {
      this.slot = subSlot;
    }
  }
  
  /** リスナ・イベントバス */
  private EventBus listeners = new EventBus();
  
  public void init(Environment environment) {
    this.mediaControl = environment.mediaControl;
    this.listModel = environment.get(ConcatListModel.class);
    this.mediaControl.onTimeChanged(e -> updateCurrentSlot(e.time));
    this.timeIndex = new SlotFinder(listModel.getSubFiles());
  }
  
  /** リスナ登録 */
  public void addListener(Consumer<SlotChangedEvent> callback) {
    listeners.listen(SlotChangedEvent.class, callback);
  }

  /** 現在の時刻で現在の字幕を検索し直す */
  public void refreshCurrent() {
    updateCurrentSlot(mediaControl.getTime());
  }
  
  /** テキストをセット */
  public void updateText(String text) {
    if (currentSlot == null) return;
    // 既にモデルに存在するか
    SubFile subFile = currentSlot.getFile();
    // An edit is applied only while the slot's file is still in the list and the slot is still in
    // that file.
    int fileIndex = listModel.getSubFiles().indexOf(subFile);
    if (fileIndex < 0) return;
    int slotIndex = subFile.getSlots().indexOf(currentSlot);
    if (slotIndex < 0) return;
    currentSlot.setText(text);
    // shown marks the file as edited, which getModificationWarning counts; the model-wide modified
    // flag is raised too.
    subFile.shown.set(true);
    listModel.modifiedProperty().set(true);    
  }
  
  /** 時刻から字幕を検索する */
  private SlotFinder timeIndex;
  
  /** 現在の字幕 */
  private Slot currentSlot;

  private void updateCurrentSlot(long time) {
    Slot subSlot = this.timeIndex.findSlot(time);
    if (currentSlot != subSlot) {
      // currentSlot is assigned before dispatch, so a listener calling getCurrentSlot sees the new
      // slot.
      listeners.dispatchEvent(new SlotChangedEvent(
        this.currentSlot = subSlot
      ));
    }
  }

  /** 現在の字幕を得る */
  public Slot getCurrentSlot() {
    return currentSlot;    
  }

}
