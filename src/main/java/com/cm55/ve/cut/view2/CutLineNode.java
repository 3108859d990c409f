/*
 * JavaFX group for one cut time on the timeline: a vertical line in the label band below the
 * track. The line is green and 1 px with no cut point assigned, and red and 2 px once one is set.
 * The time is kept both as seconds and as millis.
 */
package com.cm55.ve.cut.view2;

import com.cm55.ve.cut.model.CutPoint;
import com.cm55.ve.cut.model.TimelineNode;
import com.cm55.ve.playback.Colors;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.timeline2.TimelineConstants;
import com.cm55.ve.timeline2.TimelineMetrics;
import com.cm55.ve.timeline3.TimeFormat;
import com.cm55.ve.timeline3.TimePoint;
import com.cm55.ve.timeline3.TimeSeconds;

import java.util.Objects;

import javafx.scene.Group;
import javafx.scene.shape.Line;
import javafx.scene.text.Text;

public class CutLineNode  extends Group implements TimelineNode { 

	private TimeSeconds startSeconds;
	private TimePoint startTime;
	private CutPoint cutPoint;
	private int index;
	private Line line;
	private Text label;
	private Environment environment;
	
	TimelineMetrics dims;
	
	public CutLineNode(Environment environment, int index, TimeSeconds startSeconds) {
		this.environment = environment;
		this.dims = environment.timelineMetrics;
		this.index = index;
		this.startSeconds = startSeconds;
		this.startTime = startSeconds.toMillis();
		// x is seconds × 1000 × PIXELS_PER_MILLI; for example, 2.5 s gives 2500 times that
		// constant.
		double x = startSeconds.seconds * 1000.0 * TimelineConstants.PIXELS_PER_MILLI;
		// The line runs from the track height down by one label height.
		line = new Line(x,dims.getTrackHeight(), x,dims.getTrackHeight()+dims.getLabelHeight());
		getChildren().add(line);
		updateStroke();
		
	}
	
	@Override
	public int getIndex() { return index; }
	@Override
	public TimePoint getStartTime() { return startTime; }
	@Override
	public TimeSeconds getStartSeconds() {return startSeconds;}	
		
	@Override
	public CutPoint getCutPoint() {return cutPoint;}
		
	private void updateStroke() {
		if (cutPoint == null) {
			line.setStroke(Colors.green);
			line.setStrokeWidth(1.0);
		} else {
			line.setStroke(Colors.red);
			line.setStrokeWidth(2.0);
		}		
	}
	
	@Override
	public void setCutPoint(CutPoint cutPoint) {
		// An equal point, including null to null, leaves the node unchanged.
		if (Objects.equals(this.cutPoint, cutPoint)) return;
				
		if (label != null) {
			getChildren().remove(label);
			label = null;			
		}
		
		this.cutPoint= cutPoint;
		updateStroke();
	}
	
	@Override
	public String toString(){
		// Seconds are converted to millis and truncated toward zero before formatting.
		return TimeFormat.formatMillis((long)(startSeconds.seconds*1000.0));
	}
}
