/*
 * Keeps one source mp4 open across repeated cuts. CutSessionFactory.open gets an injected session
 * and loads the file into a MovieHolder and its TrackSet. After that, the getters and cut may be
 * called any number of times, and close releases the tracks and then the mapped source. The fields
 * stay null until load runs, so a session made with the public constructor instead of through the
 * factory has nothing to read.
 */
package com.cm55.ve.mp4.cut;

import com.cm55.ve.mp4.movie.MovieHolder;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 一つのmp4ファイルに対するカット操作のセッション。
 * 
 * このクラスはSTATEの持てる場所である。
 * ユーザが一つのmp4ファイルに対して複数のカット操作を行う場合のため、
 * ソースファイル(カット対象のファイル)を開きっぱなしにする。
 * カット動作の初期化、実行、カット対象ファイルのクローズなどは
 * このクラスにより行われる。
 * 
 * シングルトンでもプロセスセッションでもない、短い生命期を持つ中の部品である。
 * 
 */
public class CutSession
{
  // フルセグムービのホルダー
  private MovieHolder holder;

  // 対象ファイルのもつトラック情報。
  // カット対象ファイル、すなわち「一つのMovieHolder」のトラックスの解析情報を保持する。
  private TrackSet trackSet;
  
  @Singleton
  public static class CutSessionFactory
  {
    @Inject
    private Provider<CutSession> sessionProvider;
    
    public CutSession open(File srcFile) throws IOException {
      // Getting the session from the provider injects trackSetFactory and cutter, which load and
      // cut need.
      CutSession session = sessionProvider.get();
      session.load(srcFile);
      return session;
    }
  }
  
  public CutSession() {
  }
  
  private void load(File srcFile) throws IOException {
    holder = new MovieHolder(srcFile);
    trackSet = trackSetFactory.create(holder);
  }
    
  public File getSourceFile() {
    return holder.getFile();
  }
  
  public double getDuration() {
    return trackSet.getVideoTrack().durationSeconds;
  }

  public TrackInfo getVideoTrack() {
    return trackSet.getVideoTrack();
  }
  
  public TrackInfo[] getTracks() {
    return trackSet.getTracks();
  }
  
  public List<String> cut(CutMark[]cutMarks, OutputFileProvider outputFile, CutContinue progress) {
    return cutter.cutAll(trackSet, cutMarks, outputFile, progress);
  }
  
  public void close() {
    trackSet.closeAll();
    holder.closeSource();
  }
  
  @Inject
  private TrackSet.TrackSetFactory trackSetFactory;
  @Inject 
  private Cutter cutter;
}
