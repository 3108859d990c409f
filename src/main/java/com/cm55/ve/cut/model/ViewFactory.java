/*
 * Contract for making a SpanLayout bound to a playback environment.
 */
package com.cm55.ve.cut.model;

import com.cm55.ve.playback.Environment;

public interface ViewFactory {

	SpanLayout create(Environment environment);

}
