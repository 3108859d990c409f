/*
 * Callback receiving an integer progress value during a long operation.
 */
package com.cm55.ve.mp4.join;

/**
 * 何かの操作のプログレスを受け取る。
 *
 */
public interface ProgressListener
{
  void onProgress(int progress);

}
