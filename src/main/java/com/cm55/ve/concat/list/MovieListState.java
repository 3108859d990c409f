/*
 * Persisted state of the movie list view: the table column layout, the split sizes and the files
 * to reopen. The nested provider reads and writes it through SettingSerializer.
 */
package com.cm55.ve.concat.list;

import com.cm55.fx.FxTable.ColumnState;
import com.cm55.miniSerial.Serialized;
import com.cm55.ve.settings.ColumnSetting;
import com.cm55.ve.settings.SettingSerializer;
import com.google.inject.Singleton;

import java.io.File;
import java.util.Arrays;
import java.util.stream.Collectors;

@Serialized(key = 4444388835339192977L)
public class MovieListState {

  @Serialized
  public static class RecoveredMovies {

    private String[] movies;

    public void setMovies(File[] files) {
      movies = Arrays.stream(files)
        .filter(f -> f.exists())
        .map(f -> f.getAbsolutePath())
        .collect(Collectors.toList())
        .toArray(new String[0]);
      // Paths are kept only if every file exists; e.g. three files with one missing leave two
      // paths, so nothing is stored.
      if (movies.length != files.length) movies = null;
    }

    public File[] getMovies() {
      if (movies == null) return null;

      // An empty list counts as nothing to recover.
      if (movies.length == 0) return null;

      File[] files = Arrays.stream(movies)
        .map(s -> new File(s))
        .filter(f -> f.exists())
        .collect(Collectors.toList())
        .toArray(new File[0]);

      // If any stored path has vanished since it was saved, the whole set is dropped and hasMovies
      // reports false.
      if (files.length != movies.length) return null;
      return files;
    }

    public boolean hasMovies() {
      return getMovies() != null;
    }
  }

  /* 再生リスト・テーブルのカラム設定 */
  private ColumnSetting movieListTableColumnSetting;

  public void setMovieListTableColumnSetting(ColumnState[] states) {
    movieListTableColumnSetting = ColumnSetting.fromColumnStates(states);
  }

  public ColumnState[] getMovieListTableColumnSetting() {
    // Null until column states have been set.
    if (movieListTableColumnSetting == null) return null;
    return movieListTableColumnSetting.getColumnStates();
  }

  public double[] mainPartSizes;

  public RecoveredMovies recoverState = new RecoveredMovies();

  /**
   * 永続化クラス。
   */
  @Singleton
  public static class MovieListStateProvider extends SettingSerializer<MovieListState> {
    public MovieListStateProvider() {
      super(MovieListState.class);
    }
  }

}
