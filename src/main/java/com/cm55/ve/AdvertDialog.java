/*
 * Shows an undecorated dialog with read-only advertisement text, a countdown label and a skip
 * button that stays hidden until the countdown ends. showAdvert builds the content and then blocks
 * in showAndWait. buildContent starts a background CountdownThread that ticks once a second and
 * hands each label update and the final button reveal to the JavaFX thread through
 * Platform.runLater. Pressing skip stores a result object for the dialog. AdvertLauncher and
 * launchDemo open the dialog from a standalone demo window.
 */
package com.cm55.ve;

import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxButton;
import com.cm55.fx.FxDialog;
import com.cm55.fx.FxLabel;
import com.cm55.fx.FxTextArea;
import com.cm55.fx.FxTitledBorder;
import com.cm55.ve.style.Styles;
import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.util.Optional;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.text.Font;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * 広告ダイアログ
 *
 */
public class AdvertDialog extends Dialog<Object> {

  /** カウントダウン秒数 */
  private static final int COUNTDOWN_SECONDS = 10;
    
  /**
   * Filled only by Guice field injection, so the dialog must come from an injector; if constructed
   * with new, buildContent fails at applyToDialog.
   */
  @Inject Styles styles;
  
  private FxLabel countdownLabel;
  private FxButton skipButton;
  
  private static final int FONT_SIZE = 16;

  private void buildContent() {
            
    // Created first because the layout below places it, and the countdown later makes it visible.
    skipButton = new FxButton("SKIP",  e->skip());
    
    DialogPane dialogPane = getDialogPane();    
    // Applies the shared style to this dialog through an FxDialog wrapper.
    styles.applyToDialog(new FxDialog(this));
    
    
    FxTextArea textArea = new FxTextArea();
    textArea.setFont(Font.font(null, FONT_SIZE));
    textArea.setWrapText(true);
    textArea.setEditable(false);
    textArea.node().setPrefWidth(600);
    textArea.setPrefHeight(400);
    
    textArea.setText(
        "The following is an advertisement of our another product 'Shouhin Staff II'.\n"
      + "Currently it's only for Japanese people because every words in the system is in Japanese language "
      + "and its functionalities are for Japanese currency and taxes etc.\n"
      + "Sorry for incovenience.\n"
      
      + "\n"      
      + "[サンプルソフト工房からのお知らせ]\n"
      + "\n"
      + "商品スタッフⅡは、お手持ちのパソコンがPOSレジになる販売管理システムとして2008年に公開しました。"
      + "現在まで、ホームセンター・自転車販売店・おみやげ店・薬局・農産物直売所等、多くのユーザ様にお使い頂き、"
      + "機能追加・改良を重ねた極めて多機能なソフトウェアです。\n"
      + "\n"

      + "2019年5月に軽減税率対応その他の機能追加を行ったVer.2を発表しました。是非お試しください。\n"
      + "https://vendor.example"
    );
    
    FxTitledBorder adborder = new FxTitledBorder("Advertisement", new FxBorderPane.Hor(null, textArea, null));
    
    FxBorderPane.Ver ver = new FxBorderPane.Ver(null, 
      adborder, 
      new FxBorderPane.Hor( 
          countdownLabel = new FxLabel(""),
          null, 
          skipButton
      ) 
    );
    // The font is set after the layout expression, because countdownLabel is assigned inside that
    // expression.
    countdownLabel.node().setFont(Font.font(null, FONT_SIZE));
    skipButton.setVisible(false);
    
    // Must run before the dialog is shown, which holds because showAdvert calls buildContent
    // before showAndWait.
    initStyle(StageStyle.UNDECORATED);
    dialogPane.setContent(ver.node());   
    
    // Counting starts here while content is being built, just before showAndWait, rather than at a
    // later moment.
    new CountdownThread().start();  
  }

  /**
   * 広告表示カウントダウン。
   *
   */
  class CountdownThread extends Thread {
    
    @Override
    public void run() {
      // With COUNTDOWN_SECONDS at 10, the label reads "SKIP TO 10 SECONDS" down to "SKIP TO 1
      // SECONDS", about one second apart.
      for (int count = COUNTDOWN_SECONDS; count > 0 ; count--) {
        updateCountdown(count);
        try { Thread.sleep(1000); } catch (InterruptedException ex) {}
      }
      // A count of zero clears the label, and the skip button appears roughly ten seconds after
      // the thread started.
      updateCountdown(0);
      showSkipButton();
    }  
  }
  
  /**
   * カウントダウンラベルを更新する。
   */
  private void updateCountdown(int count) {
    // The countdown thread is not the JavaFX thread, so label changes are queued to run there.
    Platform.runLater(() -> {
      if (count == 0) countdownLabel.setText("");
      else countdownLabel.setText("SKIP TO " + count + " SECONDS");
    });
  }

  /**
   * スキップボタンを表示
   */
  private void showSkipButton() {
    Platform.runLater(() -> {
      skipButton.setVisible(true);
    });
  }
  
  /**
   * スキップ
   */
  private void skip() {
    // The new Object becomes the dialog result, which showAndWait returns.
    setResult(new Object());
  }
  
  /**
   * 広告ダイアログを表示する。
   */
  public Optional<Object> showAdvert() {
    buildContent();
    // Blocks the caller until the dialog is closed.
    return super.showAndWait();
  }
  
  /**
   * 広告ダイアログデモ用ランチャ。
   *
   */
  public static class AdvertLauncher extends Application {
    
    @Override 
    public void start(Stage stage) {      
      Injector injector = Guice.createInjector();      
      Button button = new Button("execute");
      button.setOnAction(e -> {
        // The injector has no bindings, so each click asks it for an AdvertDialog with styles
        // injected and shows a freshly built advert.
        injector.getInstance(AdvertDialog.class).showAdvert();
      });      
      Scene scene = new Scene(button);
      
      stage.setScene(scene);
      stage.show();
    }
  }
  
  /**
   * 広告ダイアログデモ用ランチャー
   */
  public static void launchDemo(String[] args) throws Exception {
    AdvertLauncher.launch(AdvertLauncher.class, new String[0]);
  }
}
