/*
 * Modal dialog that asks which subtitle format to use and returns it as a Format value; the dialog
 * is built on the first call and reused afterwards.
 */
package com.cm55.ve.slot;

import com.cm55.fx.FxModalButtonsDialog;
import com.cm55.fx.FxNode;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.style.Styles;
import com.google.inject.Inject;

public class FormatDialog extends FxModalButtonsDialog {

  @Inject private Styles styles;
  
  @Inject private Messages messages;
  
  public FormatDialog() {    
  }
  
  public static enum Format {
    
    SBV, SRT, NONE;
    
    public static Format[] all() { return values().clone(); }
    
    /**
     * Enum.valueOf throws IllegalArgumentException for a name that matches no constant.
     */
    public static Format fromName(String name) {
      return Enum.valueOf(Format.class, name);
    }
    
  }
  
  /**
   * The button index picks the enum constant, so button 0 is SBV and button 1 is SRT; the button
   * labels and the enum order must stay aligned. A negative result, as from cancelling, gives
   * NONE.
   */
  public Format chooseFormat(FxNode node) {
    
    if (this.node == null) {
      setup(node, messages.get(Messages.FORMAT_DIALOG_TITLE), messages.get(Messages.FORMAT_DIALOG_MESSAGE), new String[] {"sbv", "srt"});
      styles.applyToDialog(dialog);      
      setCancellable();
    }
    
    int r = showModal();
    if (r < 0) return Format.NONE;
    return Format.all()[r];    
  }
  
}
