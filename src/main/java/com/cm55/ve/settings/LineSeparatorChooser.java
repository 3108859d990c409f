/*
 * Combo box for choosing the line separator, backed by the persisted LineSeparatorSetting.
 * refreshSelection reads the stored separator and selects the matching kind. Picking a kind writes
 * its separator back to the store at once. Fields are injected, so instances must come from the
 * injector for the serializer to be set.
 */
package com.cm55.ve.settings;

import com.cm55.fx.FxComboBox;
import com.cm55.fx.FxJustBox;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxSelections;
import com.google.inject.Inject;

import javafx.scene.Node;
import javafx.scene.layout.Region;

/**
 * 行末セパレータチューザ
 */
public class LineSeparatorChooser implements FxNode {

  @Inject private LineSeparatorSetting.LineSeparatorSettingSerializer serializer;

  /** すべての種類のコンボボックス */
  private FxComboBox<LineSeparatorSetting.LineSeparatorKind>	kindCombo = new FxComboBox<LineSeparatorSetting.LineSeparatorKind>(
    new FxSelections<>(e->e.description, e->e.separator, null, LineSeparatorSetting.kinds)
  ).setSelectionCallback(kind->onKindSelected(kind));

  /** 種類のコンボボックス */
  private FxJustBox kindBox = new FxJustBox(kindCombo);

  /** 選択状態を変更する */
  public void refreshSelection() {

    // The probe kind has an empty description and carries only the separator, so the match depends
    // on the separator getter given to FxSelections.
    LineSeparatorSetting setting = serializer.get();

    //種類
    this.kindCombo.setSelection(
      new LineSeparatorSetting.LineSeparatorKind(setting.separator, "")
    );

  }

  /**
   * Read-modify-write: the setting is fetched again on every choice, so other stored fields are
   * kept as they are in the store.
   */
  private void onKindSelected(LineSeparatorSetting.LineSeparatorKind kind) {
    LineSeparatorSetting setting = serializer.get();
    setting.separator = kind.separator;
    serializer.put(setting);
  }

  /** ボックスそのものを返す */
  public Region getBox() { return kindBox.node(); }

  /** 実際のコンテンツを返す */
  public Region getContent() { return kindBox.node(); }

  @Override
  public Node node() { return getContent(); }
}
