/*
 * Concatenates several mp4 files into one. join opens the inputs as a MovieList. writeMovie joins
 * all sound tracks and then all video tracks into one AppendTrack each, in input file order,
 * builds the container and writes it over the output file. The holders are closed in the finally
 * block whether or not writing succeeds, so a MovieList passed in cannot be used afterwards.
 */
package com.cm55.ve.mp4.join;

import com.cm55.ve.mp4.movie.MovieList;
import com.cm55.ve.mp4.movie.TrackCollector;
import com.cm55.ve.mp4.movie.TrackTypes;
import com.coremedia.iso.boxes.Container;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.List;

@Singleton
public class Joiner
{
  @Inject
  private MovieList.MovieListFactory movieListFactory;
  
  public void join(List<File> inFiles, File outFile, ProgressListener progress) throws IOException {
    MovieList holders = movieListFactory.open(inFiles);    
    writeMovie(holders, outFile, progress);
  }

  public void writeMovie(MovieList holders, File outFile,
      ProgressListener progress) throws IOException
  {
    try {
      Movie outMovie = new Movie();
      // 連結されたトラックを追加する
      for (String handler: new String[]{ TrackTypes.SOUND_HANDLER, TrackTypes.VIDEO_HANDLER }) {
        TrackCollector trackList = new TrackCollector(holders, handler);
        AppendTrack appendTrack = trackList.toAppendTrack();
        // A kind with no track in any input is left out of the output.
        if (appendTrack != null) {
          outMovie.addTrack(appendTrack);
        }
      }

      Container out = new DefaultMp4Builder().build(outMovie);

      // "rw" mode does not truncate, so an existing file is emptied first; otherwise a shorter
      // output would leave old bytes at the end.
      FileChannel fc = new RandomAccessFile(outFile, "rw").getChannel();
      try {
        fc.truncate(0);
        out.writeContainer(fc);
      }
      finally {
        // Close errors are swallowed so they do not mask an exception from writing.
        try {fc.close();} catch (IOException ex) {}
      }
    }
    finally {
      holders.closeAll();
    }
  }


  private static final boolean enabled = true;
}
