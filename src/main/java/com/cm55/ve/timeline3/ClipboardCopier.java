/*
 * Copies text from an abstract editor to the system clipboard: the current selection when there is
 * one, otherwise the word around the caret. That word is found by WordFinder and then selected in
 * the editor. After each copy, the editor's onCopied callback receives the copied string.
 */
package com.cm55.ve.timeline3;

import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

/**
 * クリップボードコピー
 */
public class ClipboardCopier {

  private TextEditor editor;
  
  public ClipboardCopier(TextEditor editor) {
    this.editor = editor;
  }

  /**
   * 選択範囲、または選択範囲がなければ編集ポイントを含む単語をクリップボードにコピーする
   */
  public void copySelection() {
    String selectedText = editor.getSelectedText();
    // A non-empty selection wins outright; the word lookup runs only when nothing is selected.
    if (selectedText.length() > 0) {
      copyText(selectedText);
      return;
    }
    int caretPosition = editor.getCaretPosition();
    String text = editor.getText();
    
    WordFinder.WordRange range = 
      new WordFinder(text, caretPosition).findRange();
    
    // 30文字未満ならコピー
    if (0 < range.length() && range.length() < 30) {
      // rangeを選択
      editor.selectRange(range.start, range.end);
      copyText(range.text);
      return;
    }

  }

  private void copyText(String selectedText) {
    ClipboardContent content = new ClipboardContent();
    content.putString(selectedText);
    Clipboard.getSystemClipboard().setContent(content);
    // The editor is handed the copied text; both windows make it the web search query.
    editor.onCopied(selectedText);
  }
  

  /**
   * TextEditor抽象化。
   */
  public static interface TextEditor {    
    public String getSelectedText();
    public int getCaretPosition();
    public void selectRange(int start, int end);
    public String getText();
    public void onCopied(String text);
  }
  
}
