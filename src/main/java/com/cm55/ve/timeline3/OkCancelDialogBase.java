/*
 * Base for OK/Cancel dialogs. When the base class reports it built the dialog, this class
 * positions it around the owner node through RelocateAroundNode.ForDialog and applies the injected
 * styles. showAndWait only delegates to the superclass.
 */
package com.cm55.ve.timeline3;

import com.cm55.fx.FxNode;
import com.cm55.fx.FxOkCancelDlg;
import com.cm55.fx.util.RelocateAroundNode;
import com.cm55.ve.style.Styles;
import com.google.inject.Inject;

/**
 * スタイルを自動的に適用するOkCancelDialog。
 * 定型的なのでこのクラスを使うべき
 */
public abstract class OkCancelDialogBase<I, R> extends FxOkCancelDlg<I, R> {

  @Inject private Styles styles;
  
  @Override
  protected boolean initialize(FxNode owner) {
    if (super.initialize(owner)) {
      new RelocateAroundNode.ForDialog(owner, dialog);
      styles.applyToDialog(dialog);
      return true;
    }
    return false;
  }
  
  @Override
  protected R showAndWait(FxNode owner, I initial) {
    return super.showAndWait(owner, initial);
  }

}
