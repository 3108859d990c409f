package com.cm55.ve.timeline2;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxButton;
import com.cm55.fx.FxFilledPane;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxTitledBorder;
import com.cm55.fx.FxUnmanageChild;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.playback.BusyModel;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.settings.AppServices;
import com.cm55.ve.timeline3.TimeRangeImpl;
import com.cm55.ve.waveform.WaveformCache;
import com.google.inject.Inject;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;

/**
 * Timeline panel with a fixed center mark line and a waveform generation button.
 */
public class TimelinePanel implements FxNode {

  /**
   * ルートコンテナ
   */
  private Pane pane;

  /**
   * ルートコンテナに属する各コントロールの集合
   */
  private ObservableList<Node> children;

  /**
   * ルートコンテナ横幅制約を表す矩形。
   */
  private Rectangle clip;

  /**
   * TimelineCanvas 本体。
   * タイムスケールおよび波形を含む。
   */
  protected Timeline timeline;

  /**
   * 再生位置を示す固定マーカー（中央の縦線）。
   * タイムラインは常にこの線が画面中央に来るように横移動する。
   */
  private Line markLine;

  /**
   * 表示範囲を示すViewSpanデータモデル（開始と終了）を保持。
   */
  private ViewSpanModel viewSpan = new ViewSpanModel();

  private FxNode titledPane;
  
  /**
   * 波形生成ボタン。
   */
  private FxButton generateButton;
  
  private Environment environment;

  TimelineMetrics metrics;
  
  @Inject
  private Messages messages;
  
  @Inject
  private WaveformLoader waveformLoader;
  
  /** 波形生成中のbusy状態を示すコンポーネント */
  @Inject
  private BusyMessage busyMessage;
  
  /**
   * メディアの全長を保持。
   */
  private long mediaLength;
  
  /**
   * （内部用）幅変更時に無限ループを防止するためのフラグ。
   */
  boolean updating = false;
  
  /**
   * 初期化メソッド。
   *  再生ライン直下に波形生成ボタン配置
   *  環境から再生状態の変化を監視し波形を表示
   *  再生時刻の変化を監視し画面下部を更新
   *  ViewSpanモデルと再生位置を同期
   */
  protected void initialize(Environment environ, Timeline timeline) {
    // initialize() must run on the timeline first, because its metrics are read here.
    this.metrics = timeline.metrics;
    initializeLayout(environ, timeline, metrics.getTotalHeight());
  }

  public TimelineMetrics getMetrics() {return metrics;}
  
  protected void initializeLayout(Environment environ, Timeline timeline, int timelineHeight) {

    this.environment = environ;
    this.timeline = timeline;

    // このコンポーネントのviewSpanとtimelineのviewSpanを一致させよう
    timeline.bindViewSpan(viewSpan);

    pane = new Pane();

    // Tracksコンポーネントにタイトルを付ける
    FxUnmanageChild unmanageChild = new FxUnmanageChild(FxNode.wrap(pane));
    titledPane = new FxTitledBorder(messages.get(Messages.MSG_TITLE), 
      new FxFilledPane(unmanageChild));
    
    children = pane.getChildren();
    // Min, pref and max are all set to the same value, which fixes the pane at the timeline
    // height.
    pane.setMinHeight(timelineHeight);
    pane.setPrefHeight(timelineHeight);
    pane.setMaxHeight(timelineHeight);

    // 自身の幅が変化した場合の処理
    pane.widthProperty().addListener((observable, oldValue, newValue) -> {
      this.onWidthChanged();
    }); 

    // The clip width starts at 0 and is set in onWidthChanged, so nothing outside the pane's width
    // is drawn.
    clip = new Rectangle(0, 0, 0, timelineHeight);
    pane.setClip(clip);

    // Generate wavefile
    generateButton = new FxButton(messages.get(Messages.MSG_GENERATE), (b) -> {
      generateWaveform();
    });

    markLine = new Line(0, 0, 0, timelineHeight);
    markLine.setStroke(Color.RED);
    children.addAll(timeline, generateButton.node(), markLine);

    // On each load, the old waveform is cleared first; the generate button is then shown only when
    // no cache could be loaded.
    environ.mediaControl.onLoaded(event -> {

      // Generate waveform
      timeline.getWaveformView().setWaveform(null);
      boolean gotCached = loadCachedWaveform();
      generateButton.setVisible(!gotCached);  // if cache file is loaded, we do not need to generate.
      // The media length is set after the waveform, and it resets the view to time 0.
      this.setMediaLength(event.length);
      
    });
    environ.mediaControl.onTimeChanged(event -> updateTimeSpan(false));

  }

  public ViewSpanModel getViewSpan() {return viewSpan;}

  private void generateWaveform() {
    BusyModel busyModel = environment.busyModel;
    // Do nothing unless idle
    if (!busyModel.ensureIdle()) return;

    // Media file does not exist, return
    if (environment.mediaControl.getFile() == null) {
      FxAlerts.error(FxNode.wrap(timeline), messages.get(Messages.MSG_NO_MEDIA));
      return;
    }
    
    // Busy is ended in the callback on both success and failure, so every begin here is matched by
    // an end.
    busyModel.begin(busyMessage);
    generateButton.setVisible(false);

    waveformLoader.generateWaveform(environment.mediaControl.getFile(), environment.appServices, 
        generateButton, waveform -> {
      if (waveform == null) {
        // On failure the button comes back so the user can try again.
        generateButton.setVisible(true);  // if failed, we need to do the same operation again.
      } else {
        generateButton.setVisible(false); // Show the generated waveform
        timeline.getWaveformView().setWaveform(waveform);
      } 
      busyModel.end(busyMessage);
    });
  }

  private boolean loadCachedWaveform() {
    AppServices services = environment.appServices;
    WaveformCache waveform = waveformLoader.loadWaveform(environment.mediaControl.getFile(), services);
    
    if (waveform != null) {
      timeline.getWaveformView().setWaveform(waveform);
      return true;
    }
    return false;
  }

  public double getMarkX() {return markLine.getStartX();}

  private void onWidthChanged() {

    // ignored when being updated
    if (updating) return;
    
    // Clip to our width
    double width = pane.getWidth();
    clip.setWidth(width);

    // Set the marker at the center of our width
    markLine.setStartX(width / 2);
    markLine.setEndX(width / 2);

    // Update the display range of our view to match our width.
    updateTimeSpan(false);
    
  }

  private void setMediaLength(long length) {
    mediaLength = length;
    
    // Show the range from the start of the media
    updateTimeSpan(true);
  }

  /**
   * 再生範囲を変更し、波形ビューに通知。
   * @param resetMediaTime 
   */
  private void updateTimeSpan(boolean resetMediaTime) {

    // If the timeline is absent, do not update
    if (timeline == null) return;
    
    // Avoid infinite recursive calling
    updating = true;
    try {

      // マークを表す線の位置を取得
      double currentMarkX = markLine.getStartX();

      // 現在のメディアタイム
      long mediaTime = 0;
      if (!resetMediaTime) {
        mediaTime = environment.mediaControl.getTime();
      }
      
      // 表示範囲の決定
      long rangeStart = (long) (mediaTime - currentMarkX * TimelineConstants.MILLIS_PER_PIXEL);
      long rangeEnd = (long) (mediaTime + (pane.getWidth() - currentMarkX) * TimelineConstants.MILLIS_PER_PIXEL);
      
      // The span is clamped to 0 and mediaLength; before any media is loaded, mediaLength is 0.
      rangeStart = Math.max(rangeStart, 0);
      rangeEnd = Math.min(rangeEnd, mediaLength);

      // ViewSpanModel は内部に「開始時刻」「終了時刻」を保持し、リスナーに変更を通知。
      TimeRangeImpl timeSpan;
      try {
        timeSpan = TimeRangeImpl.between(rangeStart, rangeEnd);
      } catch (RuntimeException ex) {
        // The values are logged before rethrowing, so it shows which range was rejected.
        System.err.println(currentMarkX + "," + mediaTime + "," + rangeStart + "," + rangeEnd);
        throw ex;
      }
          
      // Shift the timeline so that the media time sits under the mark line.
      double timelinePos = currentMarkX - mediaTime * TimelineConstants.PIXELS_PER_MILLI;
      timeline.setLayoutX(timelinePos);
      
      viewSpan.setSpan(timeSpan);
      
    } finally {
      updating = false;
    }
  }
  
  /** Trackを含むコンテナペインを返す */
  public Pane getPane() {return pane;}

  /** Trackを囲むタイトル付きペインを返す */
  public Pane getTitledPane() {return (Pane)titledPane.node();}

  /** ルートパネルを返す */
  public Pane getRootPane() {return (Pane)titledPane.node();}

  @Override
  public Node node() {return getRootPane(); }

}
