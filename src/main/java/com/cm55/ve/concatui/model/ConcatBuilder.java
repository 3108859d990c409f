/*
 * Flattens the concatenation list into one SubFile. Every slot of every subfile is copied into a
 * new slot whose range is shifted by that file's offset, in list and slot order.
 */
package com.cm55.ve.concatui.model;

import com.cm55.ve.playback.Environment;
import com.cm55.ve.slot.Slot;
import com.cm55.ve.slot.SubFile;
import com.cm55.ve.timeline3.TimeRange;
import com.cm55.ve.timeline3.TimeRangeImpl;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

/**
 * 流し込み結果を一つのSubFileとして構築する。
 */
@Singleton
public class ConcatBuilder {

  @Inject
  private SubFile.SubFileFactory subFileFactory;
  
  @Inject
  private Slot.SlotFactory slotFactory;
  
  @Inject
  private ConcatComponentFactory componentFactory;
  
  /** ConcatListModelから一つのSubFileを構築する */
  public SubFile build(Environment environ, ConcatListModel model) {
    // すべてのcomponentからスロットの一覧を作成する
    List<Slot> subSlots = new ArrayList<>();
    model.getSubFiles().forEach(subFile -> {
      // Example: a file at offset 60000 with a slot starting at 1500 and lasting 2000 yields a
      // slot starting at 61500 and lasting 2000.
      long offset = subFile.getTime();
      subFile.getSlots().forEach(subSlot -> {
        // TimeRange
        TimeRange timeSpan = subSlot.getRange();
        // Subtitleを構築する。NodeFactoryは一応セットしておく
        Slot.SlotBuilder builder =
          slotFactory.newBuilderWith(TimeRangeImpl.of(offset + timeSpan.getStart(), timeSpan.getDuration()), componentFactory, environ);
          // 構築
          builder.addLines(subSlot.getLines());
          subSlots.add(builder.build());
      });
    });
    // SubFileを構築する。
    return subFileFactory.create(subSlots, null, componentFactory, environ);
  }
}
