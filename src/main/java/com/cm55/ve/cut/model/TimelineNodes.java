/*
 * Wraps an array of nodes sorted by start time and answers time queries by binary search on start
 * milliseconds. binarySearch turns the Arrays.binarySearch result into a Lookup that names the
 * exact match, or the neighbours before and after the time. resolveNode picks the exact or nearest
 * node, getNodeAt hides the first node, and getNodesIn turns two lookups into an inclusive index
 * range. The array must already be sorted ascending; nothing checks this.
 */
package com.cm55.ve.cut.model;

import com.cm55.ve.timeline3.TimePoint;
import com.cm55.ve.timeline3.TimeRange;
import com.cm55.ve.timeline3.TimeSeconds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 時刻順に並んだタイムライン・ノードの集合。
 */
public class TimelineNodes {

  /** ソート済みのノード */
  private TimelineNode[] nodes;

  /** コンストラクタ。時刻でソート済みのノードを指定する。 */
  public TimelineNodes(TimelineNode[] nodes) {
    // Null is rejected; an empty array is accepted, and getFirstNode then returns null.
    if (nodes == null) throw new NullPointerException();
    this.nodes = nodes;
  }

  public TimelineNode getFirstNode() {
    return getNode(0);
  }

  public TimelineNode getNode(int i) {
    // Out-of-range indexes give null instead of throwing.
    if (i < 0) return null;
    if (i >= nodes.length) return null;
    return nodes[i];
  }
  
  /** 指定された時間の範囲内にあるノードを返す。 */
  public TimelineNode[] getNodesIn(TimeRange timeSpan) {
    // Example with nodes at 0, 1000 and 2000 ms: a span from 500 to 1500 gives forward 1 and
    // backward 1, so only node 1. A span from 1200 to 1800 gives forward 2 and backward 1, so the
    // result is empty.
    Integer forward = lookup(timeSpan.getStart()).getForwardIndex();
    if (forward == null) return new TimelineNode[0];
    Integer backward = lookup(timeSpan.getEnd()).getBackwardIndex();
    if (backward == null) return new TimelineNode[0];
    List<TimelineNode> list = new ArrayList<>();
    for (int i = forward; i <= backward; i++) {
      list.add(nodes[i]);
    }
    return list.toArray(new TimelineNode[0]);
  }

  /** 指定されたミリ秒位置に最も近いノードを返す。それが先頭ノードの場合にはnullを返す。 */
  public TimelineNode getNodeAt(TimePoint milli) {
    TimelineNode node = resolveNode(milli);
    if (node == null) return null;
    // The first node is never returned, so times nearest it resolve to null.
    if (node == nodes[0]) return null;
    return node;
  }
  
  /** 指定されたミリ秒位置、または最も近いノードを返す。 */
  private TimelineNode resolveNode(TimePoint milli) {
    Lookup l = binarySearch(milli);
    switch(l.kind) {
    case JUST:
      return nodes[l.justIndex];
    case PREV:
      return nodes[l.prevIndex];
    case NEXT:
      return nodes[l.nextIndex];
    case BOTH:
    default:
      TimelineNode prevNode = nodes[l.prevIndex];
      TimelineNode nextNode = nodes[l.nextIndex];
      // Ties go to the later node because the test is strict; with nodes at 1000 and 2000, a time
      // of 1500 gives 2000.
      if (Math.abs(prevNode.getStartTime().millis - milli.millis) < Math.abs(nextNode.getStartTime().millis - milli.millis)) {
        return prevNode;
      } else return nextNode;
    }
  }

  /** 指定された位置の前後のノード */
  private Lookup lookup(long milli) {
    return binarySearch(new TimePoint(milli));
  }
  
  private Lookup binarySearch(TimePoint milli) {

    // Arrays.binarySearchを使いたいのでダミーのノードを作る。
    TimelineNode key = new TimelineNode() {
      public TimeSeconds getStartSeconds() {throw new RuntimeException("not supported");}
      public TimePoint getStartTime() {
        return milli;
      }
      public void setCutPoint(CutPoint cutPoint) {
        throw new RuntimeException("not supported");
      }    
      @Override
      public CutPoint getCutPoint() {
        throw new RuntimeException("not supported");
      }
      @Override
      public int getIndex() {
        throw new RuntimeException("not supported");
      }
    };
    
    // ＜素の挙動＞
    // 完全にマッチするものがあったら、そのノードのインデックス
    // マッチするものがない場合は、マイナスを返すが、
    // その1の補数は、keyより大きい最初の要素の、配列上の位置を示す

    int k = Arrays.binarySearch(nodes, key, new Comparator<TimelineNode>() {
      public int compare(TimelineNode o1, TimelineNode o2) {
        return compareNodes(o1, o2);
      }
      private int compareNodes(TimelineNode n1, TimelineNode n2) {
        return n1.getStartTime().compareWith(n2.getStartTime());
      }
    });
    
    // 完全にマッチした場合は、justだけ返す。
    if (k >= 0) return new Lookup(null, k, null);
    
    // 完全マッチしなかった。
    k++;
    // Turns the negative result into the insertion point -(k+1). With nodes at 0, 1000 and 2000,
    // searching 1500 returns -3, so k becomes 2 and the Lookup has prev 1 and next 2.
    k = -k;

    // keyは最小値なので前のノードなし
    if (k == 0) return new Lookup(null, null, 0);
    
    // keyは最大値なので次のノードなし。
    if (nodes.length <= k) return new Lookup(nodes.length-1, null, null);
    
    return new Lookup(k-1, null, k);
  }
  
  // 完全マッチ、前マッチ、後マッチ、その両方マッチ
  enum Match {
    JUST, PREV, NEXT, BOTH
  }
  
  /**
   * Exactly one of three shapes holds: just alone, prev and/or next, never just together with a
   * neighbour. The constructor derives kind from which indexes are non-null.
   */
  static class Lookup {
    Match kind;
    Integer prevIndex;
    Integer justIndex;
    Integer nextIndex;
    
    public Lookup(Integer prev, Integer just, Integer next) {
      this.prevIndex = prev;
      this.justIndex = just;
      this.nextIndex = next;
      if (just != null) kind =  Match.JUST;
      else if (prev != null && next != null) kind = Match.BOTH;
      else if (prev != null) kind = Match.PREV;
      else kind = Match.NEXT;
    }
    
    /**
     * Gives the first node at or after the time, or null when none exists.
     */
    public Integer getForwardIndex() {
      if (justIndex != null) return justIndex;
      if (nextIndex != null) return nextIndex;
      return null;
    }
    
    /**
     * Gives the last node at or before the time, or null when none exists.
     */
    public Integer getBackwardIndex() {
      if (justIndex != null) return justIndex;
      if (prevIndex != null) return prevIndex;
      return null;
    }
  }

}
