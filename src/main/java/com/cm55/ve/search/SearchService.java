/*
 * Queues search URLs and opens them one at a time, on a background worker thread, with whichever
 * browser opener is active. selectBrowser must succeed before submit accepts anything, because it
 * opens the chosen opener and makes it active. submit refuses URLs while three are already
 * waiting. Every add and take posts a QueueSizeEvent to listeners on the FX thread, carrying the
 * queue size at the time that runnable runs.
 */
package com.cm55.ve.search;

import com.cm55.eventBus.EventBus;
import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxNode;
import com.cm55.ve.browser.ChromeOpener;
import com.cm55.ve.browser.DesktopOpener;
import com.cm55.ve.browser.UrlOpener;
import com.cm55.ve.i18n.Messages;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import javafx.application.Platform;

/*
 * 検索サービス。
 * 
 * ・URLをキューに入れ、ワーカースレッドで順にアクティブなブラウザへ送る
 * ・キューが一杯のときは受け付けない
 */
@Singleton
public class SearchService {

  private EventBus eventBus = new EventBus();

  public static class QueueSizeEvent {
    public final int count;

    QueueSizeEvent(int count) {
      this.count = count;
    }
  }
  
  private BlockingQueue<String> urlQueue = new LinkedBlockingQueue<>();

  private Thread worker;
  
  private UrlOpener activeBrowser;

  private static final int MAX_QUEUE_SIZE = 3;

  @Inject private DesktopOpener externalBrowser;
  
  @Inject private ChromeOpener  internalBrowser;
  
  @Inject private Messages messages;
  
  public SearchService() {
    worker = new Thread() {
      @Override public void run() {
        while (true) {
          String url;
          try {
            // take blocks until a URL arrives, and an interrupt ends the worker. The size event
            // fires after the take, so listeners see the count drop before the page opens.
            url = urlQueue.take();
            fireQueueChanged();
          } catch (InterruptedException ex) {
            return;
          }
          getActiveBrowser().openUrl(url);
        }
      }
    };
    worker.start();
  }

  public void addQueueListener(Consumer<QueueSizeEvent> callback) {
    eventBus.listen(QueueSizeEvent.class, callback);
  }
    
  public synchronized UrlOpener getActiveBrowser() {
    return activeBrowser;
  }

  private UrlOpener[] browsers = null;
  
  /**
   * インデックスで指定されたブラウザをアクティベートする。
   * @param browserIndex
   * @return ブラウザをアクティベートできたらtrue
   */
  public boolean selectBrowser(FxNode parentNode, int browserIndex) {
    
    if (browsers == null) {
      // Built on first use rather than in the constructor, because the injected openers are set
      // only after construction. Index 0 is the external opener and 1 the internal one, matching
      // SUPPORTED_BROWSERS.
      browsers = new UrlOpener[] {externalBrowser, internalBrowser};
    }
    
    UrlOpener browser = browsers[browserIndex];
    
    if (activateBrowser(parentNode, browser)) return true;
    FxAlerts.error(parentNode, messages.get(Messages.BROWSER_NOT_AVAILABLE));
    return false;
  }
  
  /**
   * ブラウザを有効化する
   * @param browser
   * @return 有効化できたらtrue
   */
  private synchronized boolean activateBrowser(FxNode node,UrlOpener browser) {
    if (!browser.open(node)) return false;
    activeBrowser = browser;
    return true;
  }
  
  /**
   * 
   * @param url URL
   * @return URLを受け付けたらtrue、そうでなければfalse
   * 
   * URLを送信し、受け付けられたらtrue、そうでなければfalse(たとえばキューが一杯のとき)
   */
  public boolean submit(String url) {
    if (getActiveBrowser() == null) return false;
    if (urlQueue.size() >= MAX_QUEUE_SIZE) return false;
    urlQueue.add(url);
    fireQueueChanged();
    return true;
  }

  private void fireQueueChanged() {
    Platform.runLater(()->{
      eventBus.dispatchEvent(new QueueSizeEvent(urlQueue.size()));
    });
  }
}
