package com.cm55.ve.concat.list;

import com.cm55.ve.mp4.movie.MovieHolder;
import com.cm55.ve.timeline3.TimeFormat;

import java.io.File;
import java.io.IOException;

/**
 * Wraps a MovieHolder for one row of the movie list.
 */
public class MovieFile {
  
  public MovieFile(File file) throws IOException {
    this.holder = new MovieHolder(file);
  }
  
  public MovieHolder holder;
 
  /**
   * Reopens the same file. If reopening fails, the error is thrown and the row keeps its old
   * holder.
   */
  public void reload() throws IOException {
    MovieHolder reloaded = new MovieHolder(holder.getFile());
    release();
    this.holder = reloaded;
  }
  
  /**
   * Closes the source and drops the holder. Any accessor called afterwards throws on the null
   * holder.
   */
  public void release() {
    holder.closeSource();
    holder = null;
  }

  public File getFile() {
    return holder.getFile();
  }

  public String getFileName() {
    return getFile().getName();
  }

  /**
   * Returns the duration in milliseconds.
   */
  public long getDurationMillis() {
    return holder.getDurationMillis();
  }
  
  public String getDurationText() {
    return TimeFormat.formatMillis(holder.getDurationMillis());
  }

}
