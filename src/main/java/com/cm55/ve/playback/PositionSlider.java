/*
 * Provides a relative seek slider centred on zero whose span is the selected range. Dragging seeks
 * to the media time saved at drag start plus the offset, while a click or key move seeks from the
 * current time and the slider springs back to zero. The updating flag, set through runGuarded,
 * stops programmatic value changes from issuing seeks.
 */
package com.cm55.ve.playback;

import com.cm55.fx.FxNode;
import com.cm55.ve.media.MediaController;
import com.cm55.ve.timeline3.Scheduler;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Slider;

public class PositionSlider implements FxNode {

  private Slider slider;
  private boolean updating;
  // ドラッグ開始時のメディア時刻。ドラッグ中でなければnull
  private Long savedTime = null;

  @Singleton public static class SliderFactory {
    @Inject private Provider<PositionSlider> provider;
    public PositionSlider create(Environment environ) {
      PositionSlider slider = provider.get();
      slider.init(environ);
      return slider;
    }
  }
  
  public void init(Environment environ) { 
    final MediaController mediaControl = environ.mediaControl;
    // requestFocus is overridden with an empty body, so focus requests on this slider do nothing.
    slider = new Slider() {
      @Override public void requestFocus() {
      }
    };
    slider.setMajorTickUnit(10);
    slider.setShowTickLabels(true);
    slider.setShowTickMarks(true);
    slider.valueChangingProperty().addListener(new ChangeListener<Boolean>() {

      @Override
      public void changed(ObservableValue<? extends Boolean> value, Boolean wasChanging, Boolean changing) {
        if (!wasChanging && changing) {
          savedTime = mediaControl.getTime();
        } else if (wasChanging && !changing) {
          savedTime = null;
          // Resetting to zero under the guard returns the thumb to the centre without seeking
          // again.
          runGuarded(()->slider.setValue(0.0));
        }
      } 
    });
    slider.valueProperty().addListener((obs, old, neu)-> {
      if (updating) return;
      double value = neu.doubleValue();
      // Slider units are seconds; e.g. a value of 2.5 seeks 2500 ms from the base time.
      value *= 1000;
      if (savedTime != null) {
        mediaControl.seek(savedTime + Math.round(value));
      } else {
        // ドラッグ中でなければ現在位置から相対移動し、100ms後にスライダーを中央に戻す
        mediaControl.seek(mediaControl.getTime() + Math.round(value));
        scheduler.schedule(100, ()->runGuarded(()->slider.setValue(0.0)));
      }
    });
  }
  
  /**
   * RangeButtonsにリスナを設定してスライダーと同期する。
   * RangeButtons自体もこの中で設定する。
   * スライダーの設定の後で行うこと。
   */
  public void bindRangeButtons(RangeButtons rangeButtons) {
    this.rangeButtons = rangeButtons;
    updateRange();
    // Each range change from the buttons resizes and re-centres the slider under the guard, so
    // that setValue does not seek.
    rangeButtons.setListener(()->runGuarded(()->updateRange()));
  }
  
  private void updateRange() {
    double secs = rangeButtons.getSelectedSeconds();
    // A 60-second range gives -30..+30 around the current position.
    slider.setMin(-secs/2);
    slider.setMax(+secs/2);
    slider.setValue(0.0);
  }
  
  private void runGuarded(Runnable run) {
    // If a guarded run is already in progress, the new runnable is dropped rather than run.
    if (updating) return;
    updating = true;
    try {
      run.run();
    } finally {
      updating = false;
    }
  }

  @Inject private Scheduler scheduler;
  private RangeButtons rangeButtons;
  
  public Control getControl() { return slider; }
  public Slider getSlider() { return slider; }
  
  @Override
  public Node node() {return getSlider();}
}
