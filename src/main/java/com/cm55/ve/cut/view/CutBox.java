/*
 * Draws one cut point as a rectangle on the cut timeline, placed and sized from the point's start
 * and length times pixels per millisecond, with an optional centred label. Clicking the box or the
 * label flashes it light yellow, asks the injected Scheduler to restore the normal fill after 300
 * ms, and runs the click callback. setup must be called once after injection and before the box is
 * shown.
 */
package com.cm55.ve.cut.view;

import com.cm55.ve.cut.model.CutPoint;
import com.cm55.ve.playback.Colors;
import com.cm55.ve.timeline3.Scheduler;
import com.google.inject.Inject;

import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;

public class CutBox extends Group {
  
  private CutPoint cutPoint;
  private Rectangle box;
  private Runnable onClick;
  
  @Inject
  Scheduler timer;
  
  /** カットポイント、表示倍率、ラベル、クリック時の処理を指定する。 */
  CutBox setup(CutPoint cutPoint, double milliToPixel, String label, Runnable clickToRun) {
    this.onClick = clickToRun;
    this.cutPoint = cutPoint;
    
    // X位置を設定する。
    double x = cutPoint.getNodeTime().millis * milliToPixel;
    setLayoutX(x);
    
    // 幅を決定する。
    double width = cutPoint.getDuration().millis * milliToPixel;
   
    double height = TimelineConstants.boxHeight;
    
    // はみ出し部分があれば消す
    setClip(new Rectangle(0, 0, width, height));
    
    drawBox(width, height);
    if (label != null) addLabel(width, height, label);
    return this;
  }
    
  private void drawBox(double width, double height) {
    box = new Rectangle(0, 0, width, height);
    getChildren().add(box);
    box.setStroke(Colors.teal);
    updateFill();
    box.setOnMouseClicked(e->{
      box.setFill(Color.LIGHTYELLOW);
      timer.schedule(300, ()->{
        updateFill();
      });
      // The callback runs right away, while the flash is still showing.
      onClick.run();
    });
  }
  
  
  private void updateFill() {
    // The fill reads the output flag at call time and is not bound to it, so it updates only on
    // click restore or when a new box is built.
    if (cutPoint.enabled.get()) {
      box.setFill(Colors.paleTeal);
    }
    else {
      box.setFill(Color.TRANSPARENT);
    }
  }
  
  private void addLabel(double boxWidth, double boxHeight, String label) {
    Text text = new Text(label);
    getChildren().add(text);
    text.setTextOrigin(VPos.TOP);
    double textWidth = text.getBoundsInLocal().getWidth();
    double textHeight = text.getBoundsInLocal().getHeight();
    // Centres horizontally within the box width; a label wider than the box is clipped on both
    // sides.
    text.setLayoutX((boxWidth - textWidth)/2);
    text.setLayoutY((TimelineConstants.boxHeight - textHeight)/2);
    text.setOnMouseClicked(e->{
      box.setFill(Color.LIGHTYELLOW);
      timer.schedule(300, ()->{
        updateFill();
      });
      onClick.run();
    });
  }

}
