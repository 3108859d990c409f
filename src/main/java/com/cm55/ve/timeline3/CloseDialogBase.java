/*
 * Base for close-only dialogs that applies the injected application styles to the dialog when it
 * is first built.
 */
package com.cm55.ve.timeline3;

import com.cm55.fx.FxCloseDlg;
import com.cm55.ve.style.Styles;
import com.google.inject.Inject;

/**
 * スタイルを自動的に適用するCloseDialog。
 * 定型的なのでこのクラスを使うべき
 */
public abstract class CloseDialogBase<I, R> extends FxCloseDlg<I, R> {

  @Inject private Styles styles;
  
  @Override
  protected void initialize() {
    // Once the dialog exists, repeated initialize calls return here, so it is neither rebuilt nor
    // restyled.
    if (this.dialog != null) return;
    super.initialize();
    styles.applyToDialog(dialog);
  }

}
