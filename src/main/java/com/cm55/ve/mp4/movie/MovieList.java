/*
 * Holds the MovieHolders of several files so they can be closed together. MovieListFactory.open
 * opens each file in order, while wrap takes holders that are already open.
 */
package com.cm55.ve.mp4.movie;

import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MovieList
{
  private MovieList(List<MovieHolder> holders) {
    this.holders = holders;
  }
  
  public List<MovieHolder> getHolders() {
    return holders;
  }
  
  public void closeAll() {
    if (holders == null) return;
    for (MovieHolder holder: holders) {
      holder.closeSource();
    }
  }
  
  private List<MovieHolder> holders;
  
  @Singleton
  public static class MovieListFactory {
   
    public MovieList open(List<File> inFiles) throws IOException {
      List<MovieHolder> movies = new ArrayList<MovieHolder>();
      try {
        for (File inFile: inFiles) {
          movies.add(new MovieHolder(inFile));
        }
        return new MovieList(movies);
      }
      catch (IOException ex) {
        for (MovieHolder holder: movies) {
          holder.closeSource();
        }
        throw ex;
      }
    }
    
    public MovieList wrap(List<MovieHolder> holders) {
      return new MovieList(holders);
    }
  }

}
