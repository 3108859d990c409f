/*
 * Keeps the table of MovieFile rows to be joined and drives the media controller from it.
 * initialize must run first, because it creates the table and hooks the selection and playback
 * events. Picking a row by hand loads its file. When playback finishes, the next row is selected
 * and loaded, so the list plays through. Code that selects a row itself sets suppressSelection so
 * the listener does not load the file, and then loads it directly.
 */
package com.cm55.ve.concat.list;

import com.cm55.fx.FxObservableList;
import com.cm55.fx.FxSingleSelectionModel;
import com.cm55.fx.FxTable;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.media.MediaController;
import com.cm55.ve.media.MediaEvents;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.timeline3.FileType;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.application.Platform;

public class MovieListModel {

  private Environment environment;

  private MediaController mediaControl;

  private FxTable<MovieFile> table;

  private FxObservableList<MovieFile> rows;

  private FxSingleSelectionModel<MovieFile> selection;

  private boolean suppressSelection;

  @Inject
  private Messages messages;

  @Inject
  private FileType.FileTypeDetector fileTypes;

  @Inject
  public MovieListModel(Messages msg) {}

  /**
   * 環境を指定する。
   * 
   * @param environs 環境
   */
  public void initialize(Environment environs) {
    table = new FxTable<>();
    this.environment = environs;
    mediaControl = environs.mediaControl;

    rows = table.getRows();
    selection = table.getSelectionModel();
    selection.listenSelection(ev -> {

      int index = ev.value;

      if (suppressSelection) return;
      if (index < 0) return;

      MovieFile movieFile = rows.get(index);
      mediaControl.load(movieFile.holder.getFile());
    });

    mediaControl.onStopped(ev -> {
      // Only a stop caused by reaching the end advances; e.g. with three rows and row 0 finished,
      // row 1 is selected and loaded.
      if (ev.reason != MediaEvents.StopReason.FINISHED) return;
      selectNext();
    });
  }
  
  public FxTable<MovieFile> getTable() {
    return table;
  }

  public FxObservableList<MovieFile> getRows() {
    return rows;
  }

  public List<String> addFiles(List<File> files) {
    // Rows are appended at the end, so this is the index of the first added row; with two rows
    // already present it is 2.
    int startIndex = rows.size();

    // 最初に全てのセルをつくってしまう。エラーは記録して続行する
    List<String> errors = new ArrayList<>();
    int added = 0;
    for (var f : files) {
      // Non-MP4 files and files that fail to open are reported and skipped, and the loop goes on
      // with the next file.
      if (fileTypes.detect(f) != FileType.MP4) {
        errors.add(messages.get(messages.UNSUPPORTED_FILE, f.toString()));
        continue;
      }
      try {
        rows.add(new MovieFile(f));
        added ++;
      } catch (Exception e) {
        errors.add(messages.get(messages.FILE_OPEN_ERROR, f.getName(), e.getMessage()));
      }
    }
    
    /*
     * 新しく追加されたもので未選択なら、追加された最初のファイルを選択してロードする。
     */
    if (added > 0 && selection.getSelectedIndex() < 0) Platform.runLater(() -> {
      // Runs later on the FX thread. The flag keeps the selection listener from loading, since the
      // file is loaded just below.
      MovieFile movieFile = rows.get(startIndex);
      suppressSelection = true;
      try {
        selection.select(startIndex, true);
      } finally {
        suppressSelection = false;
      }
      mediaControl.load(movieFile.holder.getFile());
    });

    // エラーがあるならそのメッセージを返す。そうでなければnullを返す。
    if (errors.size() == 0) return null;
    return errors;
  }

  /**
   * 選択されたものを除去。
   */
  public void removeSelected() {
    int i = selection.getSelectedIndex();
    if (i < 0) return;
    MovieFile selected = rows.get(i);

    // If the removed row is the file loaded in the player, the player is emptied first.
    if (Objects.equals(mediaControl.getFile(), selected.getFile()))
      mediaControl.load(null);

    selection.clearSelection();

    MovieFile p = rows.remove(i);
    // Removing a row also closes its holder's source.
    if (p != null) p.release();
  }

  public void clearAll() {
    mediaControl.load(null);
    selection.clearSelection();
    rows.stream().forEach(MovieFile::release);
    rows.clear();
  }

  public void clear() {
    clearAll();
  }

  private void selectNext() {
    int i = selection.getSelectedIndex();
    if (i < 0) return;
    // The last row has no successor; with three rows and index 2 selected, 3 - 1 <= 2 stops here.
    if (rows.size() - 1 <= i) return;

    i++;

    suppressSelection = true;
    try {
      selection.select(i, true);
    } finally {
      suppressSelection = false;
    }
    mediaControl.load(rows.get(i).getFile());
  }

}
