/*
 * Draws the waveform as light grey vertical lines, one per pixel, grouped by whole second. On each
 * span change, refresh keeps the groups of seconds still visible, builds groups for newly visible
 * seconds and removes the rest. setWaveform drops every group first, so new data is never mixed
 * with lines from the old waveform. WaveformLoader builds and accepts caches only at 50 samples
 * per second, matching PIXELS_PER_SECOND, so a pixel index serves directly as a sample index.
 */
package com.cm55.ve.timeline2;

import com.cm55.ve.timeline3.TimeRange;
import com.cm55.ve.waveform.WaveformCache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;

/**
 * 波形表示用コンポーネント。
 * WaveformCacheからデータを読み込み、表示範囲に応じて縦線で描画する。
 * タイムライン上の目盛りと同じ座標系を使用。
 */
public class WaveformView extends Group {

  private final ObservableList<Node> children;

  private ViewSpanModel viewSpan;
  
  private WaveformCache waveform;

  private TimelineMetrics metrics;
  
  /** Creates the view with the given height metrics. */
  public WaveformView(TimelineMetrics metrics) {
    children = getChildren();
    this.metrics = metrics;
  }

  public void setViewSpan(ViewSpanModel model) {
    viewSpan = model;
    model.addSpanListener(event -> refresh());
  }

  public void setWaveform(WaveformCache waveform) {
    this.waveform = waveform;
    // Groups drawn from the previous waveform are dropped, so every shown second is drawn anew.
    for (SecondGroup secGroup: secondGroups.values()) secGroup.removeFrom(children);
    secondGroups.clear();
    refresh();
  }

  private Map<Integer, SecondGroup> secondGroups = new HashMap<>();
  
  private void refresh() {
    
    // The previous map is swapped out so that what remains in it after the loop is exactly the set
    // of groups to take off screen.
    Map<Integer, SecondGroup> prevShowing =  secondGroups;
    secondGroups = new HashMap<>();
    
    // 表示範囲の各秒についてグループを用意
    TimeRange timeSpan = viewSpan.getSpan();
    // With no span, as while the model is locked, or no waveform, the loop is skipped and every
    // shown group is removed.
    if (timeSpan != null && waveform != null) {

      
      // Integer division gives whole seconds: a span of 12345 to 15000 covers seconds 12 to 15
      // inclusive, which is four groups of 50 lines.
      int startSec = (int)(timeSpan.getStart() / 1000);
      int endSecInc = (int)(timeSpan.getEnd() / 1000);    
      for (int sec = startSec; sec <= endSecInc; sec++) {

        // すでに存在するか？
        SecondGroup secGroup = prevShowing.remove(sec);
        if (secGroup == null) {
          // A reused group keeps the samples it was made from; setWaveform drops all groups first.
          secGroup = createSecondGroup(sec);
          secGroup.addTo(children);
        }

        // 新しいgroupsに加える
        secondGroups.put(sec, secGroup);
      }
    }

    // いま表示されていないもの
    for (SecondGroup secGroup: prevShowing.values()) {
      secGroup.removeFrom(children);
    }

  }

  /**
   * The lines of one second are added to and removed from the parent's children together as one
   * unit.
   */
  static class SecondGroup {
    Set<Node> nodes = new HashSet<>();
    void addTo(ObservableList<Node> children) {
      for (Node node: nodes) children.add(node);      
    }
    void removeFrom(ObservableList<Node> children) {
      for (Node node: nodes) children.remove(node);
    }
  }
  
  private SecondGroup createSecondGroup(int sec) {
    SecondGroup secGroup = new SecondGroup();
    
    // Second 12 starts at pixel 600 and covers pixels 600 to 649.
    int pixel = sec * TimelineConstants.PIXELS_PER_SECOND;
    for (int i = 0; i < TimelineConstants.PIXELS_PER_SECOND; i++) {
      secGroup.nodes.add(createSample(pixel + i));
    }
    return secGroup;
  }

  private Node createSample(int pixel) {
    double value = waveform.getNormalizedValue(pixel); 
    
    int scaleHeight = metrics.getScaleHeight();
    // The line rises from the baseline at scaleHeight by value times scaleHeight; with height 40,
    // a value of 0.5 spans y 20 to 40.
    Line line = new Line(pixel, scaleHeight - (scaleHeight * value), pixel, scaleHeight);
    line.setStroke(Color.LIGHTGREY);
    return line;
  }

}
