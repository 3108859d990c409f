/*
 * Runs the launcher window from which each tool window is opened. initialize first sets up the
 * settings folder under the user's home and exits if that fails. It then applies the stored
 * language and refreshes the license state, and loads the saved window position. After reading
 * "-devel" and "-plugins" from the arguments it may block on the advert dialog. Only then does it
 * build a column of buttons with localized labels. Each MenuButton gets a BaseWindow from its
 * provider and hides the launcher while that window is in use. On close the position is saved and
 * the process exits.
 */
package com.cm55.ve;

import com.cm55.fx.FocusControlPolicy;
import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxBox;
import com.cm55.fx.FxButton;
import com.cm55.fx.FxScene;
import com.cm55.fx.FxStage;
import com.cm55.fx.FxTitledBorder;
import com.cm55.fx.util.GetFullStackTrace;
import com.cm55.fx.winBounds.WindowBoundsUtil;
import com.cm55.miniSerial.Serialized;
import com.cm55.ve.concatui.SubConcatPane;
import com.cm55.ve.cutter.Mp4CutWindow;
import com.cm55.ve.editor.TranslatorView;
import com.cm55.ve.license.LicenseButton;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.playback.BaseWindow;
import com.cm55.ve.playback.HelpButton;
import com.cm55.ve.player.PlayerScreen;
import com.cm55.ve.settings.GeneralSettingsDialog;
import com.cm55.ve.settings.IndexSetting;
import com.cm55.ve.settings.SettingSerializer;
import com.cm55.ve.settings.SettingsHub;
import com.cm55.ve.style.Styles;
import com.cm55.ve.main.SubEditWindow;
import com.cm55.ve.timeline3.AppPaths;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;
import java.util.ArrayList;

import javafx.application.Application;
import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.geometry.Rectangle2D;

/**
 * メインウインドウ
 */
public class MainWindow {
  
  /** メインウインドウ */
  private FxStage stage;
  
  /**
   * Providers defer creating each tool window until its button is pressed.
   */
  @Inject private Provider<PlayerScreen> playerScreenProvider;
  
  /** 結合パネルプロバイダー */
  @Inject private Provider<SubConcatPane> concatPaneProvider;
  /** mp4分割パネルプロバイダー */
  @Inject private Provider<Mp4CutWindow> mp4CutProvider;
  @Inject private Provider<TranslatorView> translatorProvider;
  @Inject private Provider<SubEditWindow> subEditProvider;
  @Inject private Provider<com.cm55.ve.main2.MainWindow> mp4JoinProvider;
  
  /** 設定ダイアログ */
  @Inject private GeneralSettingsDialog settingsDialog;

  /** 設定永続化 */
  @Inject private Settings.SettingsStore settingsStore;
  /** 設定 */
  private Settings settings;

  /** ライセンスボタン */
  @Inject private LicenseButton licenseButton;  
  
  @Inject private Styles styles;

  /** デフォルトボタン幅[px] */
  private static final int DEFAULT_BUTTON_WIDTH = 200;
  
  /** 開発版指示ならtrue */
  private boolean devel;
  
  /** ホストサービス */
  private HostServices hostServices;
  
  /** メインボーダ */
  private FxTitledBorder mainBorder;
  
  /** 広告ダイアログ */
  @Inject private AdvertDialog advertDialog;
  
  /** 各種パス */
  @Inject private AppPaths appPaths;
  
  /** メッセージマップ */
  @Inject private Messages messages;
  /**
   * Holds the index of the chosen UI language.
   */
  @Inject private IndexSetting.IndexSettingSerializer indexSettingSerializer;
  
  @Inject private HelpButton helpButton;  
  
  /**
   * 初期化。
   * @param params 起動パラメータ
   * @param hostServices ホストサービス
   * @param stage ステージ
   */
  public void initialize(Application.Parameters params, HostServices hostServices, FxStage stage) {
    
    // Runs before any setting is read; on failure it prints the trace, shows the error and exits
    // with status 0, so later steps only run when the folder is ready.
    try {
      // 設定フォルダは ~/.subsupport
      SettingsHub.init(new File(System.getProperty("user.home"), ".subsupport"));
    }
    // 設定フォルダ作成失敗！
    catch (Exception ex) {
      ex.printStackTrace();
      FxAlerts.error(null, messages.get(Messages.SETTINGS_FOLDER_ERROR) + "\n\n" + ex.getMessage());
      Platform.exit(); // アプリ終了
      System.exit(0);
    }
    
    // The stored index picks an entry of Language.all(); for example, index 1 selects the second
    // language. It is set before any button label is fetched below.
    IndexSetting langSetting = indexSettingSerializer.get();
    Messages.Language language = Messages.Language.all()[langSetting.index];
    messages.setLanguage(language);
    
    // ライセンスボタンのリフレッシュが最初
    boolean licensed = licenseButton.refresh();
    
    
    // 読み込むだけ
    settings = settingsStore.get();
    
    this.hostServices = hostServices;
    
    settingsDialog.setHostServices(hostServices);
    
    // Copied to a mutable list because flags are consumed with remove(0); for ["-plugins", "p",
    // "-devel"] the plugin directory becomes "p" and devel becomes true, while unknown flags and a
    // trailing "-plugins" with no value are dropped.
    ArrayList<String> plist = new ArrayList<>(params.getRaw());
    while (plist.size() > 0) {
      String flag = plist.remove(0);
      
      // 開発バージョン指定
      if (flag.equals("-devel")) {
        devel = true;
        continue;
      }
      
      // プラグインディレクトリ設定
      if (flag.equals("-plugins") && plist.size() > 0) {
        appPaths.setPluginDir(plist.remove(0)); 
        continue;
      }
      
    }
    
    // 開発バージョンでなく、ライセンスもなければ広告を表示
    if (!devel && !licensed) {
      // Shown only when not in development mode and no license is present, and it blocks
      // initialization until the dialog closes.
      advertDialog.showAdvert();
    }
    
    // Applies only to the thread running initialize, and prints the version followed by the full
    // stack trace to standard output.
    Thread.currentThread().setUncaughtExceptionHandler((thread, th) -> {
      System.out.println("VERSION:" + Version.VERSION + "\n");
      System.out.println(GetFullStackTrace.get(th));
    });
        
    // 各コントロールをデフォルトでフォーカス不可にする
    FocusControlPolicy.setDefaultFocusable(false);
    
    // ステージ登録
    this.stage = stage;
    
    // ステージクローズハンドラ登録
    stage.getStage().setOnCloseRequest(e->{exitApp();});

    stage.setTitle("SubSupport " + Version.VERSION);
    // Assigned inside the constructor arguments so its width can be set after the box is built.
    FxButton settingButton;
    FxBox.Ver ver = new FxBox.Ver(
        // メインボタン
        new MenuButton(messages.get(Messages.PLAYER), playerScreenProvider),
        new MenuButton(messages.get(Messages.SUB_EDIT), subEditProvider), 
        new MenuButton(messages.get(Messages.CONCAT), concatPaneProvider),
        new MenuButton(messages.get(Messages.MP4_CUT), mp4CutProvider), 
        new MenuButton(messages.get(Messages.MP4_JOIN), mp4JoinProvider),
        new MenuButton(messages.get(Messages.TRANSLATOR), translatorProvider), 
        settingButton = new FxButton(messages.get(Messages.SETTINGS), e->showMenu()),

        licenseButton.getButton().setPrefWidth(DEFAULT_BUTTON_WIDTH),
        helpButton.withSlot("").setWidth(DEFAULT_BUTTON_WIDTH)
        
    ).setSpacing(5);
    
    // The titled border also serves as the owner node that showMenu passes to the settings dialog.
    mainBorder = new FxTitledBorder(messages.get(Messages.MAIN_TITLE), ver);
    settingButton.setPrefWidth(DEFAULT_BUTTON_WIDTH);
    
    
    FxScene scene = new FxScene(mainBorder);
    stage.setScene(scene);
    
    // スタイル適用
    styles.applyToStage(stage);
    // The window size is fixed, so only its position is saved and restored.
    stage.getStage().resizableProperty().setValue(false);
    
    // Runs once the stage is shown, since only then are its width and height used for the bounds
    // known.
    stage.show();
    // Runs after show because the width and height used for the bounds are only known then.
    restoreWindowBounds();
    
  }
  
  /**
   * 各種メインメニューボタン
   *
   */
  class MenuButton extends FxButton {
    /**
     * Every menu button shares the same width and opens its window through openMainPanel.
     */
    MenuButton(String text, Provider<? extends BaseWindow> mainPanelProvider) {
      super(text);
      setAction((e)->openMainPanel(mainPanelProvider));
      setPrefWidth(DEFAULT_BUTTON_WIDTH);
    }
  }
  
  /**
   * メインパネルを開く（各種）
   */
  private void openMainPanel(Provider<? extends BaseWindow> mainPanelProvider) {
    // The window is initialized with the development flag and host services before it is shown.
    BaseWindow mainPanel = mainPanelProvider.get();
    mainPanel.initialize(devel, hostServices);
    
    // The launcher stays hidden while the tool window is in use; the showThen callback requests a
    // garbage collection and shows the launcher again.
    stage.getStage().hide();
    mainPanel.showThen(() -> {
      System.gc();
      stage.show();
    });    
  }
  
  /**
   * アンカーメニュー表示
   */
  private void showMenu() {
    settingsDialog.showAndWait(mainBorder, null);
  }
  
  private void restoreWindowBounds() { 
    // On the first run nothing has been saved, so the default placement is kept.
    if (!settings.locationSet) return;
    // The saved x and y are combined with the current size, passed through fixWindowBounds, and
    // only the resulting top-left corner is applied.
    Rectangle2D bounds = new Rectangle2D(settings.x, settings.y, stage.getStage().getWidth(), stage.getStage().getHeight());
    bounds = WindowBoundsUtil.fixWindowBounds(bounds);
    stage.getStage().setX(bounds.getMinX());
    stage.getStage().setY(bounds.getMinY());
  }
  
  private void exitApp() {
    
    // Saving happens on a new thread that records the position, stores it and saves the settings
    // hub, then ends the JavaFX platform and the process.
    new Thread(()-> {
      // 設定保存 
      settings.locationSet = true;
      settings.x = stage.getStage().getX();
      settings.y = stage.getStage().getY();
      settingsStore.put(settings);
      SettingsHub.get().save();
      
      Platform.exit();
      System.exit(0);
    }).start();
  }
  
  /**
   * Plain public fields hold the window position; locationSet stays false until the first save at
   * exit, which makes restoreWindowBounds skip restoring.
   */
  @Serialized(key=-4098210231170204344L)
  public static class Settings {
    public boolean locationSet;
    public double x;
    public double y;      
    /**
     * One shared store ties the Settings class to the generic SettingSerializer, which reads and
     * writes it.
     */
    @Singleton public static class SettingsStore extends SettingSerializer<Settings> {
      public SettingsStore() {
        super(Settings.class);
      }
    }
  }
}
