/*
 * Wraps a DirectoryChooser with chainable setup. An initial directory is used only when it exists
 * and is a directory; otherwise it is ignored and any earlier setting stays.
 */
package com.cm55.fx;

import java.io.File;

import javafx.stage.DirectoryChooser;
import javafx.stage.Window;

public class FxDirectoryChooser {

  private DirectoryChooser chooser = new DirectoryChooser();

  public FxDirectoryChooser setInitDir(String path) {
    if (path == null) return this;
    return setInitDir(new File(path));
  }

  public FxDirectoryChooser setInitDir(File file) {
    if (file == null) return this;
    if (!file.exists()) return this;
    if (!file.isDirectory()) return this;
    chooser.setInitialDirectory(file);
    return this;
  }

  public FxDirectoryChooser setTitle(String title) {
    chooser.setTitle(title);
    return this;
  }

  public File showDialog(FxNode parent) {
    // The parent must already be in a scene. The call returns null when the user cancels.
    Window window = parent.node().getScene().getWindow();
    return chooser.showDialog(window);
  }

}
