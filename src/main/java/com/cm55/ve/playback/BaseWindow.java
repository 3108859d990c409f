/*
 * Base for application windows: initialize builds a per-window Environment, an FxStage, and a
 * scene whose center is the subclass content, then hooks the close request. getContent fills the
 * environment with the injected shared services and fresh per-window objects before calling
 * createContent, so subclasses always see a populated environment; it relies on initialize having
 * created environ first. Closing is refused while a task is busy or when canClose returns false.
 * Otherwise finish runs the registered close actions, saves the window bounds, deletes created
 * services, disables the tick relay, and finally calls onClose.
 */
package com.cm55.ve.playback;

import com.cm55.fx.FxButton;
import com.cm55.fx.FxParent;
import com.cm55.fx.FxScene;
import com.cm55.fx.FxStage;
import com.cm55.fx.winBounds.WindowBounds;
import com.cm55.fx.winBounds.WindowBoundsPersister;
import com.cm55.ve.settings.AppServices;
import com.cm55.ve.settings.BoundsStorage;
import com.cm55.ve.style.Styles;
import com.cm55.ve.timeline2.TimelineMetrics;
import com.cm55.ve.timeline3.Scheduler;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import javafx.application.HostServices;
import javafx.event.EventHandler;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.WindowEvent;

public abstract class BaseWindow {

  /** 環境 */
  protected Environment environ;
  
  /** メインとなるステージ */
  private FxStage stage;

  /** メインとなる親パネル */
  private FxParent content;

  /* --- 各種注入オブジェクト */
  
  /** tick中継器 */
  @Inject private TickRelay tickRelay;
  
  /** 各種サービス */
  @Inject private AppServices services;
  
  /** 処理中状態 */
  @Inject private BusyModel busyModel;
  
  /** ウィンドウスタイル   */
  @Inject private Styles styles;
  
  /** スケジューラー */
  @Inject private Scheduler scheduler;
  
  /** ウィンドウクローズ時に実行すべきアクションリスト */
  private List<Runnable> onCloseActions = new ArrayList<>();
  
  /** ウィンドウ境界 */
  private WindowBoundsPersister boundsPersister;
  
  /**
   * 生成時に呼び出される  
   */
  public void initialize(boolean develMode, HostServices hostServices) {

    environ = new Environment();
    environ.develMode = develMode;
    environ.hostServices = hostServices;
    environ.title = getTitle();    
    stage = new FxStage();
    // The environment keeps the stage's title property so content can change the window title
    // later.
    environ.titleProperty = stage.titleProperty();
     
    // クローズイベントのハンドリング
    // ただし不要な場合もありえるので、その場合は独自にリスナーを設定すると良い
    stage.setOnCloseRequest(new EventHandler<WindowEvent>() {

      public void handleClose(WindowEvent event) {

        // 処理中ステータスなら処理中ダイアログが出て後は何もしない
        if (!getEnvironment().busyModel.ensureIdle()) {
          event.consume();
          return;
        }
        
        // クローズ可能でなければ消費して何もしない。
        // このケースにおいてはダイアログ等で終了してよいかの選択が為されているはず
        if (!canClose()) {
          event.consume();
          return;
        }

        // クローズ後のfinish()呼び出し(基本フック用処理)
        finish();   
      }
      
      @Override
      public void handle(WindowEvent event) {
        handleClose(event);
      }
    });

    BorderPane borderPane = new BorderPane() {
      @Override
      public void layoutChildren() {
        // Each layout pass turns the developer button red and schedules the color's removal after
        // a delay of 20, so frequent relayouts show up as a flashing button.
        environ.devButton.setBackgroundColor(Color.RED);
        scheduler.schedule(20, () -> {
          environ.devButton.removeBackgroundColor();
        });
        super.layoutChildren();
      }
    };
    // getContent is first called here, which fills environ's injected fields and builds the
    // subclass content.
    borderPane.setCenter(getContent().node());
    
    FxScene scene = new FxScene(FxParent.wrap(borderPane));
    stage.setScene(scene);

    styles.applyToStage(stage);

    stage.initModality(Modality.NONE);
    
    /* 境界(位置とサイズ)の保存と復帰を行う */
    Class<? extends WindowBounds> windowBoundsClass = getBoundsClass();
    // A null bounds class means the window's position and size are neither restored nor saved.
    if (windowBoundsClass != null) {
      boundsPersister = new WindowBoundsPersister(stage,  
        new BoundsStorage(windowBoundsClass));
    }
  }

  /**
   * タイトルバーに表示されるタイトルを求める
   */
  protected abstract String getTitle();
  
  protected void addOnCloseAction(Runnable run) {
    onCloseActions.add(run);
  }
  
  /**
   * Boundsストレージクラスを返す。null可
   */
  protected abstract <T extends WindowBounds> Class<T> getBoundsClass();
  
  /**
   * ウィンドウを閉じる際の確認。
   * 既定の実装は問題なくtrue
   */
  protected boolean canClose() {
    return true;
  }  
  
  public Environment getEnvironment() {
    return environ;
  }
  
  /**
   * ステージを表示し、閉じられた後に指定処理を実行する
   */
  public void showThen(Runnable finished) {
    // showAndWait blocks until the stage closes, so finished runs only afterwards.
    stage.showAndWait();
    finished.run();
  }
  
  public final FxParent getContent() {
    // Built once, and later calls return the same content; environ must already exist because its
    // fields are written here.
    if (content == null) {
      
      // 環境を設定する
      environ.tickRelay = tickRelay;
      environ.appServices = services;
      environ.busyModel = busyModel;
      environ.timelineMetrics = new TimelineMetrics();
      environ.devButton = new FxButton("開発用");
      content = createContent();
    }
    return content;
  }
  
  protected abstract FxParent createContent();

  /**
   * ウィンドウが閉じられる際に行う動作を行う（基本版）
   */
  public final void finish() {
    // Close actions run first in the order they were added; then bounds are saved, services are
    // deleted, and ticks are stopped; onClose comes last.
    for (Runnable run: onCloseActions) run.run();
    if (boundsPersister != null) boundsPersister.finish();
    services.deleteCreated();
    tickRelay.setEnabled(false);
    onClose();
  }

  /**
   * finish()の最後に呼ばれるフック
   */  
  protected void onClose() {}
}
