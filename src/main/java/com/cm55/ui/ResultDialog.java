package com.cm55.ui;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.stage.Window;

/**
 * 入力したあと、ＯＫを押すとその結果を返すダイアログ。入力の際に値を
 * 用意する場合がある。
 *
 * @param <I> 入力タイプ
 * @param <R> 結果タイプ
 */
public abstract class ResultDialog<I, R> {

  /** ダイアログ・ウィンドウ */
  protected Dialog<R> dialog;
  
  protected Window window;
  
  /** 結果 */
  private R result = null;
  
  /**
   * ダイアログのコントロールの構築。
   * @param node オーナーノード
   */
  protected boolean createDialog(Node node) {

    // ダイアログが作成済みなら何もしない
    if (dialog != null) return false; 
    
    dialog = new Dialog<>();
    dialog.setTitle(getTitle());

    DialogPane dialogPane = dialog.getDialogPane();
    dialogPane.setContent(createContent());
    
    // ダイアログにOK・キャンセルボタンを追加する
    dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
    // This sets back the same pane that was taken from the dialog.
    dialog.setDialogPane(dialogPane);
   
    // ＯＫボタンの実装。結果を作成して設定し、nullなら閉じない
    Button btOk = (Button)dialog.getDialogPane().lookupButton(ButtonType.OK);
    btOk.addEventFilter(ActionEvent.ACTION, event -> {
        result = computeResult();
        // A null result consumes the event, so OK leaves the dialog open.
        if (result == null) event.consume();
      }
    );
    
    // 表示・非表示時の処理を連結
    window = dialogPane.getScene().getWindow();    
    window.setOnShowing(event->onShown());
    window.setOnHiding(event->onHidden());
    
    return true;
  }
  
  /**
   * ダイアログを表示し、結果を返す。最初に結果がnullとなり、その後実装が
   * 変更する。
   */
    protected R showDialog(Node node, I input) {
    
      createDialog(node);
      
    // 専用の初期化を行う
    initialize(input);
    
    // 結果をクリアする
    result = null;
    
    // Blocks until the dialog closes; the result stays null when it was cancelled.
    dialog.showAndWait();
    
    return result;
  }
  
  protected void onShown() {}
  protected void onHidden() {}
  
  protected void setResult(R result) {
    // Setting the dialog's result also closes the dialog.
    this.dialog.setResult(result);
    this.result = result;
  }
  
  /**
   * dialogのタイトルを取得する。
   * @return dialogのタイトルとなる文字列を返す
   */
  protected abstract String getTitle();
  
  /**
   * ダイアログのコンテントを作成する。
   * @return コンテントの親ノード。{@link Dialog#getDialogPane()}#setContent()に設定される。
   */
  protected abstract Node createContent();

  /**
   * 入力への応答を行う。再入力の際、入力を利用してプロンプトや初期値を変更する場合もある。
   * @param input 入力
   */
  protected abstract void initialize(I input);

  /**
   * 得られた入力に対して結果を算出する。結果がnullの場合、OKボタンは押せない。
   */
  protected abstract R computeResult();
}
