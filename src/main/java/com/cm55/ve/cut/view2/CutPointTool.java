package com.cm55.ve.cut.view2;

import com.cm55.ve.timeline2.DragHandler;
import com.cm55.ve.timeline3.TimePoint;

public class CutPointTool extends DragHandler<CutMarkerTool> {
	
	@Override
	protected void onDragStart(double x, double y) {
		// A press in or below the label band toggles the cut point at that time and starts no seeking
		// drag.
		if (view.getMetrics().getTrackHeight() <= y) {
			view.getModel().toggleCutPointAt(new TimePoint(seekTime));
			listener = null;
			return;
		}
		// A press inside the track seeks playback while dragging.
		listener = new PlaybackSeeker(startTime);
	}
	
}
