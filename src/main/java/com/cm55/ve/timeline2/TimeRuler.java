/*
 * Draws a tick for each whole second inside the current view span, with a thicker tick and an
 * h:m:s label every ten seconds. rebuildTicks runs on every span change and keys tick groups by
 * their millisecond time. Groups still in range are reused, missing ones are created and those
 * that left the range are removed. Positions use absolute time times PIXELS_PER_MILLI, so moving
 * the whole ruler is left to the parent.
 */
package com.cm55.ve.timeline2;

import com.cm55.ve.playback.Environment;
import com.cm55.ve.timeline3.TimeFormat;
import com.cm55.ve.timeline3.TimeRange;

import java.util.HashMap;
import java.util.Map;

import javafx.collections.ObservableList;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

/**
 * タイムスケール（目盛りと時間ラベル）を表示するコンポーネント。
 * 表示範囲に応じて、1秒ごとに目盛り、10秒ごとに時間表示を行う。
 */
public class TimeRuler extends Group {

  /**
   * 1秒あたりのミリ秒数。
   */
  private static final int MILLIS_PER_SECOND = 1000;

  /**
   * 時間ラベルを表示する間隔（ミリ秒単位）。
   * 10秒（10,000ミリ秒）ごとに時間ラベルが表示される。
   */
  private static final int LABEL_INTERVAL_MS = 10000;

  private final ObservableList<Node> children;
  private Map<Long, Group> shownGroups = new HashMap<>();

  private Environment environment;
  private TimelineMetrics metrics;
  
  /**
   * コンストラクタ。
   */
  public TimeRuler(Environment environ) {
    children = getChildren();
    environment = environ;
    metrics = environ.timelineMetrics;
  }

  /**
   * ViewSpanをバインドしてサポート
   * @param viewSpan
   */
  public void bindViewSpan(ViewSpanModel viewSpan) {
    viewSpan.addSpanListener(event -> {
      rebuildTicks(viewSpan.getSpan());
    });
  }

  private void rebuildTicks(TimeRange timeSpan) {
    // A null span, as returned while the model is locked, leaves the current ticks untouched.
    if (timeSpan == null) return;

    long spanStart = timeSpan.getStart();
    // Rounds the start down to a whole second: 12345 becomes 12000, so a span of 12345 to 15000
    // yields ticks at 12000, 13000, 14000 and 15000.
    long spanStartMilli = spanStart / MILLIS_PER_SECOND * MILLIS_PER_SECOND;
    long spanEnd = timeSpan.getEnd();   
    Map<Long, Group> oldShowing = shownGroups;
    shownGroups = new HashMap<>();

    for (long milli = spanStartMilli; milli <= spanEnd; milli += MILLIS_PER_SECOND) {
      // Removing from the old map leaves in it only the groups that fell outside the new range,
      // which the next loop takes off screen.
      Group node = oldShowing.remove(milli);
      if (node == null) {
        node = createTick(milli);
        children.add(node);
      }
      shownGroups.put(milli, node);
    }
    for (Group node: oldShowing.values()) {
      children.remove(node);
    }
  }
  
  private Group createTick(long milli) {
    Group node = new Group();

    // At 0.05 pixels per millisecond, 10000 ms lands at x 500.
    double x = milli * TimelineConstants.PIXELS_PER_MILLI;

    Line tick = new Line(x, 0, x, metrics.getTickHeight());
    tick.setStroke(Color.BLACK);
    node.getChildren().add(tick);
    // Plain seconds end here; only multiples of 10000 ms get the wide stroke and a label.
    if (milli % LABEL_INTERVAL_MS != 0) return node;

    tick.setStroke(Color.BLACK);
    tick.setStrokeWidth(2);

    // 時間ラベルを表示
    Text label = new Text(x, metrics.getTickHeight() + 2, TimeFormat.formatHms((int)milli / MILLIS_PER_SECOND));
    label.setTextOrigin(VPos.TOP);
    label.setFont(Font.font(environment.getFontFamily(), 12));
    node.getChildren().add(label);
    // The width is measured after the font is set, so shifting by half of it centers the label on
    // the tick.
    double labelWidth = label.getLayoutBounds().getWidth();
    label.setX(x - labelWidth / 2.0);

    return node;
  }

}
