/*
 * Two-step browser contract: open prepares a browser, then openUrl shows a page.
 */
package com.cm55.ve.browser;

import com.cm55.fx.FxNode;

public interface UrlOpener {

  /**
   * ブラウザを開こうとする。
   * @return 正常に開いたらtrue
   */
  public boolean open(FxNode fxNode);

  /**
   * URLを開く
   */
  public boolean openUrl(String url);
}
