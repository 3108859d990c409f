/*
 * Sizes and centers an ImageView inside an area, minus padding on every side, keeping its height
 * at aspectRatio times its width.
 */
package com.cm55.ve.media;

import javafx.scene.image.ImageView;

public class ImageFitter {
  
  public final ImageView view;
  private float aspectRatio;
  
  public ImageFitter(ImageView view) {
    this.view = view;
    this.aspectRatio = 0.4f;
  }
  
  public void setAspectRatio(float aspectRatio) {
    this.aspectRatio = aspectRatio;
  }
  
  public void fitInArea(double sizeX, double sizeY, double padding) {
    sizeX -= padding *2; sizeY -= padding*2;

    // aspectRatio is height over width. A 400x300 area with ratio 0.5 and no padding gives
    // fitY=200, which fits, so the view becomes 400x200 at y=50.
    double fitY = aspectRatio * sizeX;
    if (fitY > sizeY) {
      view.setFitHeight(sizeY);
      double fitX = sizeY/ aspectRatio;
      view.setFitWidth(fitX);
      view.setX((sizeX-fitX)/ 2);
      view.setY(padding);
    } else {
      view.setFitWidth(sizeX);
      view.setFitHeight(fitY);
      view.setY((sizeY-fitY)/2);
      view.setX(padding);
    }
  }

}
