/*
 * An empty generic class: T is a type parameter that no member uses.
 */
package com.cm55.fx;

public class FxEventType<T> {

}
