package com.cm55.ve.m.sub;

import com.cm55.ve.slot.Invalidatable;

import java.util.Collection;

/**
 * 字幕スロットに対する、時間インデックス
 */
public interface SlotTimeIndex {

  /**
   * 範囲を追加する
   */
  void addRange(Invalidatable range);

  /** 範囲群を追加する */
  void addRanges(Collection<Invalidatable> ranges);

  /**
   * 範囲を削除する
   */
  void removeRange(Invalidatable range);

  /** 表示を更新する */
  void refresh();

}
