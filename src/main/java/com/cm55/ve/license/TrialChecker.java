/*
 * Limits unlicensed use to one allowed action per hour, counted from the last allowed one.
 * findError compares the stored time with now and records now only on success. check turns a
 * returned message into an error alert and a false result.
 */
package com.cm55.ve.license;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxNode;
import com.cm55.ve.i18n.Messages;
import com.google.inject.Inject;

/**
 * 制限を掛ける。制限に従った成功または失敗を返すと同時に、所定のアラートを表示する。
 */
public class TrialChecker {

  @Inject private SaveTime.SaveTimeStore timerStore;
  
  @Inject private Messages messages;
  
  /** チェックを行う */
  public boolean check(FxNode owner) {
    String error = findError();
    if (error == null) return true; 
    FxAlerts.error(owner, error);
    return false;
  }
  
  static final long SECOND_MILLIS = 1000;
  static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
  static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
  
  /** エラーを返す。ないときはnull */
  String findError() {
    SaveTime timer = timerStore.get(); // 前回保存時刻を取得
    long curTime = now(); // 現在時刻
    long waitTime = timer.lastSave + HOUR_MILLIS - curTime;
    if (waitTime > 0) {
      // Rounds the remaining wait up to whole minutes, e.g. 1,770,000 ms (29.5 minutes) left gives
      // (1,770,000 + 59,999) / 60,000 = 30.
      long minutes = (waitTime + MINUTE_MILLIS - 1) / MINUTE_MILLIS;
      return messages.get(Messages.TRIAL_WAIT, ""+minutes);
    }
    // The time is saved only when the action is allowed, so refused attempts do not push the next
    // allowed time further back.
    timer.lastSave = curTime;
    timerStore.put(timer); // 時刻を更新    
    return null;
  }
  
  /**
   * The clock is read through a package-private method, so a subclass in the package can supply
   * another time.
   */
  long now() {
    return System.currentTimeMillis();
  }
}
