/*
 * Row with a path label and a "change path" button that edits the path held by a setting. The
 * constructor loads the setting from the serializer and shows its current path. chooseFile opens a
 * file dialog, stores the chosen file, saves the setting and updates the label.
 */
package com.cm55.ve.settings;

import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxButton;
import com.cm55.fx.FxFileChooser;
import com.cm55.fx.FxLabel;
import com.cm55.fx.FxNode;

import java.io.File;

import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

/**
 * パス選択コンポーネント
 */
public class PathChooser implements FxNode{

  private FxBorderPane.Hor borderPane;

  private FxLabel label;

  private PathHolder holder;

  private SettingSerializer serializer;

  public PathChooser(SettingSerializer<?> serializer) {
    this.serializer = serializer;
    this.borderPane = new FxBorderPane.Hor(null,
      label =new FxLabel(""),
      new FxButton("change path",  event->chooseFile())
    );
    // The stored type must implement PathHolder, or this cast throws.
    this.holder = (PathHolder)serializer.get();
    label.setText(holder.getPath().getOptionalPath().orElse(""));
  }

  private void chooseFile() {
    FxFileChooser fc = new FxFileChooser();
    File already = holder.getPath().getFile();
    // The dialog starts in the folder of the current file only when that file still exists.
    if (already != null) fc.setInitDir(already.getParentFile());
    File result = fc.showOpenDialog(label);
    if (result == null) return;
    holder.getPath().setFile(result);
    // The raw serializer is used here, so the holder is written back without a type check.
    serializer.put(holder);
    label.setText(result.getAbsolutePath());
  }

  public BorderPane getPane() {
    return borderPane.node();
  }

  @Override
  public Node node() {
    return getPane();
  }
}
