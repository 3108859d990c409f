/*
 * Finds the slot active at an absolute time across a list of subtitle files. It caches the last
 * file and slot, so repeated lookups inside the same slot skip both searches. Any change to the
 * file list clears the cache.
 */
package com.cm55.ve.slot;

import com.cm55.fx.FxObservableList;

/**
 * 一連のslotsを検索するのに使用されるクラス。
 * 
 */
public class SlotFinder {

  private FxObservableList<SubFile> fileList;
  private SubFile currentFile;
  private Slot currentSlot;

  public SlotFinder(FxObservableList<SubFile> fileList) {
    if (fileList == null) throw new NullPointerException();
    this.fileList = fileList;
    fileList.listenListChanged(change -> {
      currentFile = null;
      currentSlot = null;
    });
  }

  private SlotTimeIndex timeLocator = new SlotTimeIndex();

  /** 指定した時刻のSlotを返す。 */
  public Slot findSlot(long time) {

    // 変更無しなら、そのまま現在のslotを返す
    Slot result = cachedSlotAt(time);
    if (result != null) return result;

    // 現在のファイルを検索し、見つからなければnull
    currentFile = timeLocator.findSlot(fileList, time);
    if (currentFile == null) return null;

    // 現在のファイル内でslotを検索
    time -= currentFile.getTime();
    return currentSlot = timeLocator.findSlot(currentFile.getSlots(), time);

  }

  /**
   * A hit means the time lies within the cached slot shifted by its file's time, with the end
   * excluded; a miss clears the cache, so the next call searches again.
   */
  private Slot cachedSlotAt(long time) {
    if (currentFile == null || currentSlot == null) return null;

    if (currentFile.getTime() + currentSlot.getRange().getStart() <= time
        && time < currentFile.getTime() + currentSlot.getRange().getEnd())
      return currentSlot;
    currentFile = null;
    currentSlot = null;
    return null;
  }

}
