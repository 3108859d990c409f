/*
 * Cuts a movie at a sequence of marks and writes the spans marked for output as separate mp4
 * files. cutAll turns each mark into a span that ends at the next mark or at the video track's
 * duration. For a span marked for output, cutSegment builds a Movie of cropped tracks, and
 * writeMovie writes it to the next file from the OutputFileProvider; after every span the
 * CutContinue decides whether to go on. The cropped movies are kept until the loop ends and then
 * have their tracks closed, and write errors are collected as strings instead of thrown.
 */
package com.cm55.ve.mp4.cut;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.google.inject.Singleton;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.util.Matrix;
import com.googlecode.mp4parser.util.Path;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * ムービをカットし、結果をファイルに書き込む。
 * 
 */
@Singleton
public class Cutter {

  /**
   * すべてのタイムスパンのカットを行う。
   * 
   * @param tracks 対象とするtrack情報。 NonNull
   * @param cutMarks カットマーク。 NonNull カットを行う時間(始まり)を指定する。
   * @param outputFile 出力ファイルを提供する。
   * 
   */
  public List<String> cutAll(
      TrackSet tracks, CutMark[] cutMarks, OutputFileProvider outputFile,
      CutContinue writerProgress) {
    List<String> errors = new ArrayList<String>();
    // メモリリーク対策 Movieを記録する
    List<Movie> dstMovies = new ArrayList<Movie>();
    for (int i = 0; i < cutMarks.length; i++) {

      CutMark currMark = cutMarks[i];
      double startTime = currMark.time;

      // カットの終わりは、次のカット、またはムービの最後
      double endTime;
      // Example: marks (0,false),(10,true),(25,false) on a 60 s video give spans 0-10 skipped,
      // 10-25 written and 25-60 skipped.
      if (i + 1 < cutMarks.length) {
        endTime = cutMarks[i + 1].time;
      } else {
        endTime = tracks.getVideoTrack().durationSeconds;
      }

      // 出力指定があれば、カットしたムービを作成する
      if (currMark.output) {
        Movie dstMovie = cutSegment(tracks, startTime, endTime);
        dstMovies.add(dstMovie);
        // カットしたムービを書き込む
        File file =outputFile.getOutputFile();
        String error = writeMovie(dstMovie, file);
        if (error != null) errors.add(file.getName() + ":" + error);
      }
      // This is called for skipped spans too, and stopping still falls through to closing the
      // movies already cut.
      if (!writerProgress.shouldContinue(endTime))
        break;
    }
    // リソースのクローズ
    for (Movie dstMovie: dstMovies) {
      for (Track track: dstMovie.getTracks()) {
        try {
          track.close();
        }
        catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }
    // When nothing failed the result is null, not an empty list.
    if (errors.size() == 0) return null;
    return errors;
  }

  /**
   * セグメントムービを作成して返す。
   */
  public Movie cutSegment(TrackSet tracks, double startTime, double endTime) {
    log("createMove() start");

    // トラックを追加して新しいムービを作成
    Movie dstMovie = new Movie();
    for (TrackInfo info : tracks.getTracks()) {
      // Every track, audio included, is cropped at the same two times, each to its own sample
      // indices.
      int[] indices = info.sampleIndices(new double[] { startTime, endTime });
      // CroppedTrack's end is exclusive, so the last segment ends after each track's last sample.
      int end = endTime < tracks.getVideoTrack().durationSeconds ? indices[1] : info.track.getSamples().size();
      dstMovie.addTrack(new CroppedTrack(info.track, indices[0], end));
    }

    log("createMovie() end");
    return dstMovie;
  }

  /**
   * 指定されたムービを、指定されたファイルに書き出す。
   */
  public String writeMovie(Movie srcMovie, File dstFile) {
    log("build() start");
    Container out = new DefaultMp4Builder().build(srcMovie);
    log("build() end");

    // The build and the header lookup lie outside the try, so their exceptions reach the caller
    // instead of becoming a returned message.
    MovieHeaderBox mvhd = Path.getPath(out, "moov/mvhd");
    // Every written file carries an unrotated matrix in its movie header.
    mvhd.setMatrix(Matrix.ROTATE_0);

    FileOutputStream fos = null;
    WritableByteChannel fc = null;
    try {
      if (! dstFile.exists()) dstFile.createNewFile();
      fos = new FileOutputStream(dstFile);
      fc = fos.getChannel();
      log("writeContainer() start");
      out.writeContainer(fc);
      log("writeContainer() end");
      return null;
     
    }
    catch (Exception ex) {
      ex.printStackTrace();
      // The message is returned so cutAll can record it and go on with the next span.
      return ex.getMessage();
    }
    finally {
      if (fc != null) {
        try {
          fc.close();
        }
        catch (IOException ex) {}
      }
      if (fos != null) {
        try {
          fos.close();
        }
        catch (IOException ex) {}
      }

    }
  }

  private void log(String message) {}

}
