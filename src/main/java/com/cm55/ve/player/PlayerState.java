/*
 * Holds the player's persisted state, currently only the movie to restore, and a singleton
 * serializer that reads and writes it through the shared settings store.
 */
package com.cm55.ve.player;

import com.cm55.miniSerial.Serialized;
import com.cm55.ve.settings.MovieState;
import com.cm55.ve.settings.SettingSerializer;
import com.google.inject.Singleton;

@Serialized(key=-7394886756558488703L)
public class PlayerState {

  /**
   * Initialised eagerly, so a fresh PlayerState always has a non-null recoverState and movieState.
   */
  public RecoverState recoverState = new RecoverState();

  @Serialized
  public static class RecoverState {
    public MovieState movieState = new MovieState();
  }

  /**
   * PlayerState設定
   */
  @Singleton
  public static class PlayerStateSerializer extends SettingSerializer<PlayerState> {
    public PlayerStateSerializer() {
      super(PlayerState.class);
    }
  }

}
