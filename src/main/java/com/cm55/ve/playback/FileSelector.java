/*
 * A titled file row with a select button on the left and the chosen path on the right. The
 * button's action is supplied through onAction, and its enabled look can follow a BooleanProperty.
 * setFile stores the File and shows its absolute path as both text and tooltip; getFile returns
 * it.
 */
package com.cm55.ve.playback;

import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxButton;
import com.cm55.fx.FxLabel;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxTitledBorder;
import com.cm55.ve.i18n.Messages;

import java.io.File;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.scene.Node;
import javafx.scene.layout.Pane;

import javax.inject.Inject;

public class FileSelector implements FxNode {

	private FxLabel pathLabel = new FxLabel("");
	private FxTitledBorder border;
	private File file;
  private FxButton button;

	@Inject public FileSelector(Messages msg) {
	  pathLabel.setAlign(2);
	  button = new FxButton(msg.get(Messages.SELECT_FILE));
	  // The button starts disabled until setActive(true) or a bound property change.
	  setActive(false);
	  border = new FxTitledBorder(msg.get(Messages.FILE), new FxBorderPane.Hor(
	      button, pathLabel, null));
	}
	
	public FileSelector onAction(Consumer<FxButton> action) {
	  button.setAction(action);
	  return this;
	}
	
	
	public FileSelector bindEnabled(BooleanProperty p) {
	  // Only later changes are applied; the property's current value is not read here.
	  p.addListener((ob, o, n) -> {
	    setActive(n);
	  });
	  return this;
	}
	
	
	public void setActive(boolean value) {
	  // An active button is highlighted in softRed as well as enabled.
	  if (value) {
	    button.setBackgroundColor(Colors.softRed);
	    button.setEnabled(true);
	  } else {
	    button.removeBackgroundColor();
	    button.setEnabled(false);
	  }
	}
	
	public void setFile(File file) {
		this.file = file;
		if (file == null) {
			pathLabel.setText("");
			return;
		}
		String path = file.getAbsolutePath();
		pathLabel.setText(path);
		pathLabel.setTooltip(path);
	}

	public File getFile() {
		return file;
	}

  public Pane getPane() {
    return border.node();
  }

  public Pane getRootPane() {
    return border.node();
  }

  @Override
  public Node node() {
    return getRootPane();
  }
}
