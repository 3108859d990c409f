/*
 * Wraps every track of a movie in a TrackInfo and picks one as the video track, which Cutter uses
 * for span ends. TrackSetFactory builds the infos in the movie's track order.
 */
package com.cm55.ve.mp4.cut;

import com.cm55.ve.mp4.movie.MovieHolder;
import com.cm55.ve.mp4.movie.TrackTypes;
import com.google.inject.Singleton;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * Movie中の全トラックの情報と、そのうちの「ビデオトラック」を保持する。
 * 
 *
 */
public class TrackSet
{  
  @Singleton
  public static class TrackSetFactory
  {
    public TrackSet create(MovieHolder holder) {
      // トラック情報を生成する
      Movie movie = holder.getMovie();
      List<Track> tracks = movie.getTracks();

      TrackInfo[] infos = new TrackInfo[tracks.size()];
      for (int i = 0; i < infos.length; i++) {
        infos[i] = new TrackInfo(tracks.get(i));
      }
      return new TrackSet(infos);
    }
  }
  
  public TrackSet(TrackInfo[] infos) {
    tracks = infos;
    // sync情報を持つものが映像
    List<TrackInfo> videoCandidates = new ArrayList<TrackInfo>();
    for (TrackInfo info : infos) {
      if (info.hasSyncSamples()) {
        videoCandidates.add(info);
      }
    }
    // When no track has sync samples, the video track stays null.
    if (videoCandidates.size() == 0) return;
    if (videoCandidates.size() == 1) {
      videoTrack = videoCandidates.get(0);
    }
    // 複数ある場合はハンドラが「vide」であることで判断
    for (TrackInfo info: videoCandidates) {
      if (info.track.getHandler().equals(TrackTypes.VIDEO_HANDLER)) {
        videoTrack = info;
        break;
      }
    }
  }

  /** 全てのトラック */
  private TrackInfo[] tracks;

  /** 映像トラック */
  private TrackInfo videoTrack;

  /** 映像トラックを返す */
  public TrackInfo getVideoTrack() {
    return videoTrack;
  }

  public TrackInfo[] getTracks() {
    return tracks;
  }
  
  public void closeAll() {
    // Closes each wrapped track; TrackInfo.close prints its errors, so one failure does not stop
    // the loop.
    for (TrackInfo info: tracks) {
      info.close();
    }
  }
}
