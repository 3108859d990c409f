/*
 * Looks up slots by time in an observable list kept in time order. It remembers the last slot
 * found, so repeated queries inside that slot's range skip the binary search in SlotTimeIndex. Any
 * change to the list clears that remembered slot.
 */
package com.cm55.ve.slot;

import com.cm55.fx.FxObservableList;

/**
 * ある程度大量のソート済みSlotのリストを、
 * 時刻に基づき検索できるようにする。
 */
public class SlotList {

  public static class FoundSlot extends SlotTimeIndex.IndexResult {

    public FoundSlot(SlotTimeIndex.IndexResult that) {
      super(that);
    }
  }

  /** スロットリスト */
  private final FxObservableList<Slot> slots;
  
  /** 
   * 当該時刻スロットキャッシュ。
   * 
   * 初期においてはnull、あるいは何かのスロットを持つ。
   * 
   * リストが変更された場合は無効。
   */
  private Slot cachedSlot;
  
  /** タイムインデックス */
  private SlotTimeIndex index;
  
  public SlotList(FxObservableList<Slot> subSlots) {
    this.slots = subSlots;
    // Any list change clears the cached slot, because it may no longer be in the list or at the
    // same position.
    subSlots.listenListChanged(e -> cachedSlot = null);
    // Removals, setAll and clear included, drop it too, even while the list's events are off.
    subSlots.listenAboutToRemove(e -> cachedSlot = null);
    this.index=new SlotTimeIndex();
  }
        
  /**
   * 当該時刻のスロットを検索する。
   * 
   * キャッシュしたスロットの時刻範囲外の時刻が指定された場合は
   * キャッシュが無効となり、改めて検索する。
   */
  public Slot findSlot(long time) {
    // キャッシュにあればそれを返す。
    Slot result = cachedAt(time);
    // The binary search runs only on a cache miss, and its result, including a null miss, replaces
    // the cache.
    if (result != null) return result;
    
    // 当該時刻のスロットを検索し、キャッシュに入れて返す
    return cachedSlot = index.findSlot(slots, time);
  }
        
  /**
   * Unlike findSlot, this always searches, ignores the cache and never updates it.
   */
  public FoundSlot findFound(long time) {
    return new FoundSlot(index.search(slots, time));
  }
  
  /** 当該時刻にキャッシュがあれば、それを返す。ない場合はnull */
  private Slot cachedAt(long time) {
    if (cachedSlot == null) return null;
    // 時刻範囲内にある場合は、そのキャッシュしたスロットを返す
    if (cachedSlot.getRange().getStart()<=time && time<cachedSlot.getRange().getEnd()) {
      return cachedSlot;
    }
    // キャッシュの時刻が当該時刻でない場合は無効
    cachedSlot = null;
    return null;
  }  
}
