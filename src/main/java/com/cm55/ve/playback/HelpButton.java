/*
 * Help button that opens a help page in the desktop browser. withSlot, or withEnvironment, which
 * uses the window title as the slot, creates the button. On each click the URL is built from a
 * fixed base, the slot, and a language suffix, then opened on a new thread. withSlot must run
 * before setWidth, getButton, or node, because the button is created there.
 */
package com.cm55.ve.playback;

import com.cm55.fx.FxButton;
import com.cm55.fx.FxNode;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.settings.IndexSetting;

import java.awt.Desktop;
import java.net.URI;

import javafx.scene.Node;
import javafx.scene.control.Button;

import javax.inject.Inject;

public class HelpButton implements FxNode {

  public static final String EMPTY = "";
  public static final String SLOT_SETTINGS = "settings";
  public static final String SLOT_MP4_CONCAT = "mp4Concat";
  public static final String SLOT_MP4_CUT = "mp4Cut";
  public static final String SLOT_PLAYER = "player";
  public static final String SLOT_TRANSLATOR = "translator";
  public static final String SLOT_SUB_EDIT = "subEdit";
  public static final String SLOT_SUB_CONCAT = "subConcat";

  private FxButton button;
  private static Desktop desktop;
  static {
    desktop = Desktop.getDesktop();
  }
  private static final String HELP_BASE_URL = "https://help.example/";

  @Inject private Messages messages;
  @Inject private IndexSetting.IndexSettingSerializer languageSettingProvider;
    
  @Inject public HelpButton(Messages msg){
  }
    
  public HelpButton withEnvironment(Environment environ) {
    return withSlot(environ.title);
  }
  
  public HelpButton withSlot(String helpSlot) {
    button = new FxButton(messages.get(Messages.HELP), clicked -> {
      // For example, slot settings in a non-Japanese language gives the base followed by
      // settings_en. The suffix is read at click time, so a language change applies without
      // rebuilding the button.
      String url = HELP_BASE_URL + helpSlot  + languageSuffix();
      // Not on the JavaFX thread: AWT takes the GTK lock that thread holds, and would wait forever.
      new Thread(() -> {
        try {
          desktop.browse(new URI(url));
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }).start();
    });
    return this;
  }
  
  private String languageSuffix() {
    // The stored index selects from Language.all(), and only Japanese gets an empty suffix.
    Messages.Language lang = Messages.Language.all()[languageSettingProvider.get().index];
    if (lang== Messages.Language.JA) return "";
    return "_en";
  }

  public HelpButton setWidth(double value) {
    button.setPrefWidth(value);
    return this;
  }

  public Button getButton() {
    return button.node();
  }
  
  public Button createButton() {
    return button.node();
  }

  @Override
  public Node node() {
    return createButton();
  }
}
