/*
 * Checks that a listener registered for a base event class receives dispatched subclass events,
 * and that it receives none after its Unlistener is executed.
 */
package com.cm55.eventBus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class EventBusTest {

  static class BaseEvent {}
  static class SubEvent extends BaseEvent {}

  /** A listener on a base class gets subclass events until it is removed. */
  @Test
  public void baseListenerGetsSubclassEventUntilRemoved() {
    EventBus bus = new EventBus();
    List<BaseEvent> received = new ArrayList<>();
    Unlistener<BaseEvent> unlistener = bus.listen(BaseEvent.class, received::add);

    SubEvent first = new SubEvent();
    bus.dispatchEvent(first);
    assertEquals(List.of(first), received);

    Unlistener.execute(unlistener);
    // A null Unlistener must be accepted; any exception here fails the test.
    Unlistener.execute(null);
    bus.dispatchEvent(new SubEvent());
    assertEquals(List.of(first), received);
  }
}
