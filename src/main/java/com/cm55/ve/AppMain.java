/*
 * Starts the application. main prints the version and exits when given exactly "-version".
 * Otherwise it checks the runtime and sets a renderer property, then launches JavaFX. start builds
 * a Guice injector that binds three factory interfaces to their implementations as singletons. It
 * then hands the launch parameters, host services and the wrapped stage to an injected MainWindow.
 */
package com.cm55.ve;

import com.cm55.fx.FxStage;
import com.cm55.ve.concatui.model.ConcatComponentFactory;
import com.cm55.ve.timeline.TimelineViewFactory;
import com.cm55.ve.cut.model.ViewFactory;
import com.cm55.ve.cut.view2.ViewFactoryImpl;
import com.cm55.ve.m.sub.SlotTimeIndexFactory;
import com.cm55.ve.slot.view.SubtitleSlotViewFactory;
import com.cm55.ve.timeline3.ArchBits;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import javafx.application.Application;
import javafx.stage.Stage;

import javax.swing.JOptionPane;

import uk.co.caprica.vlcj.discovery.NativeDiscovery;

/**
 * Application entry
 */
public class AppMain extends Application {

  @Override
  public void start(Stage stage) throws Exception {
    // Each interface is bound to one shared implementation, so every injection point in the app
    // receives the same instance.
    Injector injector = Guice.createInjector(new AbstractModule() {
      @Override
      public void configure() {
        // 分割結合UI
        bind(ConcatComponentFactory.class).to(TimelineViewFactory.class).in(Singleton.class);
        // 再生時点インデクス
        bind(SlotTimeIndexFactory.class).to(SubtitleSlotViewFactory.class).in(Singleton.class);

        bind(ViewFactory.class).to(ViewFactoryImpl.class).in(Singleton.class);
      }
    });
 
    // Taken from the injector so all of MainWindow's @Inject fields and providers are filled
    // before initialize runs.
    injector.getInstance(MainWindow.class).initialize(getParameters(), getHostServices(), new FxStage(stage));
  }
  
  public static void main(String[] args) {
    
    // Only a lone "-version" argument prints and exits; with any other arguments it is passed on
    // to the normal launch.
    if (args.length == 1 && args[0].equals("-version")) {
      System.out.println("version:" + Version.VERSION);
      System.exit(0);
    }
    
    // 実行環境チェック
    checkRuntime();
    
    // Set before the toolkit starts, as the renderer reads it then, so text is drawn with
    // grayscale rather than LCD subpixel smoothing.
    System.setProperty("prism.lcdtext", "false");
    // The arguments later reach MainWindow through getParameters().getRaw(), where "-devel" and
    // "-plugins" are parsed.
    launch(AppMain.class, args);
  }
  
  private static void checkRuntime() {
    
    // Javaバージョンチェック
    try {
      // The class is missing from older runtimes, so loading it by name throws and the process
      // ends with an error dialog.
      Class.forName("javafx.scene.control.Dialog");
    } catch (Exception ex) {
      showFatalError(
          "You should have Java runtime of version 1.8.0 update 40 or later\n"
        + "Javaのバージョンが低すぎます。最新の 1.8.0 update 40 以上のものをインストールしてください"
      );
    }
    
    // vlcj searches for the native media libraries; if none are found, the message names the bit
    // width of the running JVM so the matching build can be installed.
    NativeDiscovery discovery = new NativeDiscovery();
    boolean result = discovery.discover();
    if (!result) {
      int bits = ArchBits.bits();
      showFatalError(
          "Probablly VLC not installed. You should have " + bits + " bit version of VLC installation\n"
        + "おそらくVLCがインストールされていません。" + bits + "ビット版のVLCがインストールされている必要があります。"
      );
    }
    
  }
  
  private static void showFatalError(String desc) {
    // A Swing dialog is used because checkRuntime runs before the JavaFX toolkit is launched;
    // exiting with status 1 means checkRuntime returns only when both checks pass.
    JOptionPane.showMessageDialog(null, desc, "ERROR", JOptionPane.ERROR_MESSAGE);
    System.exit(1);
  }
}
