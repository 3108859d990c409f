/*
 * Supplies the destination file for each segment Cutter writes, one call per segment.
 */
package com.cm55.ve.mp4.cut;

import java.io.File;

/**
 * 出力ファイルがその時々で変化するための出力ファイル提供手段
 * 
 *
 */
public interface OutputFileProvider
{

  File getOutputFile();
}
