/*
 * Builds the video pane: a clipped pane holding an ImageView over a fixed-size WritableImage that
 * MediaPlayerHost writes frames into, plus a hidden developer button. Pane resizes and media size
 * changes re-fit the image through ImageFitter, except while the full-window VideoDialog is
 * showing. A click on the pane moves the image into the dialog, and when the dialog closes the
 * image returns to the pane and is fitted again. Factory creates instances, calls init and
 * registers the screen in the environment.
 */
package com.cm55.ve.media;

import com.cm55.fx.FxNode;
import com.cm55.ve.playback.Environment;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.Arrays;

import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.shape.Rectangle;

/**
 * Pane上に構築されたビデオ再生画面。
 */
public class MediaScreen implements FxNode {
  
  public static final int PADDING = 5;

  private Pane pane;

  private ImageView imageView;

  private WritableImage frameBuffer;

  private Rectangle clipRect;

  private ImageFitter fitter;
  
  @Inject private VideoDialog dialog;

  private void init(Environment env, int width, int height) {
    pane = new Pane();
    pane.setMinWidth(100);
    pane.setMinHeight(100);
    // The preferred size is half the frame buffer's size in each direction.
    pane.setPrefSize(width/2,height/2);

    pane.widthProperty().addListener((observable, oldValue, newValue) -> {
      layoutVideo();
    });

    pane.heightProperty().addListener((observable, oldValue, newValue) -> {
      layoutVideo();
    });

    // Starts at 1x1. layoutVideo resizes it to the pane, which hides anything drawn outside.
    clipRect = new Rectangle(0, 0, 1, 1);
    pane.setClip(clipRect);

    frameBuffer = new WritableImage(width, height);
    imageView = new ImageView(frameBuffer);
    pane.getChildren().addAll(imageView);
    // Unmanaged, so the pane does not lay the view out, and the size and position set by
    // ImageFitter stay.
    imageView.setManaged(false);

    // 開発者ボタンを追加
    Pane p = new Pane();
    p.getChildren().add(env.devButton.node());
    pane.getChildren().add(p);
    p.setManaged(false);
    env.devButton.setVisible(false);
    
    fitter = new ImageFitter(imageView);

    dialog.attach(env, pane, fitter);
    
    // クリックでダイアログを表示
    new DragSeeker(env, pane) {
      // Only onClick is overridden, so drags on this pane do not seek.
      @Override protected void onClick() {
        showDialog();
      }
    };
  }
  
  public void toggleDialog() {
    if (dialog.isShowing()) {
      dialog.close();
    } else {
      showDialog();
    }
  }
  
  private void showDialog() {
    // The view is taken out before the dialog adopts it. It is added back and refitted after show
    // returns, which happens only once the dialog has closed.
    pane.getChildren().remove(imageView);
    dialog.show();
    pane.getChildren().add(imageView);
    fitter.fitInArea(pane.getWidth(), pane.getHeight(), PADDING);
  }

  public void clearFrame() {
    PixelWriter pw = frameBuffer.getPixelWriter();
    int w =(int)frameBuffer.getWidth(), h = (int)frameBuffer.getHeight();
    // One all-zero ARGB row is written to every line, leaving the frame fully transparent.
    int[] pixels = new int[w];
    Arrays.fill(pixels, 0);
    for (int y = 0; y < h; y++) {
      pw.setPixels(0, y, w, 1, PixelFormat.getIntArgbInstance(), pixels, 0, w);
    }
  }

  public WritableImage getFrame() {
    return frameBuffer;
  }

  public Region getPane() {
    return pane;
  }

  public Region getRoot() {
    return pane;
  }

  public void onMediaSizeChanged(int mediaWidth, int mediaHeight) {
    // For example, 1920x1080 media gives a ratio of 0.5625.
    fitter.setAspectRatio((float) mediaHeight / mediaWidth);
    layoutVideo();
  }

  private void layoutVideo() {
    // Skipped while the dialog owns the view; showDialog lays it out on return.
    if (dialog.isShowing()) return;
    
    double w = pane.getWidth(), h = pane.getHeight();
    clipRect.setWidth(w);
    clipRect.setHeight(h);
    fitter.fitInArea(w, h, PADDING);
  }

  @Override
  public Node node() {
    return getRoot();
  }
  
  
  @Singleton public static class Factory {
    @Inject private Provider<MediaScreen> provider;
    
    public MediaScreen create(Environment env, int width, int height) {
      MediaScreen s = provider.get();
      s.init(env, width, height);
      env.putTyped(MediaScreen.class, s);
      return s;
    }
  }
}
