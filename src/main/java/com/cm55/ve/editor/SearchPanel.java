/*
 * Search UI of a field, a result table and a status label. Enter runs a case-insensitive search
 * over the attached text area, and each non-overlapping match is listed with a snippet of up to 40
 * characters. Selecting a row passes the hit to the engine's onMatch, then hands focus back to the
 * owner node 200 ms later. While a query is set, edits to the text area re-run the search at most
 * once per second. attach and setOwnerNode must be called before the panel is used.
 */
package com.cm55.ve.editor;

import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxLabel;
import com.cm55.fx.FxObservableList;
import com.cm55.fx.FxRichTextArea;
import com.cm55.fx.FxSingleSelectionModel;
import com.cm55.fx.FxTable;
import com.cm55.fx.FxTextField;
import com.cm55.ve.editor.TextSearchEngine.SearchHit;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.timeline3.Scheduler;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;

/**
 * 検索パネル
 */
public class SearchPanel {

  private @Inject Scheduler scheduler;
  private @Inject Messages messages;

  private FxTextField searchField = new FxTextField();

  private FxTable<SearchHit> resultTable;

  private FxLabel statusLabel;

  private FxSingleSelectionModel<SearchHit> selectionModel;
  private FxObservableList<SearchHit> resultRows;

  private TextSearchEngine engine;

  private Node ownerNode;

  private Pane contentPane;

  private FxRichTextArea textArea;

  /**
   * Last submitted query, null until the first Enter; scheduled re-searches and onMatch reuse it.
   */
  private String query;

  public SearchPanel() {

    searchField.node().setMinWidth(200);
    searchField.node().setOnKeyPressed(new EventHandler<KeyEvent>() {
      @Override
      public void handle(KeyEvent event) {
        if (event.getCode()==KeyCode.ENTER) submitQuery();
      }
    });

    resultTable = new FxTable<>();
    resultTable.setColumns(new FxTable.TextColumn<SearchHit>("text", t->FxTable.FixedValue.w(t.lineText)).setPrefWidth(600));
    resultRows = resultTable.getRows();

    selectionModel = resultTable.getSelectionModel();
    selectionModel.listenSelection(selection->{
      int index = selection.value;
      // A negative index means no selection, for example after the rows are cleared.
      if (index < 0) return;
      Platform.runLater(()->{
        engine.onMatch(query, resultRows.get(index));
        // After 200 ms focus goes back to the edited text; runLater puts the focus calls on the FX
        // application thread.
        scheduler.schedule(200, ()->Platform.runLater(()->{
          ownerNode.getScene().getWindow().requestFocus();
          ownerNode.requestFocus();
        }));
      });
    });

    // statusLabel is assigned inside the argument list, so it exists once the constructor returns.
    contentPane = new FxBorderPane.Ver(searchField, resultTable, statusLabel = new FxLabel("")).node();
  }

  Pane getContent() {
    return contentPane;
  }

  /**
   * 検索対象のテキストエリアを設定する。
   */
  void attach(FxRichTextArea textArea, TextSearchEngine adapter) {
    this.textArea = textArea;
    this.engine = adapter;

    resultTable.setPlaceholder(new Label(messages.get(Messages.NO_SEARCH_RESULT)));

    // Every text change asks for a delayed re-search; scheduleSearch drops it when no query is
    // set.
    textArea.getTextArea().textProperty().addListener((observable, oldValue, newValue)->{
      scheduleSearch();
    });

  }

  void setOwnerNode(Node node) {
    this.ownerNode = node;
  }

  /**
   * 画面をリセットする。
   */
  public void reset() {
    // The field is cleared but query is kept, so later edits still re-search with the previous
    // query.
    resultRows.clear();
    searchField.clear();
    statusLabel.setText("");
  }

  private void submitQuery() {
    query = searchField.getText();
    // An empty query only sets a status message; the table keeps its rows, and query is now empty,
    // so edits no longer re-search.
    if (query.length() == 0) {
      statusLabel.setText("no words to search");
      return;
    }
    performSearch();
  }



  /**
   * 検索処理を実行する。
   */
  private void performSearch() {
    // Matches on lowercased copies: for "Cat cat" and query "cat" the hits are at 0 and 4.
    // findStart jumps past each hit, so "aa" in "aaa" gives one hit, at 0.
    List<SearchHit> founds = new ArrayList<>();
    if (query != null && query.length() > 0) {
      String text = textArea.getTextArea().getText();
      String lowerWord = query.toLowerCase();
      String lowerText = text.toLowerCase();
      int findStart = 0;
      while (true) {
        int foundIndex = lowerText.indexOf(lowerWord, findStart);
        if (foundIndex < 0)  break;
        findStart = foundIndex + lowerWord.length();
        // The snippet is cut from the original text, so it keeps its original case.
        founds.add(new SearchHit(foundIndex, extractSnippet(text, foundIndex)));
      }
    }
    resultRows.clear();
    resultRows.addAll(founds);
    statusLabel.setText(founds.size() + " hits");
  }

  /**
   * ヒット位置から最大40文字を抽出する。
   */
  private String extractSnippet(String text, int index) {
    // Cuts at the end of the text: for a 50-character text and index 30 the snippet is 20
    // characters.
    int length = text.length();
    int getLen = Math.min(40, length - index);
    return text.substring(index, index + getLen);
  }

  private boolean searchPending;

  /**
   * 検索処理を遅延して実行する。
   */
  private void scheduleSearch() {
    // Coalesces edits: the first one schedules a search in 1000 ms, later ones are ignored until
    // it runs, and the search then reads the latest text.
    if (query == null || query.length()==0) return;
    if (searchPending) return;
    searchPending = true;
    scheduler.schedule(1000, ()->{
      searchPending = false;
      performSearch();
    });
  }
}
