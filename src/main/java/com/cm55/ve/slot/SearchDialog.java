/*
 * Modeless search window over subtitle text. SearchDialogFactory gets a dialog and wires it to a
 * Searcher, an owner window and a bounds class. SearchPanel holds the query field, a table of hits
 * and a status label. Enter runs the search, and picking a row calls the searcher's select on the
 * FX thread; the selection is cleared after 200 ms and focus goes back to the owner window. Each
 * showing resets the panel and starts a bounds persister, which hiding finishes.
 */
package com.cm55.ve.slot;

import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxLabel;
import com.cm55.fx.FxModelessDialog;
import com.cm55.fx.FxObservableList;
import com.cm55.fx.FxSingleSelectionModel;
import com.cm55.fx.FxTable;
import com.cm55.fx.FxTable.FixedValue;
import com.cm55.fx.FxTable.TextColumn;
import com.cm55.fx.FxTextField;
import com.cm55.fx.winBounds.WindowBounds;
import com.cm55.fx.winBounds.WindowBoundsPersister;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.settings.BoundsStorage;
import com.cm55.ve.slot.Searcher.SearchHit;
import com.cm55.ve.style.Styles;
import com.cm55.ve.timeline3.Scheduler;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Window;

public class SearchDialog extends FxModelessDialog {

  @Inject private Styles styles;
  
  public SearchDialog() {     
  }
  
  @Singleton
  public static class SearchDialogFactory {
    
    @Inject private Provider<SearchDialog> dialogProvider;
    
    /**
     * The dialog comes from Guice so its fields, searchPanel included, are injected before init
     * wires them.
     */
    public SearchDialog create(String title, Node node, Searcher searcher, Class<? extends WindowBounds> windowBoundsClass) {      
      SearchDialog searchDialog = dialogProvider.get();
      searchDialog.init(title, node, searcher, windowBoundsClass);
      return searchDialog;
    }    
    
  }
  
  private Class<? extends WindowBounds> boundsClass;
  
  private WindowBoundsPersister<WindowBounds> boundsPersister;
  
  /**
   * The node must already sit in a scene with a window, because both the panel and the dialog
   * owner take that window from it.
   */
  private void init(String title, Node node, Searcher searcher, Class<? extends WindowBounds> windowBoundsClass) {
    this.boundsClass = windowBoundsClass;
    searchPanel.setSearcher(searcher);
    searchPanel.setWindow(node.getScene().getWindow());

    dialogPane.setContent(searchPanel.getPane());
    dialog.initOwner(node.getScene().getWindow());
    dialog.setTitle(title);
    dialog.setResizable(true);
    styles.applyToDialog(dialog);
    searchPanel.searcher = searcher;
  }

  @Override
  protected void onShowing() {
    searchPanel.reset();    
    // A new persister per showing, stored under the bounds class given to the factory, so
    // different dialog kinds are kept apart.
    boundsPersister = new WindowBoundsPersister<WindowBounds>(dialog, new BoundsStorage(boundsClass));
    showingProperty.set(true);
  }
  
  @Override
  protected void onHiding() {
    // Depends on onShowing having created the persister for this showing.
    boundsPersister.finish();
    window.hide();
  }
    
  public void refresh() {
    searchPanel.reset();
  }
  
  public SimpleBooleanProperty showingProperty() {
    return showingProperty;
  }
  
  /**
   * Filled by Guice before the factory calls init, which relies on it.
   */
  @Inject private SearchPanel searchPanel;

  public static class SearchPanel {
    
    /**
     * Delays clearing the selection after a hit is picked.
     */
    @Inject private Scheduler scheduler;
    
    private FxTextField searchField = new FxTextField();
    private FxTable<SearchHit> table;
    private FxLabel statusLabel;
    private FxSingleSelectionModel<SearchHit> selectionModel;
    private FxObservableList<SearchHit> rows;
    private Searcher searcher;
    private Window window;
    private Pane pane;

    /**
     * Builds all controls up front; setSearcher and setWindow must be called before the first
     * Enter or row selection, since both handlers use them.
     */
    @Inject
    public SearchPanel(Messages messages) {
      
      searchField.setFocusable(true);
      searchField.node().setMinWidth(200);
      // Only Enter runs a search; other keys fall through to the field's normal handling.
      searchField.node().setOnKeyPressed(new EventHandler<KeyEvent>() {
        public void onKeyPressed(KeyEvent event) {
          if (event.getCode() == KeyCode.ENTER) {
            search();
          } 
        }        
        @Override
        public void handle(KeyEvent event) {
          onKeyPressed(event);
        }      
      });
      
      table = new FxTable<>();
      table.setPlaceholder(new Label(messages.get(Messages.SEARCH_PLACEHOLDER)));
      
      table.setColumns(
        new TextColumn<SearchHit>(messages.get(Messages.SEARCH_TEXT_COLUMN), t->FixedValue.w(t.getText())),
        new TextColumn<SearchHit>(messages.get(Messages.SEARCH_TIME_COLUMN), t->FixedValue.w(t.getTime())).setPrefWidth(200)
      );
      
      rows = table.getRows();
      
      selectionModel = table.getSelectionModel();      
      selectionModel.listenSelection(selection->{
        int index = selection.value;
        // Clearing the selection, including the scheduled clear below, reports index -1, which is
        // ignored so it does not call select again.
        if (index < 0) return;
        Platform.runLater(()->{
          searcher.select(rows.get(index));
          // After 200 ms the selection is cleared so the same row can be picked again, and focus
          // returns to the owner window.
          scheduler.schedule(200, ()->{
            selectionModel.clearSelection();
            window.requestFocus();
          });
        });
      });

      pane = new FxBorderPane.Ver(
        searchField,
        table,
        statusLabel = new FxLabel("")
      ).node();      
    }
    
    Pane getPane() { return pane; }
    
    void setSearcher(Searcher searcher) { this.searcher = searcher; }
    
    void setWindow(Window window) { this.window = window; }
    
    /**
     * Clears hits, query and status; runs on each showing and on refresh.
     */
    public void reset() {
      rows.clear();
      searchField.node().clear();
      statusLabel.setText("");
    }

    /**
     * Empty input and input made only of separators both report "no words to search"; otherwise
     * the table rows are replaced by the hits and the count is shown.
     */
    private void search() {
      String text = searchField.getText();
      if (text.length() == 0) {
        statusLabel.setText("no words to search");
        return;
      }
      
      String[] words = splitWords(text);
      if (words.length == 0) {
        statusLabel.setText("no words to search");
        return;
      }

      List<SearchHit> founds = searcher.search(words);
      rows.clear();
      rows.addAll(founds);
      statusLabel.setText(founds.size() + " hits");
    }

    // 空白（全角空白を含む）で分離
    String[] splitWords(String text) {
      return Arrays.stream(text.split("[\\s" + '　' + "]+")).filter(s -> s.length() > 0).collect(Collectors.toList()).toArray(new String[0]);
    }

  }

}
