/*
 * Holds the editable subtitle slots, a lazily created SlotTimeIndex that receives each slot's
 * node, and a dirty flag. attach creates the list and turns every list change into a
 * SlotsChangedEvent, and it must run before any other method. load and clear replace the list with
 * list events suppressed, update the index, reset dirty and then send one event. insertSlot,
 * removeAt and notifyUpdated set dirty, and their list changes reach listeners through the list
 * listener.
 */
package com.cm55.ve.m.sub;

import com.cm55.eventBus.EventBus;
import com.cm55.fx.FxObservableList;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.slot.Slot;
import com.cm55.ve.slot.SlotList;
import com.cm55.ve.slot.SubFile;
import com.cm55.ve.slot.SubtitleReader;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleBooleanProperty;

/**
 * 記録された字幕。
 * <ul>
 *  <li>保持している各スロット</li>
 *  <li>スロットを含むための時間（ミリ秒)に対する{@link SlotTimeIndex}</li>
 * </ul>
 */
public interface SubSlotRepository {

  /**
   * Marker event with no payload; listeners reread getSlots.
   */
  public static class SlotsChangedEvent{}

  /** スロットが変化するとそのリスナーが呼び出される */
  void addChangeListener(Consumer<SlotsChangedEvent>listener);

  /** スロット群 */
  FxObservableList<Slot> getSlots();

  /** スロットインデックス */
  SlotTimeIndex getTimeIndex();

  /** 指定インデックスの字幕スロットを削除する。スロットインデックスも更新する */
  void removeAt(int index);

  /** すべての字幕スロットをクリアする。スロットインデックスも更新する */
  void clear();

  /** 時間からスロットを検索する。 */
  Slot findSlot(long time);

  /**
   * 指定ソースファイルから字幕を読み込み、このインスタンスに設定する。
   * @throws IOException ファイルの読み込みでエラーとなった。
   *  */
  void load(File file) throws IOException;

  /** dirtyプロパティ。bindするなどして利用する */
  SimpleBooleanProperty dirtyProperty();

  @Singleton
  public static class SubSlotRepositoryFactory {

    @Inject
    private Provider<SubSlotRepositoryImpl> provider;

    public SubSlotRepository create(Environment environ) {
      SubSlotRepositoryImpl repository = provider.get();
      // attach is required because slots and finder stay null until it runs.
      repository.attach(environ);
      return repository;
    }
  }

  /**
   * 字幕を、スロット一覧として表現する
   */
  public static class SubSlotRepositoryImpl implements SubSlotRepository {

    /** イベントバス */
    private EventBus eventBus = new EventBus();

    /** 保持する字幕群 */
    private FxObservableList<Slot>slots;

    /** スロット検索のためのもの */
    private SlotList finder;

    /** スロットインデックス */
    private SlotTimeIndex timeIndex;

    /** スロットインデックスの作成 */
    @Inject private SlotTimeIndexFactory indexFactory;

    /** スロットの読み込み、生成 */
    @Inject private SubtitleReader loader;

    /** 環境 */
    private Environment environment;

    /** 接続 */
    private void attach(Environment environ) {
      this.environment = environ;

      // 変更通知が必要
      this.slots = new FxObservableList<>();
      // Searches the same list that load, insertSlot and removeAt change.
      finder = new SlotList(slots);

      // Covers each individual add, remove and update, so callers of insertSlot and removeAt need
      // no explicit dispatch.
      slots.listenListChanged(e ->
        eventBus.dispatchEvent(new SlotsChangedEvent())
      );
    }

    @Override
    public void addChangeListener(Consumer<SlotsChangedEvent> listener) {
      eventBus.listen(SlotsChangedEvent.class, listener);
    }

    /** 指定ファイルを読み込み、スロット群を入れ替える */
    @Override
    public void load(File file) throws IOException {

      // Parsing alone changes nothing here; the slot list and index change only after a non-null
      // result.
      SubFile subFile = loader.readSubtitles(
        file, indexFactory, environment
      );
      // A file without subtitles fails, so the caller keeps the old file and its slots.
      if (subFile == null) throw new IOException("No subtitles in " + file.getName());

      // 「一斉変更: true」を行い、JavaFXプロパティ変更イベントを抑制する
      slots.setNoEvent(true);
      try {
        // With events suppressed, listeners never see the new slots before the index and dirty
        // flag are updated; the single event at the end covers the whole replacement.
        slots.setAll(subFile.getSlots());
      } finally {
        // イベントの抑制を解除する
        slots.setNoEvent(false);
      }

      // スロットインデックスに範囲を登録
      getTimeIndex().addRanges(subFile.getSlots().stream()
        .map(subSlot -> subSlot.getNode())
        .collect(Collectors.toList())
      );

      // 今の状態は未編集
      dirtyProperty().set(false);

      // The one notification for the whole load.
      eventBus.dispatchEvent(new SlotsChangedEvent());
    }

    /** 字幕群および時刻インデックスをクリアする  */
    @Override
    public void clear() {
      slots.setNoEvent(true);
      try {
        slots.setAll(Collections.EMPTY_LIST);
      } finally {
        slots.setNoEvent(false);
      }
      // Passes an empty collection, so no ranges are added.
      getTimeIndex().addRanges(Collections.EMPTY_LIST);

      // 今の状態は未編集
      dirtyProperty().set(false);

      eventBus.dispatchEvent(new SlotsChangedEvent());
    }

    public void insertSlot(int index, Slot subSlot) {
      slots.add(index, subSlot);
      // The list add has already fired its event by the time the node reaches the index.
      getTimeIndex().addRange(subSlot.getNode());
      dirtyFlag.set(true);
    }

    private SimpleBooleanProperty dirtyFlag = new SimpleBooleanProperty();

    /** dirty状態を公開する */
    @Override
    public SimpleBooleanProperty dirtyProperty() {return dirtyFlag;}

    /** 内部のインデックスを返却する。未作成なら作成する */
    @Override
    public SlotTimeIndex getTimeIndex() {
      // Created on first use and needs the environment, so it must not be called before attach.
      if (timeIndex == null) {
        timeIndex = indexFactory.create(environment);
      }
      return timeIndex;
    }

    @Override
    public FxObservableList<Slot> getSlots() {return slots;}

    /** 指定時刻のスロットを検索する */
    @Override
    public Slot findSlot(long time) {
      return finder.findSlot(time);
    }

    @Override
    public void removeAt(int index) {
      // The removed slot's node is also taken out of the time index.
      Slot subSlot = slots.remove(index);
      getTimeIndex().removeRange(subSlot.getNode());
      dirtyFlag.set(true);
    }

    public void removeSlot(Slot subSlot) {
      int index = slots.indexOf(subSlot);
      // A slot that is not in the list is ignored.
      if (index>=0) removeAt(index);
    }

    public void notifyUpdated(int index) {
      dirtyFlag.set(true);
      // Lets listeners of the list refresh the row at that index.
      slots.fireUpdate(index);
    }
  }
}
