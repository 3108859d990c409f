package com.cm55.ve.mp4.movie;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TrackCollector
{
  List<Track> tracks = new ArrayList<Track>();

  /**
   * Keeps tracks in the order of the holders, so playback follows the list order.
   */
  public TrackCollector(MovieList movieList,  String kind) {
    for (MovieHolder holder: movieList.getHolders()) {
      for (Track track: holder.getMovie().getTracks()) {
        if (track.getHandler().equals(kind)) tracks.add(track);
      }
    }
  }
  
  public AppendTrack toAppendTrack() throws IOException
  {
    // Null signals no track of this kind, and the caller skips it.
    if (tracks.size() == 0) return null;
    return new AppendTrack(tracks.toArray(new Track[0]));
  }
  

}
