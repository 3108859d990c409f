package com.cm55.ui;

import java.io.File;

import javafx.scene.Node;
import javafx.stage.DirectoryChooser;
import javafx.stage.Window;

/**
 * Wraps a DirectoryChooser. An initial directory is only applied when it exists and is a
 * directory.
 */
public class DirectoryChooserBuilder {

  private DirectoryChooser chooser = new DirectoryChooser();

  public DirectoryChooserBuilder setInitialPath(String path) {
    // Null or invalid paths are ignored without error, and any earlier setting is kept.
    if (path == null) return this;
    return setInitialDirectory(new File(path));
  }

  public DirectoryChooserBuilder setInitialDirectory(File file) {
    if (file == null) return this;
    if (!file.exists()) return this;
    if (!file.isDirectory()) return this;
    chooser.setInitialDirectory(file);
    return this;
  }

  public DirectoryChooserBuilder setTitle(String title) {
    chooser.setTitle(title);
    return this;
  }

  public File showDialog(Node parent) {
    // parent has to be attached to a scene.
    return showDialog(parent.getScene().getWindow());
  }

  public File showDialog(Window parent) {
    return chooser.showDialog(parent);
  }

}
