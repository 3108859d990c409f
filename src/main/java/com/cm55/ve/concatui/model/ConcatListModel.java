/*
 * Holds the ordered subfiles being concatenated and keeps each file starting no earlier than the
 * previous file's end. Adding a file reads it through SubtitleReader, appends it, pushes it past
 * its predecessor, and registers its view with the lazily created time index. Removing a file
 * unregisters its view. The model also maps a playback time to a slot and builds the
 * unsaved-change warning. Instances come from the factory, which runs init after injection.
 */
package com.cm55.ve.concatui.model;

import com.cm55.fx.FxObservableList;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.media.MediaController;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.slot.Slot;
import com.cm55.ve.slot.SubFile;
import com.cm55.ve.slot.SubtitleReader;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * 各種サブファイルのリストに関するモデル。
 */
public interface ConcatListModel {

  FxObservableList<SubFile> getSubFiles();

  void setOffset(SubFile subFile, long offset);

  SlotListener getTimeIndex();

  Slot findSlot(long time);
  
  /** 字幕を新規に追加して、登録 */
  SubFile addFile(File file) throws IOException;

  /** 新規に追加する */
  void addSubFile(SubFile subFile);
  
  /** 指定インデクスのものを削除 */
  void removeAt(int index);

  BooleanProperty modifiedProperty();

  String getModificationWarning();

  void clear();

  @Singleton
  class ConcatListModelFactory {

    @Inject
    private Provider<ConcatListModelImpl> provider;

    public ConcatListModel create(Environment environment) {
      ConcatListModelImpl impl = provider.get();
      impl.init(environment);
      return impl;
    }
  }

  class ConcatListModelImpl implements ConcatListModel {

    /** 映像  */
    private MediaController  mediaControl;
    
    /** 字幕ファイル */
    private FxObservableList<SubFile> subFiles;

    /** タイムインデクス */
    private SlotListener timeIndex;
    
    @Inject
    private ConcatComponentFactory componentFactory;
    
    @Inject
    private Messages strings;

    /** 
     * 編集画面のenvironment 初期化後nonNull
     */
    private Environment environment;

    /** モデルが変更されたフラグ */
    private BooleanProperty modifiedFlag = new SimpleBooleanProperty();
    
    @Override
    public BooleanProperty modifiedProperty() {
      return modifiedFlag;
    }

    /**
     * environ.mediaControl must already be set, since it is copied here.
     */
    private void init(Environment environ) {
      this.environment = environ;
      this.mediaControl = environ.mediaControl;
      subFiles = new FxObservableList<>();
    }

    @Override
    public String getModificationWarning() {

      StringBuilder s = new StringBuilder();

      // 文字列が変更されたSubFile
      int modifiedSubFiles = 0;
      for (SubFile f: subFiles) {
        // A file counts as modified when its shown flag is true, which ConcatController.updateText
        // sets on each edit.
        if (f.shown.get()) modifiedSubFiles++;
      }
      if (modifiedSubFiles > 0) {
        s.append(strings.get(Messages.MODIFIED_SUB_FILES, modifiedSubFiles) + "\n");        
      }
      
      if (modifiedFlag.get()) {
        s.append(strings.get(Messages.CONCAT_LIST_MODIFIED) + "\n");
      } 
      // null means there is nothing to warn about; otherwise the message ends with the discard
      // confirmation.
      if (s.length() == 0) return null;
      s.append(strings.get(Messages.DISCARD_CHANGES_CONFIRM));
      return s.toString();
    }

    @Override
    public SlotListener getTimeIndex() {
      if (timeIndex == null) timeIndex = this.componentFactory.create(environment);
      return timeIndex;
    }

    @Override
    public FxObservableList<SubFile> getSubFiles() { return subFiles; }

    @Override
    public void setOffset(SubFile subFile, long offset) {
      // 既にモデルに存在するか
      int index = subFiles.indexOf(subFile);
      if (index < 0) return;

      // 次の時間は必ず前の字幕の時間以降
      long previousEnd = 0;
      if (0 < index) {
        // The previous file's end is the earliest allowed start; if it ends at 10000, a requested
        // 8000 becomes 10000, and later files are then shifted by fixOffsets.
        previousEnd = subFiles.get(index - 1).getRange().getEnd();
      }

      // 小さい場合はprevのtimeとする
      offset = Math.max(offset, previousEnd);

      // 同じオフセットなら、何もしない
      if (offset == subFile.getTime()) return;

      // offseを変更し、より後ろのオフセットを修正
      subFile.setTime(offset);

      // モデル変更あり
      modifiedFlag.set(true);

      // 修正
      fixOffsets(index + 1);
    }

    private void fixOffsets(int index) {
      // 最初の0は毎回変化なし
      if (index == 0) index++;

      for (int i = index; i < subFiles.size(); i++) {
        // 前の字幕終了が後続の開始より小さければ、修正
        SubFile prevFile = subFiles.get(i - 1);
        SubFile targetFile = subFiles.get(i);
        // Files are only moved later: a file already starting after its predecessor's end keeps
        // its gap, and each move can push the next file in turn.
        if (prevFile.getRange().getEnd() > targetFile.getRange().getStart()) {
          targetFile.setTime(prevFile.getRange().getEnd());
        }
      }
    }

    @Override
    public Slot findSlot(long time) {
      final SubFile subFile = subFileAt(time);
      if (subFile == null) return null;
      // subFileAt returns the first file whose range contains the time, and the time is then made
      // file-relative; offset 5000 and time 7000 look up slot time 2000.
      time -= subFile.getTime();
      return subFile.slotAt(time);
    }

    public SubFile subFileAt(long time) {
      for (SubFile f: subFiles) {
        if (f.getRange().contains(time)) return f;
      }
      return null;
    }
    
    /** ファイルから字幕を読み込んで登録 */
    @Override
    public SubFile addFile(File file) throws IOException {
      SubFile subFile = this.subtitleReader.readSubtitles(file, subFileBuilder, environment);
      // A null result from the reader is returned without being added.
      if (subFile != null) addSubFile(subFile);
      return subFile;
    }

    @Inject
    private SubtitleReader subtitleReader;
    
    @Inject
    private ConcatComponentFactory subFileBuilder;
    
    /** 字幕を追加 */
    @Override
    public void addSubFile(SubFile subFile) {
      subFiles.add(subFile);
      // 位置を読み込み後の位置に修正
      fixOffsets(subFiles.size() - 1);
      // タイムインデクスを更新
      getTimeIndex().onSubFileAdded(subFile.getView());
    }

    /** 指定インデクスを削除 */
    @Override
    public void removeAt(int index) {
      // Any exception, such as an index outside the list, is discarded without reaching the
      // caller.
      try {
        // 削除
        SubFile subFile = subFiles.remove(index);
        // タイムインデクスを更新
        getTimeIndex().onSubFileRemoved(subFile.getView());
      } catch (Exception ignored) {}
    }

    @Override
    public void clear() {
      // Removes from the end so the remaining indices stay valid, and each removal is also
      // unregistered from the time index.
      for (int i = subFiles.size() - 1; i >= 0; i--) {
        removeAt(i);
      }
    }
  }
}
