/*
 * Receives subfile views as they are added to or removed from the concatenation list.
 */
package com.cm55.ve.concatui.model;

import com.cm55.ve.slot.SubFileView;

public interface SlotListener {

  /**
   * 字幕セットが渡されるので、付加領域を登録する。
   */
  void onSubFileAdded(SubFileView slotView);

  /**
   * 字幕セットの登録解除を要求される場合がある
   */
  void onSubFileRemoved(SubFileView slotView);

}
