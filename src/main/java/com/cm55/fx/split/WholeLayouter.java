package com.cm55.fx.split;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out all parts and dividers of a SplitPane when no divider is being dragged.
 * <UL>
 * <LI>Collapsed parts are hidden, and so is the divider that would follow them.
 * <LI>A part without a size takes it from its ratio, or else from its preferred size.
 * <LI>Fixed parts keep their size; the other parts share what is left, in proportion to their
 * sizes.
 * </UL>
 * The sizes and ratios it computes are written back into the parts.
 */
public class WholeLayouter {

  private SplitPane pane;
  
  private AxisLayout adapter;
  
  public WholeLayouter(SplitPane pane, AxisLayout adapter) {
    this.pane = pane;
    this.adapter = adapter;
  }
  
  void apply() {
    // The lists are read on every pass, so parts added or collapsed since the last pass are taken
    // into account.
    List<Part> parts = pane.parts;
    List<Divider> dividers = pane.dividers;
    
    // 表示するパーツ
    List<Part> shown = new ArrayList<>();
    for (Part part: parts) {
      // Collapsed parts keep their size and ratio, so they return at the same size when shown
      // again.
      part.node.setVisible(!part.collapsed);
      if (!part.collapsed) shown.add(part);
    }
    
    // Only the dividers between shown parts take room, so available is recomputed for them. It is
    // written back into the adapter, where DragLayouter reads it for the ratios.
    adapter.recalc();
    // Example: 3 dividers and 2 shown parts give 3 - 1 = 2 hidden dividers; with thickness 5,
    // available grows by 10. With no shown parts, all 3 count as hidden.
    int hiddenDividers = dividers.size() - Math.max(0, shown.size() - 1);
    double available = adapter.available + hiddenDividers * adapter.dividerThickness.get();
    adapter.available = available;
    
    // The pane has no size yet: nothing is laid out, so that stored ratios are not lost.
    if (available <= 0 || shown.isEmpty()) return;
    
    // サイズのないパーツは比率か推奨サイズからサイズを得る
    for (Part part: shown) {
      if (part.size != null) continue;
      // A ratio makes the size follow the current pane size. Only the preferred size is absolute.
      if (part.ratio != null) part.size = part.ratio * available;
      else part.size = adapter.prefSize(part.node);
    }
    
    // 固定パーツ以外で残りを分け合う
    double fixedTotal = 0, freeTotal = 0;
    List<Part> free = new ArrayList<>();
    for (Part part: shown) {
      if (part.fixed) fixedTotal += part.size;
      else {
        free.add(part);
        freeTotal += part.size;
      }
    }
    // With every part fixed, the last one takes up the difference.
    if (free.isEmpty()) {
      Part last = shown.get(shown.size() - 1);
      free.add(last);
      // That part leaves the fixed total, so it is sized as the only free part.
      fixedTotal -= last.size;
      freeTotal = last.size;
    }
    double rest = Math.max(0, available - fixedTotal);
    for (Part part: free) {
      // Example: available 300, fixed total 100, free parts 100 and 300. rest is 200, so they get
      // 50 and 150.
      if (freeTotal > 0) part.size = rest * part.size / freeTotal;
      else part.size = rest / free.size();
    }
    
    // 配置する。ディバイダはその左（上）のパーツの番号のものを使う
    for (Divider divider: dividers) divider.setVisible(false);
    double position = 0;
    for (int i = 0; i < shown.size(); i++) {
      Part part = shown.get(i);
      adapter.setPosition(part.node, position);
      adapter.setSize(part.node, part.size);
      part.ratio = part.size / available;
      position += part.size;
      if (i == shown.size() - 1) break;
      // The index is taken in all parts, not among the shown ones, so the divider after a
      // collapsed part stays hidden.
      Divider divider = dividers.get(parts.indexOf(part));
      divider.setVisible(true);
      adapter.setDividerPosition(divider, position);
      position += adapter.dividerThickness.get();
    }
  }
}
