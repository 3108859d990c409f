/*
 * Builds the reference subtitle text around the current playback time. Each time the player
 * reports a new time, and after a load, an unload or a margin change, the implementation finds the
 * slot at that time. It gathers earlier slots that end after the time minus marginBefore, and
 * later slots that start before the time plus marginAfter. It concatenates their joined lines and
 * sends a ReferenceTextChanged on the JavaFX thread, but only when the slot index or the text
 * differs from the previous result. The factory attaches each instance to an Environment before
 * returning it, because every update reads that environment's player.
 */
package com.cm55.ve.m.sub;

import com.cm55.eventBus.EventBus;
import com.cm55.fx.FxObservableList;
import com.cm55.ve.media.MediaController;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javafx.application.Platform;

/**
 * 参照用字幕モデル
 * 現在時刻字幕を含む、直後直前からなる字幕テキスト全体を持つ。
 */
public interface ReferenceTextModel {

  /**
   * Immutable result of one update; updateCurrent compares consecutive results by value so it can
   * skip notifying listeners when nothing changed.
   */
  public static class ReferenceText {

    public final int index; // 現在スロットのインデックス
    public final String text; // 参照テキスト全体

    public ReferenceText(int index, String text) {
      this.index = index;
      this.text = text;
    }

    /**
     * Both the index and the text must match; Objects.equals lets a null text compare equal to
     * null.
     */
    public boolean equals(Object o) {
      if (!(o instanceof ReferenceText)) return false;
      ReferenceText that = (ReferenceText)o;
      return this.index == that.index && Objects.equals(this.text, that.text);
    }
  }

  public static class ReferenceTextChanged {
    public final ReferenceText reference;
    /**
     * The constructor is package-private, so only code in this package creates these events.
     */
    ReferenceTextChanged(ReferenceText refText) {this.reference = refText;}
  }

  /** 直前の秒数 */
  int getMarginBefore();

  /** 直前の秒数 */
  void setMarginBefore(int marginBefore);

  /** 直後の秒数 */
  int getMarginAfter();

  /** 直後の秒数 */
  void setMarginAfter(int marginAfter);

  /**
   * The same list the slot finder searches; load replaces its contents in place.
   */
  FxObservableList<Slot> getItems();

  /** 字幕ファイルを読み込む */
  void load(File file) throws IOException;

  /** 読み込んだファイル */
  File getFile();

  /** 字幕テキストが変化すると呼び出されるリスナー */
  void addChangeListener(Consumer<ReferenceTextChanged> listener);

  void unload();

  @Singleton
  public static class ReferenceTextModelFactory {

    @Inject
    private Provider<ReferenceTextModelImpl> provider;

    public ReferenceTextModel create(Environment environ) {
      ReferenceTextModelImpl model = provider.get();
      // attach must run before the model is handed out, because it sets the player that
      // updateCurrent reads.
      model.attach(environ);
      return model;
    }
  }

  public static class ReferenceTextModelImpl implements ReferenceTextModel {

    /** イベントバス */
    private EventBus eventBus = new EventBus();

    /** 再生コントローラ */
    private MediaController player;

    private FxObservableList<Slot> items = new FxObservableList<>();
    /**
     * The finder wraps the live items list, so it sees each load's slots without being rebuilt.
     */
    private SlotList finder = new SlotList(items);

    /**
     * Margins are whole seconds and both start at 0; updateCurrent converts them to milliseconds.
     */
    private int marginBefore, marginAfter;

    @Inject private SubtitleReader loader;
    private Environment environment;


    @Inject
    private SlotTimeIndexFactory factory;

    /** 環境を接続する */
    private void attach(Environment environ) {
      this.environment = environ;
      // The listener registered on the next line drives every update while playback runs.
      this.player = environ.mediaControl;

      // 再生時刻が変化したら更新する
      player.onTimeChanged(event -> updateCurrent(event.time));
    }


    /** ファイルを読み込む  */
    @Override
    public void load(File file) throws IOException {
      // The reader is given the index factory and the environment; a null result means the file
      // has no subtitles.
      SubFile subFile = loader.readSubtitles(file, factory, environment);
      // If reading fails or finds no subtitles, the previous file and items stay.
      if (subFile == null) throw new IOException("No subtitles in " + file.getName());
      this.file = file;

      // アイテムにセット
      items.clear();
      items.addAll(subFile.getSlots());
      // Recomputes at once so listeners get the new file's text without waiting for the playback
      // time to move.
      updateCurrent(player.getTime());
    }

    @Override
    public void unload() {
      this.file = null;
      items.clear();
      // The emptied list gives an empty reference text, so the panes clear their text and rows.
      refresh();
    }

    private File file;

    /** 読み込んだファイル */
    @Override
    public File getFile() {return file;}



    /**
     * Recomputes at the player's current time; used after unload and by both margin setters.
     */
    private void refresh() {
      updateCurrent(player.getTime());
    }

    /** 指定時刻のスロットを含むように、直前直後も合成し、変化があれば通知する */
    private void updateCurrent(long currentTime) {

      // 現在時刻のスロット位置を取得する
      SlotList.FoundSlot found = finder.findFound(currentTime);

      // The backward loop starts just below this index and the forward loop starts at it.
      int index = found.index;

      // Example: currentTime 10000 with margins of 5 and 5 gives a window of 5000 to 15000 ms.
      long marginStart = currentTime - marginBefore * 1000; // ms
      long marginEnd = currentTime + marginAfter * 1000; // ms

      // 含むことになるスロットリスト
      List<Slot> pickedList = new ArrayList<>();

      // 先行するスロットのうち、取り込みたい時間に足りないものについては無視
      for (int i = index - 1; i >= 0; i--) {
        // Walks backward and inserts at the front, so pickedList stays in time order. It stops at
        // the first slot that ends at or before marginStart: with marginStart 5000, a slot ending
        // at 6000 is taken and one ending at 5000 is not.
        Slot subSlot = items.get(i);
        if (marginStart >= subSlot.getRange().getEnd()) break;
        pickedList.add(0, subSlot);
      }

      // 当該スロット以降のうち、取り込みたい時間に足りないものまで
      for (int i = index; i < items.size(); i++) {
        // Stops at the first slot that starts at or after marginEnd: with marginEnd 15000, a slot
        // starting at 14999 is taken and one starting at 15000 is not. Breaking early relies on
        // items being in time order.
        Slot subSlot = items.get(i);
        if (subSlot.getRange().getStart() >= marginEnd) break;
        pickedList.add(subSlot);
      }

      StringBuilder s = new StringBuilder();
      // Each slot's joinLines result is appended directly, with no separator added between slots.
      for (Slot subSlot:pickedList) s.append(subSlot.joinLines());
      String text = s.toString();

      ReferenceText thisEvent = new ReferenceText(index, text);
      // The same index and text as last time means listeners have nothing new to see.
      if (Objects.equals(lastText, thisEvent)) return;
      this.lastText = thisEvent;
      // lastText is updated synchronously, so a repeat call made before this runnable runs is
      // still skipped; listeners run later, on the JavaFX thread.
      Platform.runLater(() -> eventBus.dispatchEvent(
        new ReferenceTextChanged(thisEvent)
      ));
    }

    /** 参照テキストを保持する */
    private ReferenceText lastText;


    /** 先行秒数 */
    @Override
    public int getMarginBefore() {return marginBefore;}

    /** 先行秒数 */
    @Override
    public void setMarginBefore(int value) {
      // There is no range check; the new value takes effect immediately through refresh.
      marginBefore = value;
      refresh();
    }

    /** 後続秒数 */
    @Override
    public int getMarginAfter() {return marginAfter;}

    /** 後続秒数 */
    @Override
    public void setMarginAfter(int value) {
      marginAfter = value;
      refresh();
    }

    @Override
    public FxObservableList<Slot> getItems() {
      return items;
    }

    /** 字幕テキストが変化すると呼び出されるリスナー */
    @Override
    public void addChangeListener(Consumer<ReferenceTextChanged> listener) {
      // Listeners are called from the runnable posted by updateCurrent, so they run on the JavaFX
      // thread.
      eventBus.listen(ReferenceTextChanged.class, listener);
    }
  }
}
