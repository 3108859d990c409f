/*
 * Builds the general settings window with these groups: language, app directory, temp files, edit
 * font size, line separator, slider cursor keep-alive and system info. setInput loads the current
 * values into the controls each time the dialog opens. Each control's callback writes its change
 * to the matching settings store right away, so nothing is applied on close. showAndWait refreshes
 * the directory, temp-file and system labels before calling the base dialog.
 */
package com.cm55.ve.settings;

import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxBox;
import com.cm55.fx.FxButton;
import com.cm55.fx.FxIntSpinner;
import com.cm55.fx.FxLabel;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxRadioButtons;
import com.cm55.fx.FxTitledBorder;
import com.cm55.ve.Version;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.media.MouseKeepAlive;
import com.cm55.ve.playback.HelpButton;
import com.cm55.ve.timeline3.AppPaths;
import com.cm55.ve.timeline3.CloseDialogBase;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import javafx.application.HostServices;
import javafx.scene.Node;

@Singleton
public class GeneralSettingsDialog extends CloseDialogBase<Object, Object> {

  @Inject private TempFileManager tempFileManager;
  @Inject private EditorSettingsManager editorSettings;
  @Inject private LineSeparatorChooser lineSeparatorChooser;
  @Inject private AppPaths appPaths;
  @Inject private Messages messages;

  @Inject private IndexSetting.IndexSettingSerializer indexSerializer;
  /**
   * Loaded in setInput and changed in setLanguage. The language callback therefore relies on
   * setInput having run first.
   */
  private IndexSetting indexSetting;

  private FxLabel appDirLabel;
  private FxLabel tempInfoLabel;
  private FxRadioButtons keepAliveRadios;
  private FxRadioButtons languageRadios;
  private FxIntSpinner fontSizeSpinner;
  private FxLabel systemInfoLabel;

  @Inject private HelpButton helpButton;

  private HostServices hostServices;
  
  /**
   * Must be called before the folder button is used, because openAppDirectory dereferences
   * hostServices without a null check.
   */
  public void setHostServices(HostServices hostServices) {
    this.hostServices = hostServices;
  }

  @Override
  protected String getTitle() {
    return messages.get(Messages.TITLE);
  }

  /**
   * Also serves as the owner node when the temp-file settings dialog is opened.
   */
  FxBox.Ver contentBox;
  
  @Override
  protected Node getContent() {

    // Index 0 means off and index 1 means on. This matches setInput, which selects 1 when blocking
    // is on.
    keepAliveRadios = new FxRadioButtons.Hor(
        messages.get(Messages.KEEP_ALIVE_OFF), 
        messages.get(Messages.KEEP_ALIVE_ON))
        .setCallback(value->setMouseKeepAlive(value==1));

    // The selected index is stored as-is in IndexSetting, so index 0 is JA and index 1 is EN.
    // setInput selects the stored index.
    languageRadios = new FxRadioButtons.Hor(
        Messages.Language.JA.label, Messages.Language.EN.label)
        .setCallback(this::setLanguage);

    // フォントサイズ
    fontSizeSpinner = new FxIntSpinner(8, 30, 1, e->setEditFontSize(e));

    // 改行コードの選択ボックス
    lineSeparatorChooser.refreshSelection();

    
    
    // -----------------------------------------------------------------------------

    contentBox = new FxBox.Ver(
        // 言語
        new FxTitledBorder(messages.get(Messages.LANGUAGE_GROUP), 
          new FxBorderPane.Hor(null, languageRadios, 
              new FxLabel(messages.get(Messages.LANGUAGE_NOTE)))
              ),
        // ディレクトリ
        new FxTitledBorder(messages.get(Messages.TEMP_DIR_GROUP), 
            new FxBorderPane.Hor(null, 
                appDirLabel = new FxLabel("").setAlign(0), 
                new FxButton(
                    messages.get(Messages.OPEN_FOLDER), 
                    (e) -> openAppDirectory()))),
        
        // 一時ファイル
        new FxTitledBorder(messages.get(Messages.TEMP_FILES_GROUP), 
            new FxBorderPane.Hor(null, 
              tempInfoLabel = new FxLabel("").setAlign(0), 
            new FxButton(
                messages.get(Messages.CHANGE), 
                e -> onTempSettingsChanged()))),
        
        // フォントサイズ                          
        new FxTitledBorder(messages.get(Messages.FONT_SIZE_GROUP),
            new FxBorderPane.Hor(null, null, fontSizeSpinner)),
        // 改行コード
        new FxTitledBorder(messages.get(Messages.LINE_SEPARATOR_GROUP),
            lineSeparatorChooser),
        // スライダーカーソルの保持方式
        new FxTitledBorder(messages.get(Messages.MOUSE_KEEP_ALIVE_GROUP),
            keepAliveRadios),
            
        // システム情報
        new FxTitledBorder(messages.get(Messages.SYSTEM_INFO_GROUP), 
            systemInfoLabel = new FxLabel("")));
        
    contentBox.node().setPrefWidth(500);
    // すべて
    return new FxBorderPane.Ver(null, contentBox, 
        new FxBorderPane.Hor(null, null, helpButton.withSlot("settings"))
        ).node();
  }
  
  @Inject private TempFileSettingDialog tempFileDialog;
  
  /**
   * appDirLabel, tempInfoLabel and systemInfoLabel are assigned only in getContent, so they must
   * exist before these setText calls. They are refilled on every show so the values are current.
   */
  @Override
  public Object showAndWait(FxNode ownerFx, Object input) {
    initialize();
    appDirLabel.setText(AppDirectory.get().getAbsolutePath());
    tempInfoLabel.setText(tempFileManager.getInfo());
    showSystemInfo();
    return super.showAndWait(ownerFx, input);
  }
  
  /**
   * ディレクトリをエクスプローラで開く。
   */
  private void openAppDirectory() {
    // Turns the absolute path into a file URL for HostServices to open.
    String url = "file:///"+AppDirectory.get().getAbsolutePath();
    hostServices.showDocument(url);
  }
  
  private void onTempSettingsChanged() {
    // Only an explicit Boolean.TRUE from the temp-file dialog refreshes the label. Any other
    // result leaves the old text.
    if (tempFileDialog.showForResult(contentBox, null) != Boolean.TRUE) return;
    tempInfoLabel.setText(tempFileManager.getInfo());
  }
  
  @Inject private MouseKeepAlive.SettingsManager mouseKeepAliveSettings;

  private void setMouseKeepAlive(boolean value) {
    mouseKeepAliveSettings.setBlocking(value);
  }
  
  /**
   * Reads the current settings object, changes only the font size and writes it back, so other
   * editor settings are kept.
   */
  private void setEditFontSize(int value) {
    EditorSettingsManager.EditorSettings setting = editorSettings.getSettings();
    setting.editFontSize = value;
    editorSettings.setSettings(setting);
  }

  @Override
  protected void setInput(Object input) {
    // Reloaded from the stores on every open, so the controls reflect changes made elsewhere.
    keepAliveRadios.select(mouseKeepAliveSettings.isBlocking()?1:0);
    indexSetting = indexSerializer.get();
    languageRadios.select(indexSetting.index);
    fontSizeSpinner.setValue(editorSettings.getSettings().editFontSize);
  }
  
  private void showSystemInfo() {
    StringBuilder info = new StringBuilder();
    
    // A system property that is not set appears as the text "null".
    info.append("SubSupport: " + Version.VERSION + "\n");
    
    info.append("Java Version: " + System.getProperty("java.version") + "\n");
    
    info.append("JavaFX Version: " + System.getProperty("javafx.runtime.version") + "\n");
    info.append("JVM Vender: " + System.getProperty("java.vendor") + "\n");
    info.append("OS Name: " + System.getProperty("os.name") + "\n");
    info.append("OS Architecture: " + System.getProperty("os.arch") + "\n");
    info.append("OS Version: " + System.getProperty("os.version") + "\n");
    info.append("Executable: " + appPaths.getJarFile().getAbsolutePath() + "\n");
    info.append("Plugins: " + appPaths.getPluginDir().getAbsolutePath() + "\n");
    
    systemInfoLabel.setText(info.toString());
  }
  
  
  /**
   * Saves as soon as a radio button is clicked, not when the dialog closes.
   */
  private void setLanguage(int index) {
    // 言語設定を保存
    indexSetting.index = index;
    indexSerializer.put(indexSetting);
  }
  
  @Override
  protected Object getOutput() {
    // Settings are already saved by the callbacks, so the result carries no data.
    return new Object();
  }
}
