/*
 * Renders the model's cut points as a row of CutBox nodes inside a titled border, with a red
 * vertical line marking the current media time. The boxes are rebuilt from scratch whenever the
 * pane's width or height changes or the model fires a change event. The cursor moves on every
 * media time change. The factory calls setModel right after construction, because it builds the
 * pane and border that node() returns.
 */
package com.cm55.ve.cut.view;

import com.cm55.fx.FxFilledPane;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxTitledBorder;
import com.cm55.fx.FxUnmanageChild;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.cut.model.CutPoint;
import com.cm55.ve.cut.model.CutPointsModel;
import com.cm55.ve.media.MediaController;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;

/**
 * カットポイントをビジュアル表示する。
 */
public class CutTimeline implements FxNode {

  private FxTitledBorder border;
  private Pane pane;
  private CutPointsModel model;
  private Line cursor;
  private MediaController mediaControl;

  @Inject
  private Provider<CutBox> cutBoxFactory;
  
  @Inject
  private Messages messages;
  
  private void setModel(CutPointsModel model)  {
    this.model = model;
    mediaControl = model.getMediaControl();
    pane = new Pane();
    
    pane.setPrefHeight(TimelineConstants.boxHeight);
    
    border = new FxTitledBorder(messages.get(Messages.CUT_TIMELINE_TITLE), new FxFilledPane(new FxUnmanageChild(FxNode.wrap(pane))));
  
    // The line runs from y -3 to 36, so it reaches past both edges of the 30-pixel boxes.
    cursor = new Line(0, -3, 0, 36);
    cursor.setStroke(Color.RED);

    pane.widthProperty().addListener((s, o, n)->rebuildCutBoxes());
    pane.heightProperty().addListener((s, o, n)->rebuildCutBoxes());
    model.addModelListener(e->rebuildCutBoxes());
    mediaControl.onTimeChanged(t->updateCursor());
  }

  public Pane getPane() {
    return pane;
  }
  
  public Pane getBorderedPane() {
    return border.node();
  }
  
  private void rebuildCutBoxes() {
    double milliToPixel = computePixelsPerMilli();
    ObservableList<Node> mapPaneChildren = pane.getChildren();
    // All children are dropped and rebuilt each time, with the cursor added last so it draws above
    // the boxes.
    mapPaneChildren.clear();
    for (CutPoint cutPoint: model.getCutPoints()) {
      // The label is the point's renumbered position.
      String label = ""+cutPoint.number.get();

     // Clicking a box seeks playback to that point's start.
     Runnable callback = ()->model.getMediaControl().seek(cutPoint.getNodeTime().millis);
      CutBox box = cutBoxFactory.get().setup(cutPoint, milliToPixel, label, callback);
      mapPaneChildren.add(box); 
    }
    mapPaneChildren.add(cursor);
    positionCursor(milliToPixel);
  }
  
  /** シークバー上のミリ秒あたりのピクセル数。 */
  private double computePixelsPerMilli() {
    long mediaLengthMilli = model.getMediaControl().getDuration();
    double mapWidthPixel = pane.getWidth();
    // Example: a 60000 ms medium in a 600-pixel pane gives 0.01 pixels per millisecond.
    return 1D/mediaLengthMilli * mapWidthPixel;
  }

  private void updateCursor() {
    positionCursor(computePixelsPerMilli());
  }

  private void positionCursor(double milliToPixel) {
    // The factor is recomputed from the current duration and width on every time change.
    double x = mediaControl.getTime() * milliToPixel;
    cursor.setStartX(x);
    cursor.setEndX(x);
  }
  
  /** タイムラインを作成するファクトリクラス。 */
  @Singleton
  public static class CutTimelineFactory {
    @Inject
    private Provider<CutTimeline> factory;
    public CutTimeline create(CutPointsModel model) {
      CutTimeline timeline = factory.get();
      timeline.setModel(model);
      return timeline;
    }
  }

  @Override
  public Node node() {
    return getBorderedPane();
  }

}
