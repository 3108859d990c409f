/*
 * Callback base handed to SearchDialogFactory.create: it carries the bounds class under which the
 * dialog's geometry is stored, and receives onMatch when a result row is selected. SearchHit holds
 * one hit's offset and snippet.
 */
package com.cm55.ve.editor;

import com.cm55.fx.winBounds.WindowBounds;

/**
 * 簡単なテキスト検索の処理を記述する。
 */
public abstract class TextSearchEngine {

  /**
   * Package-private; read by SearchDialog.initialize to pick the bounds storage.
   */
  Class<? extends WindowBounds> windowBoundsClass;

  public TextSearchEngine(Class<? extends WindowBounds> windowBoundsClass) {
    this.windowBoundsClass = windowBoundsClass;
  }

  /**
   * 検索がヒットしたときの処理を記述する。
   *
   * @param word
   *          検索ワード
   * @param found
   *          見つかったヒットの情報
   */
  public abstract void onMatch(String word, SearchHit found);

  /**
   * 検索のヒット１件の情報。
   */
  public static class SearchHit {

    /** 先頭からのオフセット */
    public final int offset;

    /** 該当箇所からのテキスト */
    public final String lineText;

    /**
     * SearchPanel passes the offset of the hit in the full text and up to 40 characters starting
     * there.
     */
    public SearchHit(int offset, String line) {
      this.offset = offset;
      this.lineText = line;
    }
  }

}
