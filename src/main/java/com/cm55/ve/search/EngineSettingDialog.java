/*
 * Edits one search engine (name, URL, encoding) in an OK/Cancel dialog built on
 * OkCancelDialogBase. The base class calls getContent for the form, setInput to fill it and
 * getOutput to read it, and these delegate to buildPane, fillFields and readFields. editEngine is
 * the typed entry point used by EngineListPanel.
 */
package com.cm55.ve.search;

import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxLabel;
import com.cm55.fx.FxLabeledGrid;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxTextField;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.search.SearchSetting.Engine;
import com.cm55.ve.timeline3.OkCancelDialogBase;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

import javax.inject.Inject;

public class EngineSettingDialog extends OkCancelDialogBase {
  private FxTextField nameField;

  private FxTextField urlField;
  
  private FxTextField encodingField;
  
  private Messages messages;
  
  @Inject
  public EngineSettingDialog(Messages msg) {
    this.messages = msg;
  }
  
  @Override
  protected String getTitle() {
    return "Engine Setting";
  }

  protected Pane buildPane() {
    
    FxLabeledGrid grid = new FxLabeledGrid().add(
      messages.get(Messages.ENGINE_NAME_LABEL),
      nameField = new FxTextField().setFocusable(true)
    ).add(
      "URL",
      urlField = new FxTextField().setFocusable(true)
    ).add(
      messages.get(Messages.ENCODING),
      encodingField = new FxTextField().setFocusable(true)
    );
    
    urlField.node().setPrefWidth(260);
    FxBorderPane.Ver pane = new FxBorderPane.Ver(null, grid,
      new FxLabel(messages.get(Messages.ENGINE_SETTING_HINT))
    );
    
    return pane.node();
  }

  public SearchSetting.Engine editEngine(FxNode owner, SearchSetting.Engine input) {
    return (Engine) super.showAndWait(owner, input);
  }
  
  protected void fillFields(SearchSetting.Engine input) {
    // A null input, as sent when adding an engine, clears all three fields.
    if (input == null) {
      nameField.setText("");
      urlField.setText("");
      encodingField.setText("");
      return;
    }
    nameField.setText(input.name);
    urlField.setText(input.url);
    encodingField.setText(input.getEncoding());
  }
  
  protected SearchSetting.Engine readFields() {
    // Values are trimmed, so text of only spaces counts as empty.
    String name = nameField.getText().trim();
    String url = urlField.getText().trim();
    String encoding = encodingField.getText().trim();
    
    // Name and URL are required, and a blank one yields null. Encoding may be empty, which
    // SearchUrlBuilder.encode later treats as UTF-8.
    if (name.length() == 0 || url.length() == 0) return null;
    
    return new SearchSetting.Engine(name, url, encoding);
  }

  // OkCancelDialogBase

  @Override
  public Object showAndWait(FxNode parentNode, Object input) {
    // Routed through editEngine, so both entry points reach the base showAndWait with the same
    // cast.
    return editEngine(parentNode, (Engine) input);
  }

  @Override
  protected Object getOutput() {
    return readFields();
  }
  
  @Override
  protected void setInput(Object input) {
    fillFields((Engine) input);
  }
  
  @Override
  protected Node getContent() {
    return buildPane();
  }
  
  
  
}
