/*
 * Dialog for changing the temp-file directory and the waveform size limit. The text of dirLabel
 * holds the chosen directory while the dialog is open: the choose and reset buttons write it, and
 * applySettings reads it back. applySettings runs from getOutput, passes the setting to
 * TempFileManager.setSetting, which saves it and trims, and returns TRUE. GeneralSettingsDialog
 * checks for that TRUE.
 */
package com.cm55.ve.settings;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxBox;
import com.cm55.fx.FxButton;
import com.cm55.fx.FxDirectoryChooser;
import com.cm55.fx.FxIntSpinner;
import com.cm55.fx.FxLabel;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxTitledBorder;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.timeline3.OkCancelDialogBase;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;

import javafx.scene.Node;

/**
 * 一時ファイルの設定変更を行う
 *
 */
@Singleton
public class TempFileSettingDialog extends OkCancelDialogBase {

  @Inject private TempFileManager tempFileManager;

  private FxLabel dirLabel;
  private FxIntSpinner sizeSpinner;
  
  @Inject private Messages messages;
  
  public TempFileSettingDialog() {}
  
  @Override
  protected Node getContent() {
    // The size spinner is limited to 1 through 1000 and takes MB, the same unit as
    // getMaxWaveformSize.
    FxBox.Ver box = new FxBox.Ver(
        new FxTitledBorder(messages.get(Messages.TEMP_FILES_GROUP), new FxBorderPane.Hor(null, 
            dirLabel = new FxLabel(""),
            new FxBox.Hor(
                new FxButton(messages.get(Messages.CHOOSE_FOLDER), e -> chooseDirectory()),
                new FxButton(messages.get(Messages.RESET_DEFAULT), e -> resetToDefault())
                ).setSpacing(10))),
        new FxTitledBorder(messages.get(Messages.MAX_SIZE_LABEL), 
            new FxBorderPane.Hor(null, null, 
                sizeSpinner = new FxIntSpinner(1, 1000, 1))))
                ;
    sizeSpinner.setFocusable(true);
    
    
    
    box.setPrefWidth(600);
    return box.node();
  }
  
  @Override
  protected String getTitle() {
    return "Temporary File Settings";
  }

  
  /**
   * Casts the base result to Boolean for callers that compare it with Boolean.TRUE.
   */
  public Boolean showForResult(FxNode ownerFx, Object input) {
    return (Boolean)(super.showAndWait(ownerFx, input));
  }
  
  @Override
  protected void setInput(Object input) {
    // Refills the controls from the current setting each time the dialog opens.
    TempFileSetting setting = tempFileManager.getSetting();
    dirLabel.setText(setting.getDirectory().getAbsolutePath());
    sizeSpinner.setValue(setting.getMaxWaveformSize());
  }
  
  /**
   * 新しいディレクトリを選択する。
   */
  private void chooseDirectory() {
    // The chooser starts at the directory currently shown in the label.
    FxDirectoryChooser dc = new FxDirectoryChooser().setInitDir(new File(dirLabel.getText()));
    File newDir = dc.showDialog(dirLabel);
    // A null result leaves the label unchanged.
    if (newDir == null) return;
    dirLabel.setText(newDir.getAbsolutePath());
  }
  
  /**
   * デフォルトディレクトリを決定。
   */
  private void resetToDefault() {
    File defaultDir = tempFileManager.getDefaultDirectory();
    // When confirmNo returns true the label keeps its current directory.
    if (FxAlerts.confirmNo(dirLabel, messages.get(Messages.CONFIRM_RESET)) == true) return;
    dirLabel.setText(defaultDir.getAbsolutePath());
  }
  

  /**
   * このダイアログで設定されたすべての設定を有効化する。
   */
  protected Boolean applySettings() {
    // Changes the instance held by TempFileManager, then passes it to setSetting so it is saved
    // and a trim runs.
    TempFileSetting setting = tempFileManager.getSetting();
    setting.setDirectory(new File(dirLabel.getText()));
    setting.setMaxWaveformSize(sizeSpinner.getValue());
    tempFileManager.setSetting(setting);
    return true;
  }

  /**
   * Sends every show through showForResult. That method calls super.showAndWait, so the two do not
   * call each other in a loop.
   */
  @Override
  public Object showAndWait(FxNode ownerFx, Object input) {
    return showForResult(ownerFx, input);
  }

  @Override
  protected Object getOutput() {
    // Reading the output applies and saves the settings as a side effect and yields TRUE.
    return applySettings();
  }



}
