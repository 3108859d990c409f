/*
 * Stacks a subtitle view above the player controls in a vertical box, both built from the given
 * environment; init must run before getPane or node.
 */
package com.cm55.ve.main;

import com.cm55.fx.FxBox;
import com.cm55.fx.FxNode;
import com.cm55.ve.slot.view.SubtitleView.SubtitleViewFactory;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.playback.PlayerControls.PlayerControlsFactory;
import com.google.inject.Inject;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

public class VerticalBoxPanel implements FxNode {

  @Inject
  private PlayerControlsFactory controlsFactory;
  @Inject
  private SubtitleViewFactory bodyFactory;

  private FxBox.Ver box;

  public void init(Environment environ) {
    // The subtitle view is given first, so it sits above the controls.
    box = new FxBox.Ver(bodyFactory.create(environ), controlsFactory.create(environ));
  }

  public Pane getPane() {
    return box.node();
  }
  
  @Override
  public Node node() {
    return getPane();
  }
  
}
