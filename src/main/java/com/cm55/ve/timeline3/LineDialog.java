/*
 * Single-line input dialog, shared as a singleton, that applies the injected styles only when the
 * base initialize returns true.
 */
package com.cm55.ve.timeline3;

import com.cm55.fx.FxLineDialog;
import com.cm55.fx.FxNode;
import com.cm55.ve.style.Styles;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class LineDialog extends FxLineDialog {

  @Inject private Styles styles;
  
  @Override
  protected boolean initialize(FxNode owner) {
    if (super.initialize(owner)) {
      styles.applyToDialog(dialog);
      return true;
    }
    return false;
  }
  
}
