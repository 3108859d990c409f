package com.cm55.ve.slot;

/** 
 * スロットなどを表すオブジェクトによってキャッシュされるノードを抽象化する。
 * 
 */
public interface Invalidatable {

  /** キャッシュを無効にする */
  public void invalidate();
  
}
