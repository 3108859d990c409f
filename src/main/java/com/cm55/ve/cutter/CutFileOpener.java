/*
 * Checks a file's type, then loads it as a cut session inside a cancellable dialog that runs the
 * load on a worker thread. The session reaches the caller's callback only when it is non-null and
 * has a video track. setEnvironment must be called before openCutFile, because alerts are anchored
 * on the parent node and the busy handle comes from the environment. The busy handle is taken just
 * before the dialog starts, and it is released in the success, failure and cancel paths alike.
 */
package com.cm55.ve.cutter;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxCancellableThreadedDialog;
import com.cm55.fx.FxNode;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.cut.model.CutNameProvider;
import com.cm55.ve.mp4.cut.CutSession;
import com.cm55.ve.playback.BusyHandle;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.timeline3.FileType;
import com.google.inject.Inject;

import java.io.File;
import java.util.function.Consumer;

/**
 * File を開く
 * <p>
 * 切り出し点の指定ないしその確認を行うためファイルを開くわけだが、
 * 新しくファイルを開くか、あるいは以前に使ったファイルを読み込むか、どちらの場合もこのクラス経由で
 * ファイルを開く。新しくファイルを開く場合、ファイルの種類チェック等も行う。
 */
public class CutFileOpener {

  /**
   * Factory that turns a file into a CutSession; it is called from the dialog's worker procedure.
   */
  @Inject private CutSession.CutSessionFactory movieReader;

  @Inject private CutNameProvider cutNameProvider;

  @Inject private FileType.FileTypeDetector fileTypeDetector;

  @Inject private Messages messages;

  private FxNode parentNode;
  private Environment environment;

  public CutFileOpener() {
  }

  public void setEnvironment(FxNode parentNode, Environment environ) {
    this.parentNode = parentNode;
    this.environment = environ;
  }

  /**
   * 指定されたファイルを開き、切り出し指定を行う。
   * @param file ファイル
   * @param callback 読み込めたセッションを受け取る
   */
  public void openCutFile(File file, Consumer<CutSession> callback) {

    // MP4 passes straight through; an MP3 has no video track to cut at, and any other type is
    // unsupported: both show an error and return without taking the busy handle.
    FileType fileType = fileTypeDetector.detect(file);
    switch(fileType) {
      case MP4: break;
      case MP3:
        FxAlerts.error(parentNode, messages.get(Messages.NO_VIDEO_TRACK));
        return;
      default:
        FxAlerts.error(parentNode, messages.get(Messages.UNSUPPORTED_FILE));
        return;
    }

    // ビジー
    BusyHandle holder = environment.busyModel.begin(cutNameProvider);
    // 読み込み中ダイアログ
    String message = messages.get(Messages.LOADING_FILE, file.getName());

    // Each of success, exception and canceled releases the busy handle before doing anything else,
    // so a failed or abandoned load does not leave the environment busy.
    new FxCancellableThreadedDialog(parentNode, message) {
      // Written by procedure and read afterwards by success; it stays null if the open produced
      // nothing.
      CutSession session = null;
      @Override protected void procedure() throws Exception {
        session = movieReader.open(file);
      }
      @Override protected void success() {
        holder.release();
        // A null session ends quietly, with no alert and no callback.
        if (session == null) return;
        // A file detected as MP4 can still lack a video track; it is reported with the same
        // message as an MP3 and never reaches the callback.
        if (session.getVideoTrack() == null) {
          FxAlerts.error(parentNode, messages.get(Messages.NO_VIDEO_TRACK));
          return;
        }
        callback.accept(session);
      }
      @Override protected void exception(Exception ex) {
        holder.release();
        FxAlerts.error(parentNode, messages.get(Messages.FILE_OPEN_ERROR, file.getName(), ex.getMessage()));
      }
      @Override protected void canceled() {
        holder.release();
      }
    };
  }

}
