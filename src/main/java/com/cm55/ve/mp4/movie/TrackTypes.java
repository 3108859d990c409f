/*
 * Handler type strings matched against Track.getHandler to tell video tracks from sound tracks.
 */
package com.cm55.ve.mp4.movie;

/**
 * さまざまなトラック・タイプホルダーインタフェイスに実装されるトラックタイプ定数。
 *
 */
public interface TrackTypes
{
  String VIDEO_HANDLER = "vide";

  String SOUND_HANDLER = "soun";
}
