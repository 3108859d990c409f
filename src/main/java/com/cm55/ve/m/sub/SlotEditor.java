package com.cm55.ve.m.sub;

import com.cm55.fx.FxObservableList;
import com.cm55.ve.media.MediaController;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.slot.Slot;
import com.cm55.ve.slot.SlotList;
import com.cm55.ve.timeline3.TimeRange;
import com.cm55.ve.timeline3.TimeRangeImpl;
import com.google.inject.Inject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 字幕テキストの編集に対応
 */
public class SlotEditor {

  private Environment environ;

  private MediaController clock; // 時間をつかさどる

  private SubSlotRepository.SubSlotRepositoryImpl subtitlesModel;
  
  private FxObservableList<Slot> slots;
  
  private SlotList slotLookup;
  
  @Inject private SlotTimeIndexFactory viewFactory;
  
  @Inject private Slot.SlotFactory slotBuilderFactory;
  
  @Inject private SubtitleSettings.SubtitleSettingsProvider config;

  /**
   * Attaches this model to environ.
   * 
   * @param environ environment to which to attach
   */
  public void attach(Environment environ) {
    // Must be called before any edit method; every field it sets is used without a null check.
    this.environ = environ;
    clock = environ.mediaControl;
    subtitlesModel = (SubSlotRepository.SubSlotRepositoryImpl)environ.get(SubSlotRepository.class);
    slots = subtitlesModel.getSlots();
    // The lookup wraps the same live list, so inserts and removals through the repository are
    // visible to it.
    slotLookup = new SlotList(slots);
  }
    
  /**
   * Changes slot explicitly.
   * @param subSlot slot, or null
   * @param text text
   * @return either slot
   */
  public Slot applyText(Slot subSlot, String text) {
    // 指定テキストが空の時、rangeを削除
    if (text == null || text.length() == 0) {
      // ノードがあれば削除
      subtitlesModel.removeSlot(subSlot);
      // With empty text, a null slot is still passed to removeSlot, and null is returned either
      // way.
      return null;
    }

    // テキストを分割する
    final List<String> lines = splitLines(text);
    
    // そのNodeのslotがなければ作成する。その他の場合、prevSubSlotとnext間に作成できなければ失敗し、nullを返す
    if (subSlot == null) {
      // A null result means there was less than 900 ms of free time at the media position.
      subSlot = createSlot(lines);
      if (subSlot == null) return null;
      return subSlot;
    }
    
    // そうでなければセットするだけ
    subSlot.setLines(lines);
    // Only this path marks the repository dirty; creation leaves that to insertSlot.
    subtitlesModel.dirtyProperty().set(true);
    return subSlot;
  }

  
  /**
   * Splits on any line terminator; a trailing newline adds no empty last line, and "a\n\nb" gives
   * three lines.
   */
  private List<String> splitLines(String text) {
    final BufferedReader reader = new BufferedReader(new StringReader(text));
    final List<String> lines = new ArrayList<>();
    while(true) {
      String line = null;
      try {
        line = reader.readLine();
      } catch(IOException e) {      
      }
      // A failed read leaves line null and ends the loop.
      if (line == null) break;
      lines.add(line);
    }
    return lines;
  }
  
  /**
   * If there is no slot at the current media time, this method inserts a new slot.
   * @param lines text lines of the slot
   * @return the existing or inserted slot, or null if there is no room
   */
  private Slot createSlot(List<String> lines) {
    long mediaTime = clock.getTime();
    // 挿入点を発見。indexは挿入インデックスなので、配置後は同じインデックスにnextを持つ
    SlotList.FoundSlot found = slotLookup.findFound(mediaTime);
    // An existing slot at the current time is returned unchanged, and its text is not replaced.
    if (found.found) return slots.get(found.index);

    TimeRange availTimeSpan = getAvailableSpan(found.index, true);
    // Free time shorter than 900 ms gives up, matching the 900 ms minimum kept by the resize
    // methods.
    if (availTimeSpan.getDuration() < TimingConstants.LONG_MARGIN_MS) return null; // 全く配置できない

    // The setting is in seconds; 2.5 becomes 2500 ms.
    long initialSlotDuration = (long)(config.get().initialSlotDuration * 1000.0);
    long slotDuration = Math.min(initialSlotDuration, availTimeSpan.getDuration());
    
    // The slot ends 100 ms past the current time, so the slot just made covers the playhead. For
    // example, at time 10000 with duration 2500, it starts at 7600.
    long slotStartTime = mediaTime - slotDuration + 100;
    
    // Duration is at most the span length, so moving to either edge keeps the slot inside the gap.
    if (slotStartTime < availTimeSpan.getStart()) {
      // 前に空きがない場合前
      slotStartTime = availTimeSpan.getStart();
    } else if (availTimeSpan.getEnd() < slotStartTime + slotDuration) {
      // 後ろに空きがない場合後ろに
      slotStartTime = availTimeSpan.getEnd() - slotDuration;
    }
    
    Slot.SlotBuilder builder = slotBuilderFactory.newBuilderWith(
        TimeRangeImpl.of(slotStartTime, slotDuration),
        viewFactory,
        environ);
    builder.addLines(lines);
    Slot subSlot = builder.build();
    
    // スロットを挿入する
    subtitlesModel.insertSlot(found.index, subSlot);
    return subSlot;
  }
  
  /**
   * Moves the slot, keeping its duration.
   * @param subSlot slot
   * @param newStartTime new begin value
   * @return changed value
   */
  public long moveStartTime(Slot subSlot, long newStartTime) {
    // A slot not in the list is left alone and the requested value is echoed back.
    int index = slots.indexOf(subSlot);
    if (index < 0) return newStartTime;
    
    TimeRange slotTimeSpan = subSlot.getRange();
    TimeRange availTimeSpan = getAvailableSpan(index, false);
    

    // 入力値が許容範囲にあるかどうかをチェック。[start,(end-length)]の範囲内でなければならない
    newStartTime = Math.max(availTimeSpan.getStart(), newStartTime);
    // Applied after the lower bound, so the end limit wins when the gap is shorter than the slot.
    newStartTime = Math.min(availTimeSpan.getEnd() - slotTimeSpan.getDuration(), newStartTime);
    
    // 値を設定
    subSlot.setTimeSpan(TimeRangeImpl.of(newStartTime, slotTimeSpan.getDuration()));
    
    // beginプロパティを変更したことを通知する
    subtitlesModel.notifyUpdated(index);
    return newStartTime;
  }
  
  /**
   * Resizes slotNode's begin time.
   * @param subSlot recipient slot node
   * @param newStartTime new begin time
   * @return changed value
   */
  public long resizeStart(Slot subSlot, long newStartTime) {
    int index = slots.indexOf(subSlot);
    if (index < 0) return newStartTime;

    
    TimeRange slotTimeSpan = subSlot.getRange();
    TimeRange availTimeSpan = getAvailableSpan(index, false);

    // 入力値が許容範囲にあるかどうかをチェック。[start,(end-900)]の範囲内でなければならない
    newStartTime = Math.max(availTimeSpan.getStart(), newStartTime);
    // Keeps at least 900 ms before the unchanged end. This bound wins over the previous slot's
    // end.
    newStartTime = Math.min(newStartTime, slotTimeSpan.getEnd() - TimingConstants.LONG_MARGIN_MS);
    
    subSlot.setTimeSpan(TimeRangeImpl.between(newStartTime, slotTimeSpan.getEnd()));
    subtitlesModel.notifyUpdated(index);
    return newStartTime;
  }
  
  /**
   * Changes end value.
   * @param subSlot slotNode
   * @param newEndTime new end value
   * @return changed value
   */
  public long resizeEnd(Slot subSlot, long newEndTime) {
    int index = slots.indexOf(subSlot);
    if (index < 0) return newEndTime;
    
    TimeRange slotTimeSpan = subSlot.getRange();
    TimeRange availTimeSpan = getAvailableSpan(index, false);
    
    // 入力値が許容範囲にあるかどうかをチェック。[(start+900),end]の範囲内でなければならない
    // startよりも大きくする
    newEndTime = Math.min(availTimeSpan.getEnd(), newEndTime);
    // Keeps at least 900 ms after the unchanged start. This bound wins over the next slot's start.
    newEndTime = Math.max(newEndTime, slotTimeSpan.getStart() + TimingConstants.LONG_MARGIN_MS);
    
    subSlot.setTimeSpan(TimeRangeImpl.between(slotTimeSpan.getStart(), newEndTime));
    subtitlesModel.notifyUpdated(index);
    return newEndTime;
  }

  /**
   * Gives the free time around an index. With insertion, the index is the insert point and the
   * next slot sits at that index. Otherwise the slot at the index is skipped and the next one is
   * index+1. With no neighbour, the limits are 0 and the media duration.
   */
  private TimeRange getAvailableSpan(int index, boolean insertion) {
    long startTimeLimit = 0;
    if (index > 0) {
      Slot previous = slots.get(index - 1);
      startTimeLimit = previous.getRange().getEnd();
    }
    long endTimeLimit = clock.getDuration();
    if (insertion) {
      if (index < slots.size()) {
        Slot next = slots.get(index);
        endTimeLimit = next.getRange().getStart();
      }
    } else {
      if (index < slots.size() - 1) {
        Slot next = slots.get(index + 1);
        endTimeLimit = next.getRange().getStart();
      }
    }
    return TimeRangeImpl.between(startTimeLimit, endTimeLimit);
  }
  
}
