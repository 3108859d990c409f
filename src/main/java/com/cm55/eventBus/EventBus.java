package com.cm55.eventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Synchronous event bus keyed by event class.
 * An event reaches every listener whose class is the event's class or one of its supertypes, in
 * the order the listeners were added.
 */
public class EventBus {

  /** One registered listener and the event class it listens for. */
  private static class Entry<T> {
    /**
     * The type serves twice: isInstance picks the listeners for an event, and cast hands it over
     * typed.
     */
    final Class<T> type;
    final Consumer<T> listener;
    Entry(Class<T> type, Consumer<T> listener) {
      this.type = type;
      this.listener = listener;
    }
    void deliver(Object event) {
      // This cast cannot fail, because dispatchEvent only delivers events that passed isInstance
      // on the same type.
      listener.accept(type.cast(event));
    }
  }

  /** Copy-on-write, so a listener may add or remove listeners while an event is dispatched. */
  private final List<Entry<?>> entries = new CopyOnWriteArrayList<>();

  /**
   * Adds a listener for events of the given class and its subclasses.
   * @return the handle that removes the listener with {@link Unlistener#execute(Unlistener)}
   */
  public <T> Unlistener<T> listen(Class<T> type, Consumer<T> listener) {
    Entry<T> entry = new Entry<>(type, listener);
    entries.add(entry);
    // Removal matches this entry object, so a listener added twice has two entries and each handle
    // removes only its own.
    return new Unlistener<>(() -> entries.remove(entry));
  }

  /**
   * Delivers the event on the calling thread to every listener whose class is assignable from the
   * event's class. Subclasses may override this to deliver on another thread.
   */
  public <T> void dispatchEvent(T event) {
    // The iterator walks a snapshot, so a listener added during dispatch does not get the event
    // being sent.
    for (Entry<?> entry : entries) {
      if (entry.type.isInstance(event)) entry.deliver(event);
    }
  }
}
