/*
 * Applies the application look to stages and dialogs. A stage and a dialog both go through
 * applyStyles, which replaces the scene or dialog pane stylesheets with the bundled stylesheet. It
 * also sets the global user-agent stylesheet and adds the application icon to the window. The icon
 * and stylesheet URL are loaded from the same resource folder when the object is created, so
 * missing resources fail at construction.
 */
package com.cm55.ve.style;

import com.cm55.fx.FxDialog;
import com.cm55.fx.FxStage;
import com.google.inject.Singleton;

import javafx.application.Application;
import javafx.collections.ObservableList;
import javafx.scene.image.Image;
import javafx.stage.Stage;

/**
 * 全体的なアプリケーションのスタイル設定を担当する
 */
@Singleton
public class Styles {

  private static final String resourcePath = "/com/cm55/ve/res/";

  /** アイコンファイル */
  private Image icon = new Image(Styles.class.getResourceAsStream(resourcePath+"icon.png"));

  /** スタイルシート */
  String stylesheetUrl = Styles.class.getResource(resourcePath+"stylesheet.txt").toExternalForm();

  /**
   * メインステージにスタイルシートやユーザエージェントなどを反映させる。
   */
  public void applyToStage(FxStage stage) {
    applyStyles(stage.getStage(), stage.getStage().getScene().getStylesheets());
  }

  /**
   * ダイアログにスタイルシートやユーザエージェントなどを反映させる。
   */
  public void applyToDialog(FxDialog<?> dialog) {
    applyStyles(
      (Stage)dialog.getDialogPane().getScene().getWindow(),
      dialog.getDialogPane().getStylesheets()
    );
  }

  /**
   * Apply styles to a stage
   */
  private void applyStyles(Stage stage, ObservableList<String> stylesheets) {

    // スタイルシートをクリア
    stylesheets.clear();

    // ユーザエージェントスタイルシートを設定
    Application.setUserAgentStylesheet("MODENA");

    // スタイルを設定
    stylesheets.add(stylesheetUrl);

    // アイコン
    stage.getIcons().add(icon);
  }
}
