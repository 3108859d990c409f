/*
 * Keeps a button labelled with the registered license's email, or the unregistered label when no
 * valid license exists. Clicking opens a text dialog holding the current encrypted license and
 * stores whatever text is confirmed. It then refreshes the label and shows an error alert if the
 * new text does not give a valid license.
 */
package com.cm55.ve.license;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxButton;
import com.cm55.ve.i18n.Messages;
import com.google.inject.Inject;

/**
 * ライセンスについてのボタンを作成する。
 */
public class LicenseButton {

  @Inject private LicenseData.LicenseManager holder;

  private FxButton button = new FxButton("").setAction(b -> onButtonClick());

  @Inject private TextInputDialog inputDialog;

  @Inject private Messages messages;
  
  public boolean refresh() {
    boolean valid = holder.isValid(); 
    if (valid) {
      // 有効な場合はライセンス名を表示
      button.setText(holder.getLicense().email);
    } else {
      // 無効な場合は、未登録を表示
      button.setText(messages.get(Messages.LICENSE));
    }
    return valid;
  }
  private void onButtonClick() {
    String result = inputDialog.ask(button, holder.getEncrypted());
    // Cancel returns null, which leaves the stored license untouched.
    if (result == null) return;
    holder.setEncrypted(result);
    // setEncrypted drops the cached license, so refresh decrypts the new text to decide validity.
    if(!refresh()) {
      FxAlerts.error(button, messages.get(Messages.INVALID_LICENSE));
    }
  }

  public FxButton getButton() {
    return button;
  }


}
