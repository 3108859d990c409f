/*
 * Keeps the ordered cut points for one media file, each pinned to a node of a table built from the
 * video track's sync-sample times. startCutting sets up the session and node table and creates a
 * head point on the first node. toggleCutPointAt, removeCutPoint, clearCutPoints and load edit the
 * list. Each of these ends in renumberCutPoints, which sets every point's length up to the next
 * point or to the track end, numbers them from 1, and fires CutPointsChangedEvent to model
 * listeners. The head point at index 0 is kept by every edit path, and startCutting must run
 * before toggling, loading or renumbering, since the nodes and session come from it.
 */
package com.cm55.ve.cut.model;

import com.cm55.eventBus.EventBus;
import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxObservableList;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.mp4.cut.CutSession;
import com.cm55.ve.mp4.cut.TrackInfo;
import com.cm55.ve.media.MediaController;
import com.cm55.ve.playback.BusyModel;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.timeline3.TimePoint;
import com.cm55.ve.timeline3.TimeSeconds;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * カットポイント。
 */
public interface CutPointsModel {
  
  /**
   * Calls init right after obtaining the instance, because init wires the media listener and
   * selection model that the rest of the class relies on.
   */
  @Singleton
  public static class CutPointsModelFactory {
    @Inject
    private Provider<CutPointsModelImpl> modelProvider;
    public CutPointsModel create(Environment environment) {
      CutPointsModelImpl model =modelProvider.get();
      model.init(environment);
      return model;
    }
  }

  public static class CutPointsChangedEvent {
    /**
     * Each event gets a fresh Object as its source, so listeners cannot tell senders apart by it.
     */
    public final Object source;
    CutPointsChangedEvent(Object source) {
      this.source = source;
    }
  }
  
  public static class CutPointsModelImpl implements CutPointsModel {
    
    /**
     * Private to this model instance; only listeners added through addModelListener receive its
     * events.
     */
    private EventBus eventBus = new EventBus();
    
    private File mediaFile;
    
    private Environment environment;
    private BusyModel busyModel;
    private MediaController mediaControl;
    
    // モデル保有
    private FxObservableList<CutPoint> cutPoints;    
    private CutSession cutter;
    @Inject
    private ViewFactory timelineFactory;
    private SpanLayout timeline;
    private TimelineNodes nodes;
    @Inject
    private SelectionModel.SelectionModelFactory selectionModelFactory;
    
    @Inject
    private CutWriter.CutWriterFactory cutWriterFactory;
  
    private SelectionModel selection;
    
    /**
     * Set true by each edit through toggleCutPointAt, removeCutPoint or clearCutPoints; only
     * disable() sets it false.
     */
    private SimpleBooleanProperty enabled = new SimpleBooleanProperty();
    
    private void init(Environment environment) {
      this.environment = environment;
      this.busyModel = environment.busyModel;
      this.mediaControl = environment.mediaControl;
      // The list must exist before the selection model is created below, because bind reads
      // getCutPoints and subscribes to that same list object.
      cutPoints = new FxObservableList<>(); // とりあえず空リストとしておきたい。
      
      // Every media load fires a change event so views redraw, whatever file was loaded.
      mediaControl.onLoaded(e->onMediaChanged(e.file));
      selection =selectionModelFactory.create(mediaControl, this);
    }
    
    public int countEnabled() {
      // Counts the points whose output flag is true; an empty list gives 0.
      return cutPoints.stream().mapToInt(cp->cp.enabled.get() ? 1 : 0).sum();
    }
    
    // 有効化制御
    public void disable() {
      enabled.set(false);
    }
    
    public boolean isEnabled() {
      return enabled.get();
    }
    
    public void enable() {
      enabled.set(true);
    }
    
    public BooleanProperty enabledProperty() {
      return enabled;
    }

    
    /** CutPoint更新リスナーを追加する */
    public void addModelListener(Consumer<CutPointsChangedEvent> l) {    
      eventBus.listen(CutPointsChangedEvent.class, l);
    }
    
    /** 選択関連 */
    public SelectionModel getSelectionModel() {
      return selection;
    }
    
    public void closeCutter() {
      // With no open session this does nothing, so repeated calls are harmless.
      if (cutter != null) {
        cutter.close();
        cutter = null;
      }
    }
    
    /** 新しく編集を始める */
    public void startCutting(File mediaFile, long startMillis, CutSession session) {
      
      // The previous session is closed before the new one replaces it.
      closeCutter();
      mediaControl.loadAt(mediaFile, startMillis);
      this.mediaFile = mediaFile;
      
      this.cutter = session;
      
      TrackInfo videoTrack = cutter.getVideoTrack();
      
      // 同期サンプルの時刻
      double[] times = videoTrack.getSyncTimes();

      // このlayoutは時間テーブルとしてだけ使う。
      nodes = getTimeline().layout(times);
      
      cutPoints.clear();
      TimelineNode availNode = nodes.getFirstNode();
      // If the track yields no nodes, the list stays empty and no head point exists.
      if (availNode != null) {
        CutPoint cutPoint = new CutPoint(availNode);
        // Flipping a point's output flag redraws views without renumbering.
        cutPoint.enabled.addListener((s, o, n)->fireChanged());
        // The head sits on the first node, which getNodeAt never returns, so toggling can never
        // reach or remove it.
        availNode.setCutPoint(cutPoint);
        cutPoints.add(cutPoint);
        renumberCutPoints();
      }
      
    }
    
    private void onMediaChanged(File mediaFile) {
      fireChanged();
    }
    
    /** 指定された場所にカットポイントを挿入する。既にある場合は削除する。 */
    @Override
    public void toggleCutPointAt(TimePoint millis) {
      // Edits are ignored while the busy model reports work in progress.
      if (!busyModel.ensureIdle()) {
        return;
      }
      // Resolves to the nearest node; null when that nearest node is the head's node.
      TimelineNode node = nodes.getNodeAt(millis);
      if (node == null) return;
            
      CutPoint cutPoint = node.getCutPoint();
      if (cutPoint != null) {
        // すでにカットポイントがあるところに指定したのだから、
        // それを削除する
        int where = cutPoints.indexOf(cutPoint);
        if (where >= 0) removeCutPoint(where);
        return;
      }
      
      cutPoint = new CutPoint(node);
      cutPoint.enabled.addListener((s, o, n)->fireChanged());
      node.setCutPoint(cutPoint);
      cutPoints.add(cutPoint);
      
      // Comparing the signum of the long difference avoids truncating large differences to int;
      // 5000 ms against 2000 ms gives 1.
      Collections.sort(cutPoints, new Comparator<CutPoint>() {
        public int compare(CutPoint o1, CutPoint o2) {
          return compareCutPoints(o1, o2);
        }
        private int compareCutPoints(CutPoint cp1, CutPoint cp2) {
          return (int)Math.signum(cp1.getNodeTime().millis - cp2.getNodeTime().millis);
        }
      });
      
      // 状態変化した
      enable();

      renumberCutPoints();
    }
    
    public SpanLayout getTimeline() {
      if (timeline == null) timeline = timelineFactory.create(environment);
      return timeline;
    }
    
    public MediaController getMediaControl() {
      return mediaControl;
    }
    
    /** 切出ポイントのリスト */
    public FxObservableList<CutPoint> getCutPoints() {
      return cutPoints;
    }
    
    
    
    /** 指定されたカットポイントを取り除く。 */
    public void removeCutPoint(int index) {
      // Index 0 and indexes at or past the size throw IllegalArgumentException, which keeps the
      // head point permanent.
      if (index == 0 || index >= cutPoints.size()) throw new IllegalArgumentException();
      CutPoint cutPoint = cutPoints.remove(index);
      // Detaching from the node lets a later toggle on the same node add a point again.
      cutPoint.getNode().setCutPoint(null);
      
      renumberCutPoints();
      // これは状態変化を生じる
      enable();
    }
    
    /** カットポイントをクリア */
    public void clearCutPoints() {
      // Removes from the end down to index 1, so remaining indexes stay valid and the head is
      // kept.
      for (int i = cutPoints.size()-1; i > 0; i--) {
        CutPoint cutPoint = cutPoints.remove(i);
        cutPoint.getNode().setCutPoint(null);
      }
      renumberCutPoints();
      // これは状態変化を生じる
      enable();
    }
     
    public CutWriter createWriter(CutSetting cutSetting) {
      // The writer receives the live list, not a snapshot.
      return cutWriterFactory.create(cutPoints, mediaFile, cutSetting);
    }
    
    /**
     * false returns the current session. true reopens a session on the same source file; the
     * current session is closed only once the new one is open, so a failed reopen keeps it.
     */
    public CutSession getCutter(boolean isNewCutter) {
      // False simply returns the current session, which is null before startCutting or after
      // closeCutter.
      if (isNewCutter == false) return cutter;
      File sourceFile = cutter.getSourceFile();
      try {
        // The new session opens before the old one closes. On IOException the trace is printed and
        // the old session stays current.
        CutSession newCutter = cutterFactory.open(sourceFile);
        cutter.close();
        cutter = newCutter;
      } catch (IOException ex) {
        ex.printStackTrace();
      }
      return cutter;
    }
    
    @Inject private CutSession.CutSessionFactory cutterFactory;
    
    
    /** カットポイントの長さを設定し、番号を付ける。 */
    private void renumberCutPoints() {
      // Example: points at 0 s and 2.5 s on a 10 s track get lengths 2.5 and 7.5 and numbers 1 and
      // 2.
      int number = 1;
      
      // 次のカットポイントまでの長さを設定する。
      for (int i = 0; i < cutPoints.size(); i++) {
        
        double endTime;
        if (i + 1 < cutPoints.size()) {
          endTime = cutPoints.get(i + 1).getNodeSeconds().seconds;
        } else { // 最後
          // 最大時間まで
          endTime = cutter.getVideoTrack().getDurationSeconds();
        }
        CutPoint cutPoint = cutPoints.get(i);
        cutPoint.setDuration(new TimeSeconds(endTime - cutPoint.getNodeSeconds().seconds));
        
        cutPoint.number.set(number++);
      }
      
      // Fires one change event per renumbering, not one per point.
      fireChanged();
    }
    
    // カットポイント変化イベントを伝達する
    private void fireChanged() {
      eventBus.dispatchEvent(new CutPointsChangedEvent(new Object()));
    }

    @Override
    public void save(File file) throws IOException {
      positionFile.writeCutPoints(file, cutPoints);
    }
    
    @Inject
    private CutPosition.CutPositionCsv positionFile;

    @Inject
    private Messages messages;

    @Override
    public void load(File file) throws Exception {
      // Without loaded media an error alert is shown and the file is not read.
      if (mediaFile == null) {
        FxAlerts.error(null, messages.get(Messages.NO_MEDIA_LOADED));
        return;
      }
      List<CutPosition> list = positionFile.readCutPositions(file);
      clearCutPoints();
      
      // Several saved times can snap to the same node; only the first of them creates a point.
      Set<TimelineNode> hasCutPoint = new HashSet<>();

      // 先頭カットポイントはリストから除去する。
      CutPosition head = list.remove(0);
      // Checked only when assertions are enabled.
      assert(head.time.millis == 0);
      // 先頭カットポイントは、既に存在するので、
      // enabledのみを変更するにとどめる。
      CutPoint headCutPoint = cutPoints.get(0);
      headCutPoint.enabled.set(head.output);
      hasCutPoint.add(headCutPoint.node);
      
      // その他のカットポイントを生成追加する
      for (CutPosition cutPosition: list) {
        // Saved times snap to the nearest node, and times nearest the head's node are skipped.
        TimelineNode node = nodes.getNodeAt(cutPosition.time);
        if (node == null) continue;
        if (hasCutPoint.contains(node)) continue;
        hasCutPoint.add(node);
        
        CutPoint cutPoint = new CutPoint(node);
        // The flag and label are set before the listener is attached, so loading fires no
        // per-point events; renumbering fires a single one at the end.
        cutPoint.enabled.set(cutPosition.output);
        node.setCutPoint(cutPoint);
        cutPoint.label.set(cutPosition.memo);
        cutPoint.enabled.addListener((s, o, n)->fireChanged());
        cutPoints.add(cutPoint);
      }
      renumberCutPoints();
    }
  }

  /**
   * 現在のメディアの編集モデルを新しく開始する。
   */
  public void startCutting(File mediaFile, long millis, CutSession session);

  /**
   * Listeners hear every renumbering, media load and output-flag change.
   */
  public void addModelListener(Consumer<CutPointsChangedEvent> l);
  
  /** メディアコントローラを返す。 */
  public MediaController getMediaControl();

  /** 選択関連 */
  public SelectionModel getSelectionModel();  
    
  public FxObservableList<CutPoint> getCutPoints();
  
  /** タイムライン。 */
  public SpanLayout getTimeline();

  /** 指定された番号のカットポイントを削除する。 */
  public void removeCutPoint(int index);
  
  /** 先頭以外のカットポイントをすべて削除する。 */
  public void clearCutPoints();

  /**
   * Adds a point at the node nearest the time, or removes the point already there.
   */
  public void toggleCutPointAt(TimePoint milli);
  
  public CutWriter createWriter(CutSetting cutSetting);
  
  /**
   * True reopens the session on the same source file and closes the old one only after that
   * succeeds.
   */
  public CutSession getCutter(boolean isNewCutter);
  
  public void save(File file) throws IOException;
  
  /**
   * Replaces all points except the head with those read from the file.
   */
  public void load(File file) throws Exception;
  
  public void closeCutter();

  /** 状態変化があったときに有効化する */
  public void enable();

  public void disable();
  
  public boolean isEnabled();
  
  /** 状態変化を示すプロパティ */
  public BooleanProperty enabledProperty();

  /**
   * Counts points with output enabled.
   */
  public int countEnabled();

}
