package com.cm55.fx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

/**
 * Accepts files dragged onto the node and passes them on to dropped.
 */
public abstract class FxFileDropper {

  /**
   * Replaces the node's existing drag-over and drag-dropped handlers, so only the last dropper
   * made for a node takes effect.
   */
  public FxFileDropper(FxNode fxNode) {
    Node node = fxNode.node();
    this.node = node;
    node.setOnDragOver(new EventHandler<DragEvent>() {
      @Override
      public void handle(DragEvent event) {
        Dragboard db = event.getDragboard();
        if (db.hasFiles()) {
          event.acceptTransferModes(TransferMode.COPY);
        } else {
          // Drags with no files are consumed without being accepted, so no drop is allowed.
          event.consume();
        }
      }
    });
    node.setOnDragDropped(new EventHandler<DragEvent>() {
      @Override
      public void handle(DragEvent event) {
        Dragboard db = event.getDragboard();
        boolean success = false;
        try {
          // Returning here still reports the drop as not completed in the finally block.
          if (!db.hasFiles()) return;
          List<File> fileList = new ArrayList<File>();
          for (File file : db.getFiles()) {
            fileList.add(file);
          }
          // A drop counts as a success once the list is built, even if the handler then throws.
          success = true;
          dropped(fileList);
        } finally {
          // let the source know whether the files were successfully transferred and used
          event.setDropCompleted(success);
          event.consume();
        }
      }
    });
  }

  private Node node;

  /**
   * An override that does not call super also skips the focus request below.
   */
  protected void dropped(List<File> fileList) {
    // By default only the first dropped file is passed on; the rest are ignored.
    if (fileList.size() > 0) {
      dropped(fileList.get(0));
    }
    // give focus back to the window after the drop
    node.getScene().getWindow().requestFocus();
  }
  
  // デフォルト実装
  protected void dropped(File file) { }
}
