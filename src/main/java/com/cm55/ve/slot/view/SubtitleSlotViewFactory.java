/*
 * Supplies the subtitle editor's views as a Guice singleton. It delegates to three factories:
 * SlotsView serves as the time index, one SlotNode is made per slot, and SubFileNullView stands
 * for each SubFile.
 */
package com.cm55.ve.slot.view;

import com.cm55.ve.m.sub.SlotTimeIndex;
import com.cm55.ve.m.sub.SlotTimeIndexFactory;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.slot.Invalidatable;
import com.cm55.ve.slot.Slot;
import com.cm55.ve.slot.SubFile;
import com.cm55.ve.slot.SubFileView;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * サブタイトル編集のためのファクトリ
 *
 */
@Singleton
public class SubtitleSlotViewFactory implements SlotTimeIndexFactory {

  @Inject private SlotsView.SlotsViewFactory slotsViewFactory;
  
  @Inject private SlotNode.SlotNodeFactory slotNodeFactory; // SlotViewを作成するファクトリ
  
  @Inject private SubFileNullView.SubFileNullViewFactory subFileNullViewFactory; // SubFileViewを作成するファクトリ

  @Override
  public SlotTimeIndex create(Environment environ) {
    // The index is a SlotsView, which SubtitleView.init relies on when it casts the repository's
    // time index.
    return slotsViewFactory.create(environ);
  }

  @Override
  public Invalidatable createSlotView(Environment environ, Slot subSlot) {
    return slotNodeFactory.create(environ, subSlot);
  }

  @Override
  public SubFileView createSubFileView(Environment environ, SubFile subFile) {
    return subFileNullViewFactory.create(subFile);
  }
  
}
