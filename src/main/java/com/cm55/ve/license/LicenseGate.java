/*
 * Allows an action at once when a valid license is registered; otherwise it leaves the decision to
 * TrialChecker, which may show an alert and refuse.
 */
package com.cm55.ve.license;

import com.cm55.fx.FxNode;
import com.cm55.ve.i18n.Messages;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * ライセンスチェックを行う。
 * [license][isValid]でなければtime check
 */
@Singleton
public class LicenseGate {

  @Inject
  private LicenseData.LicenseManager manager;
  
  @Inject private Messages messages;
  @Inject private TrialChecker trial;
  
  public boolean check(FxNode owner) {
    if (manager.isValid()) return true;
    return trial.check(owner);
  }
  
}
