/*
 * Draws the edited subtitle slots as blocks along a one-row track scaled to the media length, with
 * a red line marking the playback position. rebuild discards and recreates all blocks and re-adds
 * the cursor when the track is resized, media loads, the slot list changes or the edited slot
 * changes; playback time changes only move the cursor. A click is matched to a block by binary
 * search in pixel coordinates: a hit seeks to that slot's start, and a gap seeks to the end of the
 * preceding slot or to 0. The factory creates instances and runs setUp.
 */
package com.cm55.ve.slotpanel.timeline;

import com.cm55.fx.FxFilledPane;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxTitledBorder;
import com.cm55.fx.FxUnmanageChild;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.m.sub.SubSlotNavigator;
import com.cm55.ve.m.sub.SubSlotRepository;
import com.cm55.ve.media.MediaController;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.slot.Slot;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;

/**
 * 字幕タイムライン
 */
public class TimelinePane implements FxNode {

  /**
   * 表示枠
   */
  private FxTitledBorder border;

  /**
   * 字幕配置領域
   */
  private Pane track;
  /**
   * Children of track: every block, then the cursor, which is always added last.
   */
  private ObservableList<Node> children;

  /**
   * 字幕ブロックリスト
   */
  private List<SlotBlock> blocks = new ArrayList<>();

  /**
   * 編集中の字幕スロットリポジトリを監視する
   */
  private SubSlotRepository slotSource;

  /**
   * 編集中の字幕の変更を監視する
   */
  private SubSlotNavigator editing;

  /**
   * 現在位置カーソル
   */
  private Line cursor;

  /**
   * プレイヤを監視する
   */
  private MediaController player;

  
  /**
   * rebuild asks this provider for a block for every slot.
   */
  @Inject
  private Provider<SlotBlock> blockProvider;
  
  // メッセージ生成
  @Inject
  private Messages messages;
  
  /**
   * 始めに設定する
   */
  private void setUp(Environment environ) {
    slotSource = environ.get(SubSlotRepository.class);
    editing = environ.get(SubSlotNavigator.class);
    this.player = environ.mediaControl;

    // 配置領域作成
    track = new Pane();
    children = track.getChildren();
    track.setPrefHeight(TimelineDefaults.ROW_HEIGHT);
    border = new FxTitledBorder(messages.get(Messages.TIMELINE), new FxFilledPane(new FxUnmanageChild(FxNode.wrap(track))));
    // 時間カーソル表示
    cursor = new Line(0, -3, 0, TimelineDefaults.ROW_HEIGHT + 6);
    cursor.setStroke(Color.RED);
    // 幅が変更されたらslotを再構築
    track.widthProperty().addListener((observable, oldValue, newValue)->{
      rebuild();
    });
    // 高さが変更されたら再構築
    track.heightProperty().addListener((observable, oldValue, newValue)->{
      rebuild();
    });
    // クリックすると、その個所にシークする
    track.setOnMouseClicked(e -> seekTo(e));

    // Newly loaded media has a new duration, which changes the scale.
    environ.mediaControl.onLoaded(f->{
      rebuild();
      // 再構築
    });
    
    // 編集中の字幕リストが変更されたら
    slotSource.addChangeListener(listenable->{
      // 再構築
      rebuild();
    });

    // 編集対象のsubSlotが変更されたら
    editing.addSlotChangedListener(listenable->{
      // 再構築
      rebuild();
    });

    // 再生位置に従い
    player.onTimeChanged(t->{
      // Only the cursor moves here; blocks are not rebuilt on time changes.
      updateCursor();
    });
    
  }

  public Pane getRoot() {
    return border.node();
  }
  
  public Pane getContent() {
    return border.node();
  }

  /**
   * 字幕リストを再構築する
   */
  private void rebuild() {

    // 現在編集中のsubSlotを取得
    Slot editingSlot = editing.getCurrentSlot();

    double milliToPixel = getPixelsPerMilli();

    // リセット
    children.clear();
    // Clearing children also removed the cursor, so it is added again after the blocks.
    blocks.clear();

    // seekTo's binary search relies on blocks being added in ascending, non-overlapping time
    // order, as getSlots returns them.
    for (Slot subSlot: slotSource.getSlots()) {
      // Identity comparison marks only the exact slot object being edited as focused.
      SlotBlock node = blockProvider.get().configure(subSlot, milliToPixel, editingSlot == subSlot);
      blocks.add(node);
      children.add(node);
    }

    // 再生位置カーソルを最後に追加
    children.add(cursor);
    // Places the cursor with the same scale as the blocks just built.
    moveCursor(milliToPixel);
  }

  /**
   * ピクセル/msを取得する
   * pixel/ms取得
   */
  private double getPixelsPerMilli() {
    long mediaLengthMilli = player.getDuration();
    double mapWidthPixel = track.getWidth();
    // Example: 600000 ms of media on a 1200 px track gives 0.002 px per ms.
    return (1.0 / mediaLengthMilli * mapWidthPixel);
  }

  /**
   * シークする
   */
  private void seekTo(MouseEvent event) {
    // A zero-width span at the click x; under SPAN_ORDER it matches a block only when start < x <
    // end.
    TimeSpan clicked = new TimeSpan() {
      @Override
      public double getStart() {
        return event.getX();
      }
      @Override
      public double getEnd() {return event.getX();}
    };
    // Example: blocks at 10-50 and 80-120 px; x = 30 hits block 0, x = 60 returns -2, x = 5
    // returns -1, x = 200 returns -3.
    int index = Collections.binarySearch(blocks, clicked, SPAN_ORDER);
    if (index >= 0) {
      SlotBlock node = blocks.get(index);
      node.highlight();
      player.seek(node.getSlot().getRange().getStart());
      return;
    }

    // 挿入位置は-(index)-1である。
    index = -index - 1;
    // A click before the first block, or on an empty track, seeks to the media start.
    if (index == 0) {
      // .......|......  |が0
      player.seek(0);
    } else {
      SlotBlock node = blocks.get(index-1);
      // index-1とindexの間だった
      player.seek(node.getSlot().getRange().getEnd());
    }

  }

  /**
   * カーソルを更新する
   */
  private void updateCursor() {
    // 再生位置に従い、カーソルを移動する。
    moveCursor(getPixelsPerMilli());
  }

  // カーソルを再生位置に応じて移動
  private void moveCursor(double milliToPixel) {
    // Player time converted with the same scale as the blocks.
    double x = player.getTime() * milliToPixel;
    cursor.setStartX(x);
    cursor.setEndX(x);
  }

  @Override
  public Node node() {
    return getContent();
  }
  
  /**
   * 時間を表す2つを、関係に応じてOrder化：
   * 重なる場合は一致とする
   */
  private static Comparator<TimeSpan> SPAN_ORDER = new Comparator() {

    // Touching spans are ordered, not equal: a span ending exactly where another starts comes
    // before it. Overlapping spans compare equal, so the order is only consistent for
    // non-overlapping blocks.
    public int compareSpans(TimeSpan o1, TimeSpan o2) {
      if (o1.getEnd() <= o2.getStart())
        return -1;
      if (o2.getEnd() <= o1.getStart())
        return 1;
      return 0;
    }

    @Override
    public int compare(Object o1, Object o2) {
      // Raw Comparator, so both arguments are cast; a non-TimeSpan argument throws
      // ClassCastException.
      return compareSpans((TimeSpan)o1, (TimeSpan)o2);
    }

  };
  
  @Singleton
  public static class TimelinePaneFactory {
    @Inject
    private Provider<TimelinePane> timelineProvider;
    
    public TimelinePane create(Environment environ) {
      TimelinePane pane = timelineProvider.get();
      // setUp builds the track and registers all listeners, so the pane must not be used before it
      // returns.
      pane.setUp(environ);
      return pane;
    }
  }
}
