/*
 * Finds the word around a text position. wordStart scans left and wordEnd scans right until each
 * meets a separator, and findRange packages both indexes with the substring. Whitespace, periods,
 * commas and straight or curly double quotes separate words. Every other character, hyphens and
 * apostrophes included, belongs to a word.
 */
package com.cm55.ve.timeline3;

/**
 * 単語範囲選択
 */
public class WordFinder {
  
  /** 全体 */
  String text;
  
  /** 全体におけるオフセット */
  int offset;
  
  /**
   * 単語の範囲とそのテキスト
   */
  public static class WordRange {
    
    public final int start;
    public final int end;
    public final String text;
    
    /**
     * 開始、およびテキスト(インデックス基準)
     */
    WordRange(String text, int start, int end) {
      this.start = start;
      this.end = end;
      // start and end index the whole text, with end exclusive.
      this.text = text.substring(start, end);
    }
    
    public int length() { return end - start; }
    
    @Override
    public boolean equals(Object o) {
      if (!(o instanceof WordRange)) return false;
      WordRange that = (WordRange)o;
      return start == that.start && end == that.end && text.equals(that.text);
    }
    
    @Override
    public String toString() {
      return text+","+start+","+end;
    }
  }
  
  public WordFinder(String wholeText, int offset) {
    this.text = wholeText;
    this.offset = offset;
  }
  
  public WordRange findRange() {
    // For "say hello, world" with offset 6, start is 4 and end is 9, giving "hello".
    return new WordRange(text, wordStart(), wordEnd());
  }
  
  /**
   * 単語開始インデックスを得る
   */
  int wordStart() {
    // Starting at offset - 1 lets a caret just after a word still pick it up; offset 0 gives 0 at
    // once.
    for (int i = offset - 1; i >= 0; i--) {
      char ch = text.charAt(i);
      if (!isWordChar(ch)) return i + 1;
    }
    return 0;
  }
  
  /**
   * 単語終了インデックスを得る
   */
  int wordEnd() {
    // An offset on a separator ends the word right there, so between two separators the range is
    // empty.
    for (int i = offset; i < text.length(); i++) {
      char ch = text.charAt(i);
      if (!isWordChar(ch)) return i;
    }
    return text.length();
  }
  
    
  /**
   * 区切り以外+空白類
   */
  private boolean isWordChar(char ch) {
    if (Character.isWhitespace(ch)) return false;
    if (ch == '.' || ch == ',') return false;
    if (ch == '"') return false;
    if (ch == '\u201c') return false; // left double quote
    if (ch == '\u201d') return false; // right double quote
    return true;
  }
}
