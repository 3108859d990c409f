package com.cm55.ui;

import java.io.File;

import javafx.scene.Node;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Window;

/**
 * Wraps a FileChooser. Initial path settings that are null or invalid are ignored.
 */
public class FileChooserBuilder {

  private FileChooser chooser = new FileChooser();

  public FileChooserBuilder setTitle(String title) {
    chooser.setTitle(title);
    return this;
  }

  public FileChooserBuilder setInitialPath(String path) {
    if (path == null) return this;
    return setInitialDirectory(new File(path));
  }

  public FileChooserBuilder setInitialDirectory(File file) {
    if (file == null) return this;
    if (!file.exists()) return this;
    if (!file.isDirectory()) return this;
    chooser.setInitialDirectory(file);
    return this;
  }

  public FileChooserBuilder setInitialFileName(String fileName) {
    chooser.setInitialFileName(fileName);
    return this;
  }

  public FileChooserBuilder setInitialFile(File file) {
    if (file == null) return this;
    File dir = file.getParentFile();
    // A file with no parent only sets the file name. A directory that does not exist is also
    // ignored, while the name is still set.
    if (dir != null) setInitialPath(dir.getAbsolutePath());
    setInitialFileName(file.getName());
    return this;
  }

  public FileChooserBuilder setInitialFilePath(String path) {
    if (path == null) return this;
    setInitialFile(new File(path));
    return this;
  }

  public FileChooserBuilder setExtensions(String ... exts) {
    for (String ext: exts) {
      // Each extension becomes its own filter. For example "txt" gives a filter labelled "txt"
      // that matches "*.txt".
      addFilters(new ExtensionFilter(ext, "*."+ext));
    }
    return this;
  }

  public FileChooserBuilder addFilters(ExtensionFilter ... exts) {
    chooser.getExtensionFilters().addAll(exts);
    return this;
  }

  public File showSaveDialog(Node parent) {
    Window window = null;
    // A null parent opens the dialog without an owner window.
    if (parent != null) window = parent.getScene().getWindow();
    return showSaveDialog(window);
  }

  public File showOpenDialog() {
    return showOpenDialog((Window)null);
  }

  public File showOpenDialog(Node parent) {
    Window window = null;
    if (parent != null) window = parent.getScene().getWindow();
    return showOpenDialog(window);
  }

  public File showSaveDialog(Window parent) {
    return chooser.showSaveDialog(parent);
  }

  public File showOpenDialog(Window parent) {
    return chooser.showOpenDialog(parent);
  }

}
