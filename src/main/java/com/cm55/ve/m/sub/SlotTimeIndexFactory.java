/*
 * Creates a SlotTimeIndex for an Environment and inherits NodeCreator's members.
 */
package com.cm55.ve.m.sub;

import com.cm55.ve.playback.Environment;
import com.cm55.ve.slot.NodeCreator;

/**
 * 字幕スロットインデックスファクトリー
 */
public interface SlotTimeIndexFactory extends NodeCreator {
  SlotTimeIndex create(Environment environ);
}
