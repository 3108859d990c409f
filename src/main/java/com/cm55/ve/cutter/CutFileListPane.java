/*
 * Shows, in a two-column table, the output file name that each enabled cut point will produce and
 * whether a file of that name already exists in the output directory. setCutPoints rebuilds every
 * row from a setting and a cut point list. Each row checks the disk once, when it is created, so
 * hasOverwrite reports the state as of the last rebuild.
 */
package com.cm55.ve.cutter;

import com.cm55.fx.FxNode;
import com.cm55.fx.FxTable;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.cut.model.CutPoint;
import com.cm55.ve.cut.model.CutSetting;
import com.cm55.ve.playback.Colors;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Control;

import javax.inject.Inject;

/**
 * 分割された各ファイル名の一覧.
 * 
 */
public class CutFileListPane implements FxNode {

  private FxTable<FileRow> table;
  private ObservableList<FileRow> rows;
  private Messages messages;
  
  @Inject public CutFileListPane(Messages messages) {
    this.messages = messages;
    this.table = new FxTable<FileRow>().setColumns(
      new FxTable.TextColumn<FileRow>(messages.get(Messages.OVERWRITE),
        row->FxTable.FixedValue.w(row.getOverwriteText())),
      new FxTable.TextColumn<FileRow>(messages.get(Messages.FILE_NAME),
        row->FxTable.FixedValue.w(row.fileName)).setPrefWidth(500)
    );
    table.node().setPrefHeight(200);
    // The row list the table displays; clearing it or adding to it is how the table's contents
    // change.
    this.rows = table.getRows();
  }
  
  /**
   * Rows are cleared first, so a null setting leaves an empty table. Disabled cut points are
   * skipped. Each enabled point's number is turned into a name by the setting, and that name is
   * checked against the setting's output directory.
   */
  public void setCutPoints(CutSetting setting, List<CutPoint> cutPoints) {
    rows.clear();
    if (setting == null) return;
    rows.addAll(
      cutPoints.stream()
      .filter(cp -> cp.enabled.get())
      .map(cp -> setting.getFileName(cp.number.get()))
      .map(fileName -> createRow(setting.outputDir.getFile(), fileName))
      .collect(Collectors.toList())
    );
  }

  public boolean hasOverwrite() {
    // True as soon as one listed file already exists; false for an empty list.
    for (FileRow row: rows) if (row.overwrite) return true;
    return false;
  }
  
  
  public Control getTableControl() {
    return table.node();
  }
  
  @Override public Node node() {
    return table.node();
  }

  private FileRow createRow(File dir, String fileName) {
    // With a null dir, java.io.File resolves the name against the working directory.
    File file = new File(dir, fileName);
    return new FileRow(fileName, file.exists());
  }
  
  public class FileRow {
    public final String fileName;
    public final boolean overwrite;
    public FileRow(String fileName, boolean overwrite) {
      this.fileName = fileName;
      this.overwrite = overwrite;
    }
    /**
     * A file that does not exist gets an empty cell; one that exists gets the overwrite text on a
     * soft red background.
     */
    public FxTable.ColoredText getFileNameCell() {
      if (!overwrite) return new FxTable.ColoredText();
      FxTable.ColoredText ct = new FxTable.ColoredText(messages.get(Messages.OVERWRITE));
      ct.background = Colors.softRed;
      return ct;
    }
    public String getOverwriteText() {
      if (overwrite) return messages.get(Messages.OVERWRITE);
      return "";
    }
  }
  
}
