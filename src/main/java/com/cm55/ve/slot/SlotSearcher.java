/*
 * Searches subtitle slots without regard to case. A search runs one SlotGroupSearcher per slot
 * list (a single one for ofSlots, one per SubFile for ofFiles) and joins their hits in list order.
 * A slot matches when its joined text contains every word as a substring. Hits are
 * SlotSearchResult objects whose displayed time, in file mode, is shifted by the start time of the
 * slot's file; select passes the slot of the chosen hit to the callback.
 */
package com.cm55.ve.slot;

import com.cm55.ve.timeline3.TimeFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * 字幕スロットの検索クラス。
 *
 */
public class SlotSearcher implements Searcher {

  
  /** 
   * 単一ファイルに含まれるスロットから検索する。
   * @param selectedCallback 検索結果から選択されたものを通知する。
   */
  public static SlotSearcher ofSlots(List<Slot> subSlots, Consumer<Slot> selectedCallback) {
    return new SlotSearcher().initSlots(subSlots, selectedCallback);
  }
  
  /** 
   * 複数ファイルに含まれるスロットから検索する。
   * @param selectedCallback 検索結果から選択されたものを通知する。
   */
  public static SlotSearcher ofFiles(List<SubFile> subFiles, Consumer<Slot> selectedCallback) {
    return new SlotSearcher().initFiles(subFiles, selectedCallback);
  }
  
  /////////////////////////////////////////////////////////////////////////
  
  /** スロット群の検索。 */
  private class SlotGroupSearcher {

    /** 対象となるスロット */
    private List<Slot> slots;
    
    public SlotGroupSearcher(List<Slot> subSlots) {
      this.slots = subSlots;
    }
    
    public List<SearchHit> search(String[] words) {
      // wordsを全て小文字にする
      String[] lowerCases = Arrays.stream(words).map(s->s.toLowerCase()).collect(Collectors.toList()).toArray(new String[0]);
      
      List<SearchHit> foundList = new ArrayList<>();
      
      // i番目のスロットを取得し
      for (int i = 0; i<slots.size(); i++) {
        Slot subSlot = slots.get(i);
        
        // 行を結合したテキストに変換
        String subSlotLine = subSlot.joinLinesTrimmed();
        // 大文字小文字を区別しない、全てのwordを含む
        if (containsAll(subSlotLine.toLowerCase(), lowerCases)) {
          foundList.add(new SlotSearchResult(fileMode, subSlot));
        }
      }
      // 一致したスロットのリスト
      return foundList;
    }

    /**
     * lowerCaseに、lowerCaseWordのすべてが含まれるか。
     */
    private boolean containsAll(String lowerCaseLines, String[] lowerCaseWords) {
      // The words {"cat", "dog"} match "Dog and cat"; an empty word array matches every slot.
      for (String word: lowerCaseWords) if (lowerCaseLines.indexOf(word) < 0) return false;
      return true;
    }        
  }

  /////////////////////////////////////////////////////////////////////////
  
  /** スロット群検索のリスト */
  private List<SlotGroupSearcher> searchers;
  
  /** 検索結果を選択し、UIへ反映するためのコールバック */
  private Consumer<Slot> callback;
    
  /** 
   * 複数ファイル対応ならtrue。単一ファイル対応ならばfalse。
   * 複数ファイル対応のみ、検索結果にファイルの時刻を加えて、
   * 実際の動画上での時刻となる。
   */
  private boolean fileMode;
  
  ///// コンストーラ //////////////////////////////////////////////////////

  private SlotSearcher() {
    
  }
  
  /** スロット群に対応する検索を設定 */
  public SlotSearcher initSlots(List<Slot> subSlots, Consumer<Slot> selectedCallback) {
    this.fileMode = false;
    searchers = new ArrayList<>();
    searchers.add(new SlotGroupSearcher(subSlots));
    setCallback(selectedCallback);
    return this;
  }

  /** 複数ファイルに対応する検索を設定 */
  public SlotSearcher initFiles(List<SubFile> subFiles, Consumer<Slot> selectedCallback) {
    this.fileMode = true;
    // One group per file, in the list's order, so hits come out grouped by file and in slot order
    // within each file.
    searchers = subFiles.stream().map(subFile -> new SlotGroupSearcher(subFile.slots)).collect(Collectors.toList());
    this.callback = selectedCallback;
    return this;
  }

  public SlotSearcher setCallback(Consumer<Slot> callback) {
    this.callback = callback;
    return this;
  }
  
  /////////////////////////////////////////////////////////////////////////

  /** 検索を実行する */
  @Override
  public List<SearchHit> search(String[] words) {
    return searchers.stream().flatMap(subSearcher -> subSearcher.search(words).stream()).collect(Collectors.toList());
  }
    
  public static class SlotSearchResult implements SearchHit {
    
    /** 複数ファイル対応の場合はtrue. */
    private boolean fileMode;
    public final Slot slot;
    
    public SlotSearchResult(boolean fileMode, Slot slot) {
      this.fileMode = fileMode;
      this.slot = slot;
    }
    
    /**
     * テーブル表示用の時刻を返す。
     */
    @Override
    public String getTime() {
      long offset = 0;
      // 複数ファイルの場合は、スロットの時刻にファイルの開始時刻を加える。
      if (fileMode) offset = slot.getFile().getTime();
      return TimeFormat.formatMillis(offset + slot.getRange().getStart());
    }
    
    /**
     * テーブル表示用の字幕テキストを返す。
     */
    @Override
    public String getText() {
      return slot.joinLinesTrimmed();
    }
  }

  /**
   * The hit is cast to SlotSearchResult, so only hits produced by this searcher may be passed
   * here; with no callback set, selecting does nothing.
   */
  @Override
  public void select(SearchHit found) {
    // コールバックに通知
    if (callback != null) callback.accept(((SlotSearchResult)found).slot);
  }
}
