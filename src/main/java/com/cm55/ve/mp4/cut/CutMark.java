/*
 * Immutable mark holding a start time in seconds and whether the span up to the next mark is
 * written.
 */
package com.cm55.ve.mp4.cut;

/**
 * Cutterのカット位置記録クラス。
 * 
 * Cutterは、カット位置マークとして、このカット位置マークのCutMark[]変数をとる。
 * カット位置マークは、ある時間(秒)から次の時間までの時間及び、その時間範囲をファイル出力するかを記録する。
 * これの配列により、出力されるべきファイルとその範囲が記録される。
 * 
 *
 */
public class CutMark
{
  public final double time;
  public final boolean output;
  
  public CutMark(double time, boolean output) {
    this.time = time;
    this.output = output;
  }
  
}
