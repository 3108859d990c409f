/*
 * Puts a toggle button, inside a titled border, beside a timeline pane, and binds the toggle to
 * the shared openMarker property, the flag that MainPanel and MediaPanel bind their elements to.
 * saveSetting records whether the toggle is selected; init must come first, as it creates the
 * toggle and the border.
 */
package com.cm55.ve.main;

import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxTitledBorder;
import com.cm55.fx.FxToggleButton;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.slotpanel.timeline.TimelinePane;
import com.cm55.ve.m.sub.ReferenceConstants;
import com.cm55.ve.m.sub.SubtitleLayoutSettings;
import com.cm55.ve.playback.Environment;
import com.google.inject.Inject;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

public class RefListTogglePanel  implements FxNode {

  @Inject
  private TimelinePane.TimelinePaneFactory timelineFactory;

  @Inject
  private Messages messages;
  
  private FxToggleButton toggle;
  private FxBorderPane.Hor border;
  
  public void init(Environment environ) {

    // The button label and the border title use the same message.
    toggle = new FxToggleButton(messages.get(Messages.REF_LIST_TITLE));
    
    border = new FxBorderPane.Hor(
        new FxTitledBorder(messages.get(Messages.REF_LIST_TITLE), toggle),
        timelineFactory.create(environ),
        null
        );
    // This cast is to SimpleBooleanProperty, stricter than the BooleanProperty casts elsewhere, so
    // getByName must return that concrete type for openMarker.
    toggle.bind((SimpleBooleanProperty)environ.getByName(ReferenceConstants.openMarker));
  }

  public BorderPane getPane() {
    return border.node();
  }

  public void applySetting(SubtitleLayoutSettings setting) {
    
  }

  public void saveSetting(SubtitleLayoutSettings setting) {
    // The toggle's selected state is what gets stored as refListTableVisible.
    setting.refListTableVisible = toggle.isSelected();
  }
  
  @Override
  public Node node() {
    return getPane();
  }

}
