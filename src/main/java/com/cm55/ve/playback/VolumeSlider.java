/*
 * Builds a titled 0 to 100 volume slider that applies each position change to the media controller
 * and saves it, then restores the stored volume during init.
 */
package com.cm55.ve.playback;

import com.cm55.fx.FxNode;
import com.cm55.fx.FxSlider;
import com.cm55.fx.FxTitledBorder;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.media.MediaController;
import com.google.inject.Inject;

import java.util.function.Consumer;

import javafx.scene.Node;
import javafx.scene.layout.Region;

public class VolumeSlider implements FxNode {
  
  private FxTitledBorder border;
  
  private FxSlider slider;
  
  /**
   * Must be called after injection, because it reads volumeStore and messages.
   */
  public void init(Environment environ) {
    MediaController mediaControl = environ.mediaControl;
    // Sets the volume from 0 to 100 and saves it through the VolumeSetting store.
    slider = new FxSlider(true, 0d, 100d)
      .setOnPositionChanged(new Consumer<Double>() {
        @Override public void accept(Double position) {
          // The position is truncated, so 42.9 becomes volume 42.
          int value = position.intValue();
          volumeStore.put(new VolumeSetting(value));
          mediaControl.setVolume(value);
        }
      });
    border = new FxTitledBorder(messages.get(Messages.VOLUME_TITLE), slider);
    
    VolumeSetting value = volumeStore.get();
    slider.setValue(value.value);
    // The stored volume is pushed to the controller directly so playback starts at the saved
    // level.
    mediaControl.setVolume(value.value);
  }
  
  @Inject private VolumeSetting.VolumeSettingSerializer volumeStore;

  public void setWidth(int width) {slider.setWidth(width);}
  
  public Region getBorder() {return border.node();}
  
  public Region asRegion() {return border.node();}

  @Override
  public Node node() {return asRegion();}

  @Inject private Messages messages;
}
