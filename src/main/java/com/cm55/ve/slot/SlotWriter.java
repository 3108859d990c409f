/*
 * Contract for writing a SubFile to a file, failing with IOException.
 */
package com.cm55.ve.slot;

import java.io.File;
import java.io.IOException;

/**
 * 字幕ファイルをファイルに保存する。
 *
 */
public interface SlotWriter {

  public void write(SubFile subFile, File file) throws IOException;
}
