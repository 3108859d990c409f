package com.cm55.fx;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Window;

/**
 * 入力したあと、ＯＫを押すとその結果を返すダイアログ。入力の際に値を
 * 用意する場合がある。
 *
 * @param <I> 入力タイプ
 * @param <R> 結果タイプ
 */
public abstract class FxOkCancelDlg<I, R> {

  /** ダイアログ・ウィンドウ */
  protected FxDialog<R> dialog;
  
  protected Window window;
  
  /** 結果 */
  private R result = null;
  
  /**
   * ダイアログのコントロールの構築。
   * @param node オーナーノード
   * @return true when the dialog was built by this call, false when it already existed
   */
  protected boolean initialize(FxNode node) {

    // ダイアログが作成済みなら何もしない
    if (dialog != null) return false; 
    
    dialog = new FxDialog<>();
    dialog.setTitle(getTitle());

    DialogPane dialogPane = dialog.getDialogPane();
    // getContent runs once, here, so subclasses create their controls in it and may keep
    // references to them.
    dialogPane.setContent(getContent());
    
    // ダイアログにOK・キャンセルボタンを追加する
    dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
    // This sets back the same pane that was taken from the dialog.
    dialog.getDialog().setDialogPane(dialogPane);
   
    // ＯＫボタンの実装。結果を作成して設定し、nullなら閉じない
    Button btOk = (Button)dialog.getDialogPane().lookupButton(ButtonType.OK);
    // An event filter runs before the button's own handling, so consuming the event here stops the
    // dialog from closing.
    btOk.addEventFilter(ActionEvent.ACTION, event -> {
        result = getOutput();
        // A null result consumes the event, so OK leaves the dialog open.
        if (result == null) event.consume();
      }
    );
    
    // 表示・非表示時の処理を連結
    window = dialogPane.getScene().getWindow();    
    // Subclass hooks, run every time the window is shown or hidden.
    window.setOnShowing(event->onShowing());
    window.setOnHiding(event->onHiding());
    
    return true;
  }
  
  /**
   * ダイアログを表示し、結果を返す。最初に結果がnullとなり、その後実装が
   * 変更する。
   */
    protected R showAndWait(FxNode node, I input) {
    
      // Builds the dialog for subclasses that never call initialize themselves. It does nothing
      // once the dialog exists.
      initialize(node);
      
    // 専用の初期化を行う
    setInput(input);
    
    // 結果をクリアする
    result = null;
    
    // Blocks until the dialog closes; the result stays null when it was cancelled.
    dialog.showAndWait();
    
    // Set by the OK filter or by setResult. Closing the dialog any other way leaves it null.
    return result;
  }
  
  protected void onShowing() {}
  protected void onHiding() {}
  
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
   * @return コンテントの親ノード。{@link FxDialog#getDialogPane()}#setContent()に設定される。
   */
  protected abstract Node getContent();

  /**
   * 入力への応答を行う。再入力の際、入力を利用してプロンプトや初期値を変更する場合もある。
   * @param input 入力
   */
  protected abstract void setInput(I input);

  /**
   * 得られた入力に対して結果を算出する。結果がnullの場合、OKボタンは押せない。
   */
  protected abstract R getOutput();
}
