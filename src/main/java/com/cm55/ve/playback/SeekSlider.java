/*
 * Seek slider bound to the window's MediaController in both directions. Slider units are scaled so
 * that value times scale.scale gives milliseconds. scaleFor picks seconds for media up to two
 * minutes and minutes beyond that, and onLoaded replaces the scale and maximum. Media time updates
 * move the knob unless the user is dragging, and any value change, including arrow keys, seeks the
 * media. runGuarded wraps both directions so a programmatic setValue or setMax does not echo back
 * as a seek.
 */
package com.cm55.ve.playback;

import com.cm55.fx.FxNode;
import com.cm55.fx.FxUnmanageChild;
import com.cm55.ve.media.MediaController;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.Slider;
import javafx.scene.layout.Region;

/**
 * 現在のポジションを表し、それをユーザーが変更できるようにするスライダー
 * 
 * Slider.getValue() * scale = 位置(millis)。
 */
public class SeekSlider implements FxNode {

  private Slider slider;
  private FxUnmanageChild wrapper;
  private boolean running = false;
  private boolean userChanging = false;
  /**
   * Until media loads, the scale for a two-hour length is used: minutes, with major ticks every
   * 10.
   */
  private SliderScale scale = scaleFor(2 * 60 * 60 * 1000L);

  /**
   * このSliderをMediaControllerに接続する
   */
  public void bind(Environment environ) {
    MediaController mediaControl = environ.mediaControl;

    slider = new Slider() {  // requestFocusを無効にしてしまう
      @Override public void requestFocus() { }
    };

    // メディアがロードされたときの操作。 ロードされないとポジションを変更できない
    mediaControl.onLoaded((loaded) -> {

      // 目盛(最大値)の設定
      scale = scaleFor(loaded.length);

      // もともとバインドしていたが、 バインド時に、
      // min, maxが0に書き換えられてしまうようだ。別のformatterを使おう。
      applyTicks();
      // MediaPlayerのtotalDurationが変化した際に、その最大値を適用する
      runGuarded(() -> slider.setMax(loaded.length / scale.scale));

      wrapper.node().requestLayout();
    });

    // 定期的再生位置の変更に伴い、表示位置を変更する。
    mediaControl.onTimeChanged((position) -> {
      long time = position.time;
      // ユーザーが変更している途中の場合は動かさない
      if (userChanging)
        return;
      // 位置をミリ秒数から目盛に変換
      double newValue = time / scale.scale;

      // 0.0005 は 0.05%の変化閾値。0.05%以下の変化であれば無視してみる
      double max = slider.getMax();
      double curValue = slider.getValue();
      // For example, with max 90 (a 90-second clip in seconds), changes of 0.045 units, or 45 ms,
      // or less are skipped.
      if (Math.abs(newValue - curValue) / max > 0.0005)
        runGuarded(() -> slider.setValue(newValue));
    });

    // スライダーのユーザーによる操作を監視する
    slider.valueChangingProperty().addListener(new ChangeListener<Boolean>() {
      public void onChangingState(ObservableValue<? extends Boolean> observableValue,
          Boolean wasChanging, Boolean changing) {
        // ユーザーの操作開始時から終了までの間 userChanging フィールドをtrue
        userChanging = changing;
      }

      @Override
      public void changed(ObservableValue<? extends Boolean> observableValue, Boolean wasChanging, Boolean changing) {
        onChangingState(observableValue, wasChanging, changing);
      }
    });

    // 位置の変化に伴う再生位置の変更
    slider.valueProperty().addListener((ov, oldValue, newValue) -> {
      // Rounds to whole milliseconds; for example, a value of 2.5 on the minute scale seeks to
      // 150000.
      double value = newValue.doubleValue() * scale.scale;
      // userChanging フラグを調べる事はしない。ユーザーの矢印キーの操作を受け付けるためにこのフラグの影響を受けないようにする。
      runGuarded(() -> mediaControl.seek(Math.round(value)));
    });

    wrapper = new FxUnmanageChild(FxNode.wrap(slider));
  }

  private void applyTicks() {
    slider.setShowTickLabels(true);
    slider.setShowTickMarks(true);
    slider.setMajorTickUnit(scale.majorTickUnit);
  }

  /**
   * setValue and setMax fire the value listener synchronously, so while running is true that
   * nested seek is dropped; the finally block resets the flag even if the action throws.
   */
  private void runGuarded(Runnable run) {
    // 再入ガード
    if (running)
      return;
    running = true;
    try {
      run.run();
    } finally {
      running = false;
    }
  }

  public Region getRegion() {
    return wrapper.node();
  }

  public Region getContentRegion() {
    return wrapper.node();
  }
  
  public static final long MILLIS_PER_SECOND = 1000;
  public static final long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
  
  public static class SliderScale {
    public static final long MILLIS_PER_MINUTE = 60 * 1000L;
    public final double scale;
    public final double majorTickUnit;
    public final Double minorTickCount;
    public SliderScale(double scale, double majorTickUnit, Double minorTickCount) {
      this.scale = scale;
      this.majorTickUnit = majorTickUnit;
      this.minorTickCount = minorTickCount;
    }
  }

  /**
   * Examples: 90000 ms gives seconds with ticks every 10 (max 90); 1200000 ms gives minutes with
   * ticks every 1 (max 20); anything longer gives minutes with ticks every 10. The boundaries are
   * inclusive, so exactly two minutes still uses seconds.
   */
  public SliderScale scaleFor(long length) {
    if (length <= 2 * MILLIS_PER_MINUTE) return new SliderScale(MILLIS_PER_SECOND, 10, null); 
    if (length <= 30 * MILLIS_PER_MINUTE) return new SliderScale(MILLIS_PER_MINUTE, 1, null);
    return new SliderScale(MILLIS_PER_MINUTE, 10, 1.0);
  }

  @Singleton
  public static class SeekSliderFactory {
    
    @Inject private Provider<SeekSlider> provider;
    
    /**
     * Gets a new slider from Guice and binds it before returning, so callers receive a connected
     * slider.
     */
    public SeekSlider create(Environment environ) {
      SeekSlider slider = provider.get();
      slider.bind(environ);
      return slider;
    }
  }

  @Override
  public Node node() {
    return getContentRegion();
  }
}
