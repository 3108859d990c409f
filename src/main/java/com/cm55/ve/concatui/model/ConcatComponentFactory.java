/*
 * Creates the concatenation UI components: the NodeCreator views, plus the SlotListener that
 * ConcatListModelImpl builds lazily as its time index.
 */
package com.cm55.ve.concatui.model;

import com.cm55.ve.playback.Environment;
import com.cm55.ve.slot.Invalidatable;
import com.cm55.ve.slot.NodeCreator;
import com.cm55.ve.slot.Slot;
import com.cm55.ve.slot.SubFile;
import com.cm55.ve.slot.SubFileView;

/**
 * 字幕リスト連結UI用のタイムインデクスとビューを生成する。
 */
public interface ConcatComponentFactory extends NodeCreator {

  SlotListener create(Environment environment);

  @Override
  SubFileView createSubFileView(Environment environment, SubFile subFile);

  @Override
  Invalidatable createSlotView(Environment environment, Slot subSlot);
}
