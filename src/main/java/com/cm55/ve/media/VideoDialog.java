/*
 * Shows the video image in an undecorated modal dialog that covers the owner window. attach must
 * run before show. It supplies the node whose window becomes the owner and the fitter whose
 * ImageView is moved in. Inside the dialog, dragging seeks through the environment's media
 * control, and a click or Escape closes it. Every key press is also passed to the handler set by
 * setKeyHandler.
 */
package com.cm55.ve.media;

import java.util.function.Consumer;

import javafx.scene.Node;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import com.cm55.ve.playback.Environment;

/**
 * ビデオ用ダイアログ。
 */
public class VideoDialog {
  private Dialog<Object> dialog = new Dialog<>();
  private DialogPane dialogPane = dialog.getDialogPane();
  private Pane contentPane = new Pane();

  private Node mediaNode;
  
  private Window dialogWindow;
  
  private Window ownerWindow;
  
  private ImageFitter fitter;
  
  private Environment environment;
  
  private Consumer<KeyEvent> keyHandler;

  public VideoDialog() {
    
    dialogPane.setContent(contentPane);
    dialog.initStyle(StageStyle.UNDECORATED);
    
    // The dialog's window is taken once here. close hides it, which ends showAndWait in show.
    dialogWindow =dialogPane.getScene().getWindow();
    
    dialogPane.setFocusTraversable(true);
    dialogPane.setOnKeyPressed(e-> {
      KeyCode code = e.getCode();
      // Escape closes the dialog and is still passed to the key handler.
      if (code == KeyCode.ESCAPE) close();
      dispatchKey(e);
    });
  }
  
  public void attach(Environment env, Node node, ImageFitter fitter) {
    this.environment=env;
    env.putTyped(VideoDialog.class,this);
    this.mediaNode = node;
    this.fitter = fitter;
    new DragSeeker(env, dialogPane) {
      @Override protected void onClick() {
        close();
      }
      @Override
      protected void onSeek(long destTime) {
        env.mediaControl.seek(destTime);
      }
    };
  }
  
  private void dispatchKey(KeyEvent e) {
    if (this.keyHandler != null) keyHandler.accept(e);
  }
  
  public void setKeyHandler(Consumer<KeyEvent> handler) {
    this.keyHandler = handler;
  }

  public void show() {
    // The owner is set on the first show only and reused afterwards.
    if (ownerWindow == null) {
      ownerWindow = mediaNode.getScene().getWindow();
      dialog.initOwner(ownerWindow);
    }
    double x = ownerWindow.getX();
    double y = ownerWindow.getY();
    double w = ownerWindow.getWidth();
    double h = ownerWindow.getHeight();
    // The dialog takes the owner's position and size. An 800x600 owner at (100,50) gives an
    // 800x600 dialog at (100,50), with the image fitted at zero padding.
    dialog.setX(x); dialog.setY(y);
    dialogPane.setPrefWidth(w);
    dialogPane.setPrefHeight(h);

    contentPane.getChildren().add(fitter.view);

    fitter.fitInArea(w, h, 0.0);
    
    dialogPane.requestFocus();
    
    // Blocks until closed; the view is then removed so that MediaScreen can take it back.
    dialog.showAndWait();
    
    contentPane.getChildren().remove(fitter.view);
  }
  
  public boolean isShowing() {
    return dialog.isShowing();
  }
  
  public void close() {
    dialogWindow.hide();
  }
}
