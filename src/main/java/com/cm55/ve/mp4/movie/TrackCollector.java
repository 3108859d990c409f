package com.cm55.ve.mp4.movie;

import com.coremedia.iso.boxes.sampleentry.SampleEntry;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.mp4parser.iso14496.part12.BitRateBox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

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
    // Each file's btrt box holds that file's own bitrate. AppendTrack merges the entries one part
    // at a time and drops a box that differs, so from the third part on the box counts differ and
    // it keeps no box at all, avcC and esds included; without btrt the parts of one encoder agree.
    for (Track track: tracks) {
      SampleEntry entry = track.getSampleDescriptionBox().getSampleEntry();
      entry.setBoxes(entry.getBoxes().stream().filter(box -> !box.getType().equals(BitRateBox.TYPE))
        .collect(Collectors.toList()));
    }
    return new AppendTrack(tracks.toArray(new Track[0]));
  }
  

}
