/*
 * Dialog that edits a cut setting's output directory, base file name, number offset, digit count
 * and subtitle format, and lists the files that would be written. populate, reached through
 * setInput, fills the controls built by getContent from a DialogInput. getOutput validates the
 * edited setting and returns it, or returns null. Every field change copies all fields into the
 * setting and rebuilds the file list, so the list and its overwrite check follow the current
 * inputs. The window bounds persister lives from onShowing to onHiding.
 */
package com.cm55.ve.cutter;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxButton;
import com.cm55.fx.FxDirectoryChooser;
import com.cm55.fx.FxIntSpinner;
import com.cm55.fx.FxJustBox;
import com.cm55.fx.FxLabel;
import com.cm55.fx.FxLabeledGrid;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxRadioButtons;
import com.cm55.fx.FxTextField;
import com.cm55.fx.FxTitledBorder;
import com.cm55.fx.winBounds.WindowBounds;
import com.cm55.fx.winBounds.WindowBoundsPersister;
import com.cm55.miniSerial.Serialized;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.cut.model.CutPoint;
import com.cm55.ve.cut.model.CutSetting;
import com.cm55.ve.settings.BoundsStorage;
import com.cm55.ve.timeline3.OkCancelDialogBase;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.List;

import javafx.scene.Node;

public class CutOutputDialog extends OkCancelDialogBase {

  // 出力先ディレクトリ
  private FxLabel dirLabel;

  // ベースファイル名
  private FxTextField baseNameField;
  
  // 番号指定
  private FxIntSpinner numOffsetSpinner;

  private FxIntSpinner numDigitsSpinner;

  private CutFileListPane fileListPane;

  private FxRadioButtons subFileRadios;

  @Inject private Messages messages;

  private WindowBoundsPersister<DialogBounds> boundsPersister;

  @Inject private Provider<CutFileListPane> fileListProvider;
  
  @Inject public CutOutputDialog() {
  }
  
  @Override protected String getTitle() {
    return messages.get(Messages.CUT_OUTPUT_TITLE);
  }
  
  @Override protected Node getContent() {
    dialog.setResizable(true);
    baseNameField = new FxTextField().setTextChangedCallback(v -> pushToSetting());
    baseNameField.setFocusable(true);
    baseNameField.node().setPrefWidth(300);
    numOffsetSpinner = new FxIntSpinner(0, 100000, 1).setValueChangedCallback(v->pushToSetting());
    numDigitsSpinner = new FxIntSpinner(1, 10, 1).setValueChangedCallback(v->pushToSetting());

    FxLabeledGrid grid = new FxLabeledGrid().setSpacing(5).setLabelWidth(160);
    grid.add(messages.get(Messages.OUTPUT_DIR), new FxBorderPane.Hor(null,
      dirLabel = new FxLabel(""),
      new FxButton(messages.get(Messages.CHOOSE_DIR_BUTTON), v -> chooseOutputDir())
    ));
    grid.add(messages.get(Messages.BASE_FILE_NAME),baseNameField);
    grid.add(messages.get(Messages.NUM_OFFSET), numOffsetSpinner);
    grid.add(messages.get(Messages.NUM_DIGITS), numDigitsSpinner);
    // collectSetting maps the selected index into SubtitleFormat.values(), so the captions must be
    // in the same order as the enum constants.
    subFileRadios = new FxRadioButtons(true).setCaptions(CutSetting.SubtitleFormat.descriptions);
    grid.add(messages.get(Messages.SUB_FILE), subFileRadios);
    // A new list pane is taken from the provider each time the content is built.
    fileListPane = fileListProvider.get();
    
    FxBorderPane.Ver pane = new FxBorderPane.Ver(
      new FxTitledBorder(messages.get(Messages.CUT_OUTPUT_TITLE), grid),
      new FxTitledBorder(messages.get(Messages.OUTPUT_FILES), new FxJustBox(fileListPane)),
      null
    );
    return pane.node();
  }
  
  public static class DialogInput {
    private CutSetting setting;
    private List<CutPoint> cutPoints;
    public DialogInput(CutSetting setting, List<CutPoint> cutPoints) {
      this.setting = setting;
      this.cutPoints = cutPoints;
    }
  }
  
  private CutSetting setting;
  private List<CutPoint> cutPoints;

  // 設定値をフィールドに書き込み中
  private boolean updating = false;
  
  protected void populate(DialogInput input) {
    // Edits go to the object returned by copy(), not to the caller's setting object; the cut point
    // list is kept as given.
    setting = input.setting.copy();
    this.cutPoints = input.cutPoints;
    
    var dir = setting.outputDir.getFile();
    dirLabel.setText(dir == null ? "" : dir.getAbsolutePath());
    // setText fires the change callback; while the fields are filled it must not copy the
    // spinners' old values into the setting.
    updating = true;
    try {
      baseNameField.setText(setting.baseFileName);
      numOffsetSpinner.setValue(setting.numOffset);
      numDigitsSpinner.setValue(setting.numDigits);
    } finally {
      updating = false;
    }
    // The subtitle choice always starts at the first format rather than being read from the
    // setting.
    subFileRadios.select(0);
    // pushToSetting was suppressed while the fields were filled, so the list is rebuilt once here.
    refreshFileList();
  }

  public CutSetting show(FxNode node, DialogInput input) {
    return (CutSetting)super.showAndWait(node, input);
  }
  
  @Override
  protected void onShowing() {
    // Created on every showing and stored with the DialogBounds key; onHiding calls finish on this
    // instance.
    boundsPersister = new WindowBoundsPersister<>(dialog, new BoundsStorage(DialogBounds.class));
  }

  @Override
  protected void onHiding() {
    boundsPersister.finish();
  }
  
  private void pushToSetting() {
    // Set while populate fills the fields; without this guard, setting the base name would copy
    // the spinners' old values over the setting's offset and digit count.
    if (updating) return;
    setting.baseFileName = baseNameField.getText();
    setting.numOffset = numOffsetSpinner.getValue();
    setting.numDigits = numDigitsSpinner.getValue();
    refreshFileList();
  }

  // 出力先ディレクトリ選択
  private void chooseOutputDir() {
    // The label's current text, empty when no directory is set, is the starting directory.
    // Cancelling the chooser returns null and leaves the setting as it was.
    FxDirectoryChooser dc = new FxDirectoryChooser().setInitDir(dirLabel.getText()).setTitle(messages.get(Messages.CHOOSE_DIR_TITLE));
    var folder = dc.showDialog(dirLabel);
    if (folder == null) return;
    dirLabel.setText(folder.getAbsolutePath());
    setting.outputDir.setPath(folder);
    refreshFileList();
  }
  
  private void refreshFileList() {
    fileListPane.setCutPoints(setting, cutPoints);
  }
  
  protected CutSetting collectSetting() {
    // ベースディレクトリ未指定
    if (setting.outputDir.getFile() == null) {
      FxAlerts.error(fileListPane, messages.get(Messages.NO_OUTPUT_DIR));
      return null;
    }
    
    // 上書きがある
    if (fileListPane.hasOverwrite() && FxAlerts.okCancelCancel(fileListPane, messages.get(Messages.CONFIRM_OVERWRITE))) return null;
    
    setting.subFileCut = CutSetting.SubtitleFormat.values()[subFileRadios.getSelectionIndex()];
    return setting;
  }

  /* ウィンドウサイズ永続化 */
  @Serialized (key = 4190926873378993860L)
  public static class DialogBounds extends WindowBounds {
    // Starting bounds are 400 by 400, and then centering() is applied.
    public DialogBounds() {
      width = 400;
      height = 400;
      centering();
    }
  }
  
  @Override
  protected Object getOutput() {
    return collectSetting();
  }
  
  @Override
  protected void setInput(Object o) {
    populate((DialogInput)o);
  }
}
