/*
 * Opens URLs in a Chrome browser driven through Selenium's ChromeDriver, keeping one shared
 * session. open starts the session behind a wait dialog once a chromedriver executable is found,
 * and registers a shutdown hook that quits the session at exit. openUrl navigates that session and
 * rebuilds it once on any failure. Driver access is synchronized on this instance, including from
 * the hook.
 */
package com.cm55.ve.browser;

import com.cm55.fx.FxNode;
import com.cm55.fx.FxUninterruptibleWaitDlg;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.timeline3.AppPaths;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;

import org.openqa.selenium.chrome.ChromeDriver;

/**
 * ChromeDriver経由でURLを開く
 */
@Singleton
public class ChromeOpener implements UrlOpener {

  private static final boolean ENABLED = true;
  @Inject private AppPaths fileLocator;
  
  private ChromeDriver driver;
  @Inject private Messages messages;
  
  @Inject public ChromeOpener() {
  }
  
  
  @Override
  public synchronized boolean openUrl(String url) {
    try {
      driver.get(url);
      return true;
    } catch (Exception e) {
      quitDriver();
      try {
        driver = new ChromeDriver();
        driver.get(url);
        return true;
      } catch (Exception e2) {
        return false;
      }
    }
  }
 
  public synchronized void quitDriver() {
    if (driver == null) return;
    // close and quit are tried separately so a failed close still lets quit end the driver; the
    // field is cleared either way.
    try {
      driver.close();
    } catch (Exception e) {
      
    }
    try {
      driver.quit();
    } catch (Exception e) {
      
    }
    driver = null;
  }
  
  @Override
  public synchronized boolean open(FxNode node) {
    if (!ENABLED) return false;
    if (driver != null) return true;
    File driverFile = fileLocator.getChromedriverFile();
    if (driverFile == null || !driverFile.exists()) return false;
    return startDriver(node, driverFile);
  }
  
  private synchronized boolean startDriver(FxNode node, File file) {
    // ChromeDriver reads this system property to find the executable, so it must be set before the
    // constructor runs.
    System.setProperty("webdriver.chrome.driver", file.getAbsolutePath());
    FxUninterruptibleWaitDlg dlg = new FxUninterruptibleWaitDlg(node, messages.get(Messages.STARTING_DRIVER, file.getName()), true)
        .setHeaderText(messages.get(Messages.WAIT_HEADER));
    boolean result = dlg.start(new FxUninterruptibleWaitDlg.UninterruptibleExecuter() {
      
      private Boolean createDriver() {
        try {
          driver = new ChromeDriver();
          return true;
        } catch (Exception ex) {
          ex.printStackTrace();
          return false;
        }
      }
      
      @Override
      public Object exec() {
        return createDriver();
      }
    });
    if (result) registerShutdownHook();
    return result;
  }

  private boolean shutdownHookAdded = false;
  
  private synchronized void registerShutdownHook() {
    // Guarded so that repeated successful starts add only one hook.
    if (shutdownHookAdded) return;
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      quitDriver();
    }));
    shutdownHookAdded = true;
  }
}
