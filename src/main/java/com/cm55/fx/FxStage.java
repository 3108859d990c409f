/*
 * Wraps a JavaFX Stage, either a new one or one passed in, and passes title, scene, close handler,
 * modality and showing on to it; setScene unwraps an FxScene.
 */
package com.cm55.fx;

import javafx.beans.property.StringProperty;
import javafx.event.EventHandler;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Wraps a Stage: a new one, or the one the application was started with.
 */
public class FxStage {

  private final Stage stage;

  public FxStage() {
    this(new Stage());
  }

  public FxStage(Stage stage) {
    this.stage = stage;
  }

  public Stage getStage() {
    return stage;
  }

  public StringProperty titleProperty() {
    return stage.titleProperty();
  }

  public void setTitle(String title) {
    stage.setTitle(title);
  }

  public void setScene(FxScene scene) {
    stage.setScene(scene.getScene());
  }

  public void setOnCloseRequest(EventHandler<WindowEvent> handler) {
    stage.setOnCloseRequest(handler);
  }

  public void initModality(Modality modality) {
    // JavaFX lets modality be set only before the stage is first shown, so call this before show
    // or showAndWait.
    stage.initModality(modality);
  }

  public void show() {
    stage.show();
  }

  public void showAndWait() {
    // Blocks until the stage is hidden, while show returns at once.
    stage.showAndWait();
  }
}
