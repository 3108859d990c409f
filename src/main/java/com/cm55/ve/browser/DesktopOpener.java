/*
 * Opens URLs in the system default browser through AWT Desktop; open needs no preparation and
 * always reports success.
 */
package com.cm55.ve.browser;

import com.cm55.fx.FxNode;
import com.google.inject.Singleton;

import java.awt.Desktop;
import java.net.URI;

/**
 * デフォルトブラウザを起動する方法
 */
@Singleton
public class DesktopOpener implements UrlOpener {
  
  private static Desktop desktop;
  static {
    desktop = Desktop.getDesktop();
  }
  
  @Override
  public boolean open(FxNode node) {
    return true;
  }
  
  @Override
  public boolean openUrl(String url) {
    // A malformed URI and a failed browse both print the stack trace and return false.
    try {
      desktop.browse(new URI(url));
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }
}
