package com.cm55.ui;

/**
 * Marker type with no members. Events are matched by identity, so every type has to be one shared
 * instance.
 */
public class EventType<T> {

}
