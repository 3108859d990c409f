/*
 * Defines a fixed catalogue of shortcut functions. Each has a number, a message key for its label,
 * an action run against an Environment, and a flag that marks playback functions. ShortcutSettings
 * stores only the numbers, so a number must stay unique and stable. Static initializers run at
 * class load: the first rejects duplicate numbers with a RuntimeException, and the second builds
 * the number lookup, where fromNumber returns NONE for any unknown number.
 */
package com.cm55.ve.m.sub;

import com.cm55.ve.media.MediaScreen;
import com.cm55.ve.i18n.Messages;
import com.cm55.ve.playback.Environment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** 機能 */
public class ShortcutFunction {

  /**
   * The identity that ShortcutSettings stores for each key; it must be unique across ALL.
   */
  public final int number;
  private final Messages.MessageKey labelKey;
  public final ShortcutAction action;
  /**
   * ShortcutController.executePlaybackKey runs only functions with this flag set.
   */
  public final boolean requiresPlayer;

  public ShortcutFunction(boolean playFunc, int number, Messages.MessageKey key, ShortcutAction execute) {
    this.number = number;
    this.labelKey = key;
    this.action = execute;
    this.requiresPlayer = playFunc;
  }

  public ShortcutFunction(int number, Messages.MessageKey key, ShortcutAction execute) {
    // The three-argument form sets requiresPlayer to false.
    this(false, number, key, execute);
  }

  public void execute(Environment env) {
    // A null action makes execute a no-op instead of throwing.
    if (action == null) return;
    action.execute(env);
  }

  public String label(Messages msg) {
    return msg.get(labelKey);
  }

  public static interface ShortcutAction {
    public void execute(Environment env);
  }

  public static final ShortcutFunction NONE = new ShortcutFunction(0, Messages.FUNC_NONE, env->{});

  // 再生系
  public static final ShortcutFunction PLAY_PAUSE = new ShortcutFunction(
      true,
      1, Messages.FUNC_PLAY_PAUSE,
      env->env.mediaControl.togglePause()
  );

  /**
   * Seeks relative to the current time: at 3000 ms the target is 2000 ms.
   */
  public static final ShortcutFunction SEEK_BACK_1S = new ShortcutFunction(
      true,
      2, Messages.FUNC_SEEK_BACK_1S,
      env->env.mediaControl.seek(env.mediaControl.getTime() - 1000)
  );

  public static final ShortcutFunction SEEK_BACK_5S= new ShortcutFunction(
      true,
      3, Messages.FUNC_SEEK_BACK_5S,
      env->env.mediaControl.seek(env.mediaControl.getTime() - 5*1000)
  );

  public static final ShortcutFunction SEEK_FORWARD_1S = new ShortcutFunction(
      true,
      4, Messages.FUNC_SEEK_FORWARD_1S,
      env->env.mediaControl.seek(env.mediaControl.getTime() + 1000)
  );

  public static final ShortcutFunction SEEK_FORWARD_5S= new ShortcutFunction(
      true,
      5, Messages.FUNC_SEEK_FORWARD_5S,
      env->env.mediaControl.seek(env.mediaControl.getTime() + 5*1000)
  );

  // 字幕系
  public static final ShortcutFunction SUB_START_EARLIER = new ShortcutFunction(
      6, Messages.FUNC_SUB_START_EARLIER,
      env->env.get(SubSlotNavigator.class).shiftStartBy(-1)
  );

  /**
   * The subtitle functions pass seconds to SubSlotNavigator, which converts them to milliseconds.
   * They lack the player flag, so executePlaybackKey skips them.
   */
  public static final ShortcutFunction SUB_START_LATER = new ShortcutFunction(
      7, Messages.FUNC_SUB_START_LATER,
      env->env.get(SubSlotNavigator.class).shiftStartBy(+1)
  );

  public static final ShortcutFunction SUB_END_EARLIER = new ShortcutFunction(
      8, Messages.FUNC_SUB_END_EARLIER,
      env->env.get(SubSlotNavigator.class).shiftEndBy(-1)
  );

  public static final ShortcutFunction SUB_END_LATER = new ShortcutFunction(
      9, Messages.FUNC_SUB_END_LATER,
      env->env.get(SubSlotNavigator.class).shiftEndBy(+1)
  );

  public static final ShortcutFunction PREVIOUS_SUB = new ShortcutFunction(
      10, Messages.FUNC_PREVIOUS_SUB,
      env->env.get(SubSlotNavigator.class).selectPreviousSlot()
  );

  public static final ShortcutFunction NEXT_SUB = new ShortcutFunction(
      11, Messages.FUNC_NEXT_SUB,
      env->env.get(SubSlotNavigator.class).selectNextSlot()
  );

  // 参照
  public static final ShortcutFunction OPEN_REFERENCE = new ShortcutFunction(
      true,
      12, Messages.FUNC_OPEN_REFERENCE,
      env->env.get(MediaScreen.class).toggleDialog()
  );

  /**
   * Must be declared after every constant, because static fields initialize in textual order and a
   * constant declared below this would still be null here.
   */
  public static final ShortcutFunction[] ALL = {
    NONE,
    PLAY_PAUSE,SEEK_BACK_1S,SEEK_BACK_5S,SEEK_FORWARD_1S,SEEK_FORWARD_5S,
    SUB_START_EARLIER, SUB_START_LATER, SUB_END_EARLIER, SUB_END_LATER, PREVIOUS_SUB, NEXT_SUB,
    OPEN_REFERENCE,
  };

  static {
    // Runs before BY_NUMBER is filled, so a duplicate number fails class initialization instead of
    // silently replacing an entry in the map.
    Set<Integer>set = new HashSet<>();
    for (ShortcutFunction candidate:ALL) {
      if (set.contains(candidate.number)) throw new RuntimeException("duplicated");
      set.add(candidate.number);
    }
  }

  private static Map<Integer, ShortcutFunction> BY_NUMBER = new HashMap<>();
  static {
    for (ShortcutFunction function:ALL) {
      BY_NUMBER.put(function.number, function);
    }
  }

  public static ShortcutFunction fromNumber(int number) {
    ShortcutFunction result = BY_NUMBER.get(number);
    // Falls back to entry 0, which is NONE; for example, fromNumber(99) returns NONE.
    if (result == null) result = BY_NUMBER.get(0);
    return result;
  }

}
