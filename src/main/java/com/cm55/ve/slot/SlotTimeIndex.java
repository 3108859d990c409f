/*
 * Finds the slot covering a time by binary search over a list sorted by time and assumed not to
 * overlap. Ranges are compared so that any overlap counts as equal, and the search returns either
 * the matching index or the index where that time would be inserted.
 */
package com.cm55.ve.slot;

import com.cm55.ve.timeline3.HasRange;
import com.cm55.ve.timeline3.TimeRange;
import com.cm55.ve.timeline3.TimeRangeImpl;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * スロットリストに対する、時刻に基づきスロットを検索するインデックス
 *
 */
public class SlotTimeIndex {

  /** 時刻に基づく検索結果を示す。ネストクラス */
  public static class IndexResult {
    
    /** 見つかったか。見つかった場合はtrue */
    public final boolean found;
    
    /**
     * 見つかった場合。foundがtrueの場合、当該時刻スロットのリストの
     * 添え字。
     * 見つからなかった場合。foundがfalseの場合、当該時刻を越えない直近のリストの添え字の一つ次。
     */
    public final int index;
    
    public IndexResult(boolean found, int index) {
      this.index = index;
      this.found = found;
    }    
    public IndexResult(IndexResult that) {
      this(that.found, that.index);
    }
    
    @Override
    public String toString() {
      return found + "," + index;
    }
  }


  /**
   * 当該時刻のスロットを検索する
   */
  protected <T extends HasRange> T findSlot(List<T> list, long time) {
    IndexResult found = search(list, time);
    if (!found.found) return null;
    return list.get(found.index);
  }
  
  /**
   * 時刻をもとに、スロット区間のリストに対して、当該時刻に一致するスロットを検索する。
   */
  protected <T extends HasRange> IndexResult search(List<T> list, long time) {
    // The probe covers [time, time + 1), so it overlaps exactly the slot whose half-open range
    // contains that time.
    TimeRange timeSpan = TimeRangeImpl.of(time, 1);
    HasRange probe = new HasRange() {
      @Override
      public TimeRange getRange() { return timeSpan; }
    };
    int index = Collections.binarySearch(list, probe, new Comparator() {
      
      /** 二つの区間が重なる場合は0、o1がo2より前なら-1、後なら1 */
      public int compareSpans(HasRange o1, HasRange o2) {
        // Ranges that touch do not overlap: [0, 1000) sorts before [1000, 2000) because 1000 <=
        // 1000.
        if (o1.getRange().getEnd() <= o2.getRange().getStart()) return -1;
        if (o2.getRange().getEnd() <= o1.getRange().getStart()) return 1;
        return 0;        
      }

      @Override
      public int compare(Object o1, Object o2) { return compareSpans((HasRange)o1,(HasRange)o2); }
    });
    // 見つかった場合は、その添え字を返す。
    if (0 <= index) return new IndexResult(true, index);
    /*
     * 見つからない場合は負の値が返り、-index-1が挿入位置となる。
     */
    return new IndexResult(false, -index-1);
  }  
}
