/*
 * Joins the rows of a bound MovieListModel into one MP4 file. export asks for an output file,
 * suggesting a name from the rows and opening in the last directory used. It then passes the
 * license gate, reloads every row, and hands off to writeMovies, which runs the join inside a
 * cancellable dialog while the environment's busy state is held. The chosen directory is persisted
 * through DirectorySetting. bind must be called before export, because the environment and the
 * model are read from the fields it sets.
 */
package com.cm55.ve.concat.list;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxCancellableThreadedDialog;
import com.cm55.fx.FxFileChooser;
import com.cm55.fx.FxNode;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.license.LicenseGate;
import com.cm55.ve.mp4.movie.MovieHolder;
import com.cm55.ve.mp4.movie.MovieList;
import com.cm55.ve.mp4.join.Joiner;
import com.cm55.ve.mp4.join.ProgressListener;
import com.cm55.ve.playback.BusyHandle;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.timeline3.FileNames;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 個々の断片ムービーを結合して、1本の新ムービーをつくる。
 *
 */
@Singleton
public class MovieExporter {

  @Inject
  private MovieList.MovieListFactory movieListFactory;

  @Inject
  private Joiner joiner;

  @Inject
  private ExportTitleProvider titleProvider;

  @Inject
  private FileNames fileNamer;

  @Inject
  private DirectorySetting.DirectorySettingProvider settingProvider;

  @Inject
  private Messages messages;

  @Inject private LicenseGate confirmer;
  
  /**
   * Set by bind; writeMovies takes its busy model from here.
   */
  private Environment environment;

  /**
   * Set by bind; supplies the rows to join and the file names behind the suggested output name.
   */
  private MovieListModel movieListModel;

  /**
   * 環境を指定する
   * 
   * @param environment 環境
   * @param model       動画リスト
   */
  public void bind(Environment environment, MovieListModel model) {
    this.environment = environment;
    movieListModel = model;
  }

  /**
   * 結合してムービーを出力する。
   * 
   * @param node ダイアログをつくるためのノード
   */
  public void export(FxNode node) {

    File fileToSave = chooseOutputFile(node);
    if (fileToSave == null) return;

    // The gate is checked only after a file was chosen. If it refuses, nothing is reloaded or
    // written, though the directory has already been saved.
    if (!confirmer.check(node)) return;
    
    List<MovieFile> movieFiles = movieListModel.getRows();

    try {
      /*
       * いったんロードし直す。
       * 注意：movieFiles内部のholderは新しいものに置き換わる
       */
      for (var movieFile: movieFiles) {
        // Reloading replaces each row's holder. The holders collected in writeMovies are these new
        // ones; a file that cannot be reopened stops the export with its error.
        movieFile.reload();
      }

      writeMovies(node, fileToSave, movieFiles);
    } catch (IOException e) {
      FxAlerts.error(node, e.getMessage());
    }
  }

  /**
   * 出力先を選択するファイル・チューザ・ダイアログを示して選択されたものを返す。
   */
  private File chooseOutputFile(FxNode node) {

    DirectorySetting setting = settingProvider.get();

    // 各ファイル名の共通する先頭部分から初期ファイル名をつくる
    List<String> texts = movieListModel.getRows().stream()
      .map(mr -> mr.getFile().getName()).collect(Collectors.toList());

    // The suggested name is the leading part that the row file names share, with its extension
    // replaced by mp4.
    String initName = fileNamer.replaceExtension(fileNamer.commonPrefix(texts), "mp4");
    File fileToSave = new FxFileChooser()
      .setTitle(messages.get(messages.SAVE_MOVIE_TITLE))
      .setInitDir(setting.directory)
      .setInitName(initName)
      .addExtensions("mp4")
      .showSaveDialog(node);

    if (fileToSave == null) return null;

    // Only a confirmed choice updates the remembered directory; cancelling the dialog leaves the
    // stored setting unchanged.
    setting.directory = fileToSave.getParentFile().getAbsolutePath();
    settingProvider.put(setting);

    return fileToSave;
  }

  /**
   * 選択されたファイルをムービーに書き出す
   * 
   * @param file       書き出し先ファイル
   * @param movieFiles 書き出すべきファイルのリスト
   */
  public void writeMovies(FxNode node, File file, List<MovieFile> movieFiles)
    throws IOException {

    // The busy state is labelled by ExportTitleProvider and is released in success, exception and
    // canceled alike.
    BusyHandle onGoing = environment.busyModel.begin(titleProvider);

    new FxCancellableThreadedDialog(node, messages.get(messages.JOINING_MOVIES)) {

      @Override
      protected void procedure() throws Exception {

        // Holders are collected when the procedure runs, after export has reloaded the rows, so
        // the joiner receives the new holders.
        List<MovieHolder> holders = new ArrayList<>();
        for (var movieFile: movieFiles) {
          holders.add(movieFile.holder);
        }
        
        MovieList holderList = movieListFactory.wrap(holders);

        joiner.writeMovie(holderList, file, new ProgressListener() {

          @Override
          public void onProgress(int percent) {}

        });
      }

      @Override
      protected void success() {
        onGoing.release();
      }

      @Override
      protected void exception(Exception e) {
        e.printStackTrace();
        onGoing.release();
        // The alert shows only a generic join-failed message; the exception detail goes to the
        // stack trace.
        FxAlerts.error(null, messages.get(messages.JOIN_FAILED));
      }

      @Override
      protected void canceled() {
        onGoing.release();
      }
    };
  }

}
