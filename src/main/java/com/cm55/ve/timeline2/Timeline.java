/*
 * Stacks the waveform view under the time ruler, both drawn in absolute timeline coordinates.
 * initialize must run before bindViewSpan or addChild, since both use the children it creates.
 * bindViewSpan gives the same span model to both children, then calls the subclass hook on every
 * span change.
 */
package com.cm55.ve.timeline2;

import com.cm55.ve.playback.Environment;

import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.Node;

/**
 * タイムライン全体（目盛り＋波形）をまとめる親コンテナ。
 */
public abstract class Timeline extends Group {

  private ObservableList<Node> children;

  private TimeRuler ruler;

  private WaveformView waveformView;

  protected ViewSpanModel viewSpan;

  protected Environment environment;
  protected TimelineMetrics metrics;
  
  /** 
   * 初期化
   */
  protected void initialize(Environment environ) {
    environment = environ;
    metrics = environment.timelineMetrics;
    waveformView = new WaveformView(metrics);
    ruler = new TimeRuler(environ);
    children = getChildren();
    // Added first, so the waveform is drawn beneath the ruler's ticks and labels.
    children.add(waveformView);
    children.add(ruler);
  }

  public WaveformView getWaveformView() {return waveformView;}
  
  protected void addChild(Node node) {
    children.add(node);
  }

  /**
   * ViewSpanをバインドし、サポート。
   * @param viewSpan
   */
  public final void bindViewSpan(ViewSpanModel viewSpan) {
    waveformView.setViewSpan(viewSpan);
    ruler.bindViewSpan(viewSpan);
    this.viewSpan = viewSpan;
    viewSpan.addSpanListener(event -> onViewSpanChanged());
  }

  protected abstract void onViewSpanChanged();

}
