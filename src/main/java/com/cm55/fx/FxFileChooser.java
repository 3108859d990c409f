/*
 * Wraps a FileChooser with chainable setup. An initial directory is used only when it exists and
 * is a directory. setInitFile and setInitialFilePath split a path into that directory and a file
 * name. Both show methods return the chosen file, or null when the user cancels; the dialog is
 * owned by the parent's window when a parent is given.
 */
package com.cm55.fx;

import java.io.File;

import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Window;

public class FxFileChooser {

  private FileChooser chooser = new FileChooser();

  public FxFileChooser setTitle(String title) {
    chooser.setTitle(title);
    return this;
  }

  public FxFileChooser setInitDir(String path) {
    if (path == null) return this;
    return setInitDir(new File(path));
  }

  public FxFileChooser setInitDir(File file) {
    if (file == null) return this;
    if (!file.exists()) return this;
    if (!file.isDirectory()) return this;
    chooser.setInitialDirectory(file);
    return this;
  }

  public FxFileChooser setInitName(String fileName) {
    chooser.setInitialFileName(fileName);
    return this;
  }

  public FxFileChooser setInitFile(File file) {
    if (file == null) return this;
    File dir = file.getParentFile();
    // For a relative path "data/out.csv", the directory is the absolute form of "data", used only
    // if it exists, and the name is "out.csv". A path with no parent sets only the name.
    if (dir != null) setInitDir(dir.getAbsolutePath());
    setInitName(file.getName());
    return this;
  }

  public FxFileChooser setInitialFilePath(String path) {
    if (path == null) return this;
    setInitFile(new File(path));
    return this;
  }

  public FxFileChooser addExtensions(String ... exts) {
    for (String ext: exts) {
      // Each extension becomes its own filter, named by the extension itself: "csv" gives the
      // description "csv" and the pattern "*.csv".
      addExtensionFilters(new ExtensionFilter(ext, "*."+ext));
    }
    return this;
  }

  public FxFileChooser addExtensionFilters(ExtensionFilter ... exts) {
    chooser.getExtensionFilters().addAll(exts);
    return this;
  }

  public File showSaveDialog(FxNode parent) {
    return chooser.showSaveDialog(windowOf(parent));
  }

  public File showOpenDialog(FxNode parent) {
    return chooser.showOpenDialog(windowOf(parent));
  }

  private static Window windowOf(FxNode parent) {
    // With no parent, the dialog is not owned by any window.
    if (parent == null) return null;
    // The parent must already be in a scene.
    return parent.node().getScene().getWindow();
  }

}
