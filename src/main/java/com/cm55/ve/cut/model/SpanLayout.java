/*
 * Contract for laying out timeline nodes from an array of times in seconds.
 */
package com.cm55.ve.cut.model;

public interface SpanLayout {

	TimelineNodes layout(double[] secs);

}
