package com.cm55.eventBus;

/**
 * Handle returned by {@link EventBus#listen}; removes that listener from its bus.
 */
public class Unlistener<T> {

  private final Runnable remover;

  Unlistener(Runnable remover) {
    this.remover = remover;
  }

  /**
   * Removes the listener. A null handle (nothing was listened yet) is ignored.
   */
  public static void execute(Unlistener<?> unlistener) {
    if (unlistener == null) return;
    // A handle from EventBus.listen can run twice; the second run finds no entry and does nothing.
    unlistener.remover.run();
  }
}
