/*
 * Opens one mp4 file through a MappedDataSource, parses it into a Movie and records the longest
 * track duration in milliseconds. The source stays open until closeSource, which may be called
 * more than once because it nulls the field.
 */
package com.cm55.ve.mp4.movie;

import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.io.IOException;

public class MovieHolder
{
  private File file;
  private FileDataSourceImpl dataSource;
  private Movie movie;
  private long durationMillis;

  public MovieHolder(File file) throws IOException
  {
    this.file = file;

    dataSource = new MappedDataSource(file);
    try {
      // On a parse failure, checked or not, the mapped source is closed before rethrowing, so no
      // mapping is left open.
      movie = MovieCreator.build(dataSource);
    }
    catch (IOException | RuntimeException ex) {
      dataSource.close();
      dataSource = null;
      throw ex;
    }
    computeDuration();
  }

  private void computeDuration()
  {
    for (Track track: movie.getTracks()) {
      double timeScale = track.getTrackMetaData().getTimescale();
      // Example: 270000 units at timescale 90000 give 3000 ms. The cast truncates, and a movie
      // with no tracks keeps 0.
      durationMillis = Math.max(durationMillis, (long)(track.getDuration()/timeScale * 1000.0));
    }
  }

  public long getDurationMillis() {
    return durationMillis;
  }

  public File getFile() {
    return file;
  }
  
  public Movie getMovie() {
    return movie;
  }

  public void closeSource()
  {
    if (dataSource != null) {
      try {
        dataSource.close();
      }
      catch (IOException e) {
      }
    }
    dataSource = null;
  }

  private static final boolean verbose = false;
}
