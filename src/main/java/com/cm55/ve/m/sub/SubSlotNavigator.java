/*
 * Tracks the current subtitle slot for editing and announces its changes. attach must run first:
 * it wires player time changes and repository changes so that both re-pick the slot at the
 * playback time, unless a slot is locked. Edits go to SlotEditor or the repository with busy set,
 * so the repository events those edits cause do not re-pick the slot mid-edit. Slot changes reach
 * listeners later, on the JavaFX thread, while text changes are sent synchronously.
 */
package com.cm55.ve.m.sub;

import com.cm55.eventBus.EventBus;
import com.cm55.ve.media.MediaController;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.slot.Slot;
import com.cm55.ve.slot.SlotList;
import com.google.inject.Inject;

import java.util.Objects;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.collections.ObservableList;

/**
 * 現在再生時刻を監視し、現在の字幕位置に従ってUI情報を更新する。
 *
 * <ul>
 * <li>どのスロットが選択されているか</li>
 * <li>字幕テキスト</li>
 * </ul>
 */
public class SubSlotNavigator {

  /** 現在スロットが変更された */
  public static class SlotChangedEvent {
    /**
     * Null when no slot is current.
     */
    public final Slot slot;
    SlotChangedEvent(Slot subSlot) {
      this.slot = subSlot;
    }
  }

  /** 字幕テキストが変更された */
  public static class TextChangedEvent {
    public final String text;
    TextChangedEvent(String text) {this.text = text;}
  }

  /** イベントバス */
  private EventBus eventBus = new EventBus();

  /** 環境 */
  private Environment environment;

  /** 再生コントローラ */
  private MediaController player;

  /** 字幕 */
  private SubSlotRepository.SubSlotRepositoryImpl repository;

  /** 現在の字幕スロット */
  private Slot currentSlot;

  /** スロットを検索するためのもの */
  private SlotList slotFinder;

  /** 字幕スロット編集者 */
  @Inject SlotEditor editor;

  /** 自分がスロット編集中か */
  private boolean busy;

  /** currentSlotがロックされている = 変化させない */
  private boolean locked;

  /** 環境を接続、 */
  public void attach(Environment environ) {
    this.environment = environ;
    // The cast requires the environment's repository to be SubSlotRepositoryImpl;
    // removeCurrentSlot calls removeSlot, which only the implementation has.
    this.repository = (SubSlotRepository.SubSlotRepositoryImpl)environ.get(SubSlotRepository.class);
    this.player = environ.mediaControl;

    // 再生時刻が変化すると、現在スロットを変更する
    player.onTimeChanged(event->updateCurrentSlot(event.time));

    // スロットが変化したら、やはり現在のスロットも更新する。
    repository.addChangeListener(event-> {
      // 自分自身が編集している場合は除く
      if (!busy) updateCurrentSlot(player.getTime());
    });

    // 編集者を接続する
    editor.attach(environ);

    // スロット検索用のfinderを作成
    slotFinder = new SlotList(repository.getSlots());
  }

  /** スロットが変化すると発火する */
  public void addSlotChangedListener(Consumer<SlotChangedEvent> callback) {
    eventBus.listen(SlotChangedEvent.class, callback);
  }

  /** テキストが変化すると発火する */
  public void addTextChangedListener(Consumer<TextChangedEvent> callback) {
    eventBus.listen(TextChangedEvent.class, callback);
  }

  /** 選択されている字幕スロットを取得する */
  public Slot getCurrentSlot() {return currentSlot;}

  /** 選択されているスロットが変化しないようにする */
  public void lockSlot(Slot subSlot) {
    setCurrentSlot(subSlot);
    // Setting the slot before locking means the lock holds this slot. While locked, time and
    // repository updates keep it, but setCurrentSlot and the navigation methods can still change
    // it.
    locked = true;
  }

  /**
   * 選択スロットの固定を解除する。
   * lockSlotで固定しても、時刻は変化するので、このメソッドを呼び出すと
   * その時刻にあったスロットに変化する場合があることに注意。
   */
  public void unlockSlot() {
    locked = false;
  }

  /** 現在スロットを指定スロットに変更する */
  public void setCurrentSlot(Slot subSlot) {
    // An identity match sends no event.
    if (this.currentSlot == subSlot) return;
    assignCurrentSlot(subSlot);
  }

  /**
   * 現在スロットを、指定時刻にあわせて変更する
   */
  private void updateCurrentSlot(long time) {
    // lockされていたら変更できない
    if (locked) return;

    // 指定時刻のスロットを取得する
    SlotList.FoundSlot found = slotFinder.findFound(time);
    Slot newSlot;
    // A time inside a slot selects that slot; a time between slots clears the selection.
    if (found.found) {
      newSlot = repository.getSlots().get(found.index);
    } else {
      newSlot = null;
    }

    // Avoids sending a repeat event on every time tick while playback stays within one slot.
    if (!Objects.equals(currentSlot, newSlot)) {
      assignCurrentSlot(newSlot);
    }
  }


  /** スロット未選択時に、指定テキストで新しいスロットを作成する */
  public Slot addSlot(String text) {
    // busy is set before any early return so that the finally block always clears it.
    busy = true;
    try {
      // 指定された字幕テキストが空か
      if (text==null || text.length()==0) return null;
      // スロットが選択されていたらだめ
      if (currentSlot != null) return null;
      // Creates a slot only when nothing is selected, then makes the new slot current.
      Slot created = editor.applyText(null, text);
      if (created == null) return null;
      assignCurrentSlot(created);
      return currentSlot;
    } finally {
      busy = false;
    }
  }

  /** 現在の字幕を指定テキストで更新する */
  public void updateSlotText(String text) {
    busy = true;
    try {
      // このクラスの不正利用
      if (currentSlot == null || text==null||text.length()==0) throw new RuntimeException();

      // テキストを修正
      editor.applyText(currentSlot, text);

      // 通知する
      eventBus.dispatchEvent(new TextChangedEvent(text));
    } finally {
      busy = false;
    }
  }

  /** 現在のスロットを削除する */
  public void removeCurrentSlot() {
    busy = true;
    try {
      // スロットが選択されていない場合は何もしない
      if (currentSlot==null) return;

      // スロットを削除する
      repository.removeSlot(currentSlot);

      // 現在スロットはnullとなる
      assignCurrentSlot(null);
    } finally {
      busy = false;
    }
  }


  /** 現字幕スロットの開始時刻をセットする */
  public void setStartTime(long time) {
    busy = true;
    try {
      if (currentSlot == null) return;
      editor.resizeStart(currentSlot, time);
    } finally {
      busy = false;
    }
  }

  /** 現字幕スロットの終了時刻をセットする */
  public void setEndTime(long time) {
    busy = true;
    try {
      if (currentSlot == null) return;
      editor.resizeEnd(currentSlot, time);
    } finally {
      busy = false;
    }
  }

  /**
   * 現字幕スロットを指定時刻に移動する。
   */
  public void moveSlot(long time) {
    busy = true;
    try {
      if (currentSlot == null) return;
      editor.moveStartTime(currentSlot, time);
    } finally {
      busy = false;
    }
  }

  /** 現在の字幕スロットの開始位置をシフトする */
  public void shiftStartBy(int sec) {
    if (currentSlot == null) return;
    // Example: a start of 12000 ms and sec -1 gives a new start of 11000 ms.
    setStartTime(currentSlot.getRange().getStart() + sec*1000);
  }

  /** 現在の字幕スロットの終了位置をシフトする */
  public void shiftEndBy(int sec) {
    if (currentSlot == null) return;
    setEndTime(currentSlot.getRange().getEnd() + sec*1000);
  }

  /** 前のスロットを選択する */
  public void selectPreviousSlot() {
    ObservableList<Slot> list = repository.getSlots();

    // 現在選択しているスロットがある場合
    if (currentSlot != null) {
      // それは、全スロットリスト中、何番目か
      int index = list.indexOf(currentSlot);
      // 見つからない場合、あるいは先頭の場合は何もしない
      if (index <= 0) return;
      // Steps one entry back. An index of 0 (the first slot) or -1 (the slot is not in the list)
      // returns earlier.
      assignCurrentSlot(list.get(index-1));
      return;
    }

    // 選択状態でない場合

    // 現在時刻はどのスロットか
    SlotList.FoundSlot found = slotFinder.findFound(player.getTime());
    // With nothing selected and the time inside a slot, this method does not change the selection.
    if (found.found) {
      // スロットの中である場合。もうどうしようもないので何もしない
      return;
    } else {
      // スロットの間である場合。そして0でない場合、1個前を選択するのみ
      // 0である場合、もうどうしようもないので何もしない
      if (found.index == 0) return;
      // Selects the entry just below found.index.
      assignCurrentSlot(list.get(found.index-1));
    }
  }

  /** 次のスロット */
  public void selectNextSlot() {
    ObservableList<Slot> list = repository.getSlots();
    if (currentSlot != null) {
      int index = list.indexOf(currentSlot);
      // 最後のスロットであったり、スロットがそもそも無かった場合は、何もしない
      if (index<0 || index >= list.size()-1) return;
      assignCurrentSlot(list.get(index+1));
      return;
    }

    SlotList.FoundSlot found = slotFinder.findFound(player.getTime());
    if (found.found) {
      // スロットの中である場合。もうどうしようもないので何もしない
      return;
    } else {
      if (found.index >= list.size()) return;
      // Selects the entry at found.index; an index equal to the list size means there is no slot
      // to take.
      assignCurrentSlot(list.get(found.index));
    }
  }

  /** 現在選択スロットを保持し、変更を通知する */
  private void assignCurrentSlot(Slot newCurrent) {
    this.currentSlot = newCurrent;
    // The lambda reads the field when it runs, so if the current slot changes again before then,
    // the event carries the newer slot.
    Platform.runLater(()->eventBus.dispatchEvent(new SlotChangedEvent(currentSlot)));
  }
}
