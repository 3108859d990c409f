/*
 * Routes each event to the callbacks subscribed to its type. A SubscriptionGroup collects
 * type-callback pairs so they can be added or removed together. dispatch runs each callback whose
 * pair holds that same type object. Pairs are matched by identity, so subscribing the same pair
 * twice keeps one entry.
 */
package com.cm55.ui;

import com.cm55.fx.FxEventType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class EventBus2 {

  protected Set<Subscription<?>> subscriptions = new HashSet<>();

  public <T> void subscribe(FxEventType<T> type, Callback<T> callback) {
    subscriptions.add(new Subscription<T>(type, callback));
  }
  
  /**
   * Removal builds an equal pair and removes it. It returns false when that exact type and
   * callback were never registered.
   */
  public <T> boolean unsubscribe(FxEventType<T> type, Callback<T> callback) {
    return subscriptions.remove(new Subscription<T>(type, callback));
   
  }

  public static class SubscriptionGroup {
    private Set<Subscription<?>> subscriptions = new HashSet<>();

    public <T> SubscriptionGroup subscribe(FxEventType<T> type, Callback<T> callback) {
      subscriptions.add(new Subscription<T>(type, callback));
      return this;
    }

  }

  /**
   * The group keeps its own pairs, so the same group can later be passed to unsubscribeAll to
   * remove them.
   */
  public <T> void subscribeAll(SubscriptionGroup group) {
    subscriptions.addAll(group.subscriptions);
  }
  
  public <T> void unsubscribeAll(SubscriptionGroup group) {
    subscriptions.removeAll(group.subscriptions);
  }

  public <T> void dispatch(FxEventType<T> type, T event) {
    // Callbacks are run on the calling thread, and the set gives no order among them. A copy is
    // walked, so a callback may subscribe or unsubscribe.
    new ArrayList<>(subscriptions).stream()
      .filter(s->s.type == type)
      .forEach(s->((Callback<T>)s.callback).callback(event));
  }

  protected static class Subscription<T> {

    public Subscription(FxEventType<T> type, Callback<T> callback) {
      this.type = type; this.callback = callback;
    }

    public FxEventType<T> type;

    public Callback<T> callback;

    @Override
    public int hashCode() {
      return type.hashCode() + callback.hashCode() * 17;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object o) {
      if (!(o instanceof Subscription)) return false;
      Subscription<T> that = (Subscription<T>)o;
      // Identity is compared, not equals, so two separately made but equal callbacks count as
      // different subscriptions.
      return this.type == that.type && this.callback == that.callback;
    }

  }

}
