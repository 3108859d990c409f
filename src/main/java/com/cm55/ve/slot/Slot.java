/*
 * Represents one subtitle entry: a time range, its text lines, and table-facing properties for
 * start time, duration and text, which refreshProperties recomputes after each change to the lines
 * or the range. Slots are created through SlotFactory, then SlotBuilder, then build, which takes
 * an instance from the injected provider and runs the private init. The display node is created
 * lazily by the NodeCreator and is only invalidated, not recreated, when the lines or range
 * change. The owning SubFile is kept in a package-private field so that code in the same package
 * can set it.
 */
package com.cm55.ve.slot;

import com.cm55.ve.playback.Environment;
import com.cm55.ve.timeline3.HasRange;
import com.cm55.ve.timeline3.TimeProperty;
import com.cm55.ve.timeline3.TimeRange;
import com.cm55.ve.timeline3.TimeRangeImpl;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;

/**
 * ひとつの字幕スロットを表す。
 */
public class Slot implements HasRange {

  public static class SlotBuilder {

    private TimeRangeImpl timeSpan;
    
    private List<String> lines = new ArrayList<>();
    
    @Inject private Provider<Slot> slotProvider;
    
    private NodeCreator nodeCreator;
    
    private Environment environment;
    
    /**
     * Reached only through SlotFactory, which pulls the builder from the provider and then calls
     * this method.
     */
    private void init(TimeRangeImpl timeSpan, NodeCreator nodeCreator, Environment environment) {
      this.timeSpan = timeSpan;
      this.nodeCreator = nodeCreator;
      this.environment = environment;
    }
    
    public void addLine(String line) {
      lines.add(line);
    }
    
    public void addLines(List<String> lineList) {
      lines.addAll(lineList);
    }
    
    public Slot build() {
      int size = lines.size();
      // 最後が空文字列の場合は削除
      if (0<size && lines.get(size-1).equals("")) lines.remove(size-1);
      
      Slot subSlot = slotProvider.get();
      // The builder's own list is handed to the slot without copying, so the builder should not be
      // used after build.
      subSlot.init(timeSpan, lines, nodeCreator, environment);
      return subSlot;
    }
  }

  /**
   * 字幕スロットのビルダを生成するファクトリ。
   * シングルトンである。
   *
   */
  @Singleton
  public static class SlotFactory {
    
    @Inject private Provider<SlotBuilder> builderProvider;
    
    public SlotBuilder newBuilder(TimeRangeImpl timeSpan) {
      // Slots built through this method get no NodeCreator and no Environment.
      return newBuilderWith(timeSpan, null, null);
    }
    
    public SlotBuilder newBuilderWith(TimeRangeImpl timeSpan, NodeCreator nodeCreator, Environment environment) {
      SlotBuilder builder = builderProvider.get();
      builder.init(timeSpan, nodeCreator, environment);
      return builder;
    }
  }
  
  /////////////////////////////////////////////////////////////////////////////

  @Inject private Provider<Slot> subSlotProvider;
  
  ///// インスタンス・フィールド /////////////////////////////////////////////

  /** 時区間 */
  private TimeRangeImpl timeSpan;
  
  /** 行リスト */
  private List<String> lines;
  
  /**
   * Null until getNode is first called; after that it is invalidated whenever the lines or the
   * time span change.
   */
  private Invalidatable nodeCache;
  
  /** ファイル */
  SubFile file;
  
  /** ノード生成者 */
  private NodeCreator nodeCreator;
  
  private Environment environment;
  
  private TimeProperty.TimeAccessor timeAccessor;
  
  //// コンストラクタ、初期化 //////////////////////////////////////////////////////////////
  
  private void init(TimeRangeImpl timeSpan, List<String> lines, NodeCreator nodeCreator, Environment environment) {
    this.environment = environment;
    this.timeSpan = timeSpan;
    this.lines = lines;
    this.nodeCreator = nodeCreator;
    
    // Fills the start, duration and text properties, so timeSpan and lines must already be set at
    // this point.
    refreshProperties();
  }

  /** プロパティを更新する */
  private void refreshProperties() {    
    startAccessor.set(timeSpan.getStart());
    // The second table property takes the duration, not the end time.
    durationAccessor.set(timeSpan.getDuration());
    textProperty.set(joinLines());
  }
  
  //// プロパティ /////////////////////////////////////////////////////////////

  /** 表用プロパティ：開始時刻  */
  private final TimeProperty.TimeAccessor startAccessor = new TimeProperty.TimeAccessor();
  public final TimeProperty startProperty = new TimeProperty(startAccessor);
  
  /** 表用プロパティ：時間長 */
  private final TimeProperty.TimeAccessor durationAccessor = new TimeProperty.TimeAccessor();
  public final TimeProperty durationProperty = new TimeProperty(durationAccessor);
  
  /** 表用プロパティ：テキスト */
  public final SimpleStringProperty textProperty = new SimpleStringProperty();

  //// アクセサー ///////////////////////////////////////////////////////////////////////////////
  
  /**
   * 所属ファイル。無い場合はnull
   */
  public SubFile getFile() { return file; }

  
  /**
   * 行リストを取得する。
   */
  public List<String> getLines() { return lines; }  
  
  /**
   * 行リストを設定する。
   */
  public void setLines(List<String> lines) { 
    this.lines = lines; 
    // Only a view that already exists is told to invalidate; a slot that has never been displayed
    // has nothing to invalidate.
    if (nodeCache != null) nodeCache.invalidate();
    refreshProperties();
  }

  public Invalidatable getNode() {
    // The view is created once, on first request, and the same object is returned after that.
    if (nodeCache == null) nodeCache = nodeCreator.createSlotView(environment, this);
    return nodeCache;
  }
  
  /**
   * テキストを設定する。
   */
  public void setText(String text) {
    // Splitting uses readLine, so \n, \r and \r\n all end a line, and a trailing newline adds no
    // empty line: "a\nb\n" becomes ["a", "b"], and an empty string gives an empty list.
    BufferedReader reader = new BufferedReader(new StringReader(text));
    List<String> lines = new ArrayList<>();
    while (true) {
      String line = null;
      try {
        line = reader.readLine();
      } catch (IOException ex) {
        
      }
      // A null line ends the loop; this also happens when readLine throws, because line then stays
      // null.
      if (line == null) break;
      lines.add(line);
    }
    setLines(lines);
  }

  public void setTimeSpan(TimeRangeImpl newSpan) {
    this.timeSpan = newSpan;
    if (nodeCache != null) nodeCache.invalidate();
    refreshProperties();
  }
  
  /**
   * 行を結合する。行末には\nが付加される。
   */
  public String joinLines() {
    // Every line gets a trailing \n: ["a", "b"] gives "a\nb\n", and an empty list gives "".
    StringBuilder s = new StringBuilder();
    for (String line: lines) s.append(line + "\n");
    return s.toString();
  }

  /**
   * 行を結合する。最後の行の行末には\nが付加されない。
   */
  public String joinLinesTrimmed() {
    StringBuilder s = new StringBuilder();
    for (String line: lines) s.append(line + "\n");
    // This early return keeps substring from being called with -1 on an empty list; ["a", "b"]
    // gives "a\nb".
    if (s.length() == 0) return "";
    String result = s.toString();
    return result.substring(0, result.length()-1);
  }

  //// 実装 ////////////////////////////////////////////////////////////////
  
  @Override
  public TimeRange getRange() {
    // Returns the slot's own TimeRangeImpl, not a copy, so a later setTimeSpan replaces it rather
    // than changing it.
    return timeSpan;
  }
  
  /**
   * 文字列表現
   */
  @Override
  public String toString() {
    StringBuilder s = new StringBuilder();
    s.append(timeSpan.toString() + "\n");
    s.append(joinLines());
    return s.toString();
  }
}
