/*
 * Timeline panel that shows cut markers for a CutPointsModel. Its factory passes the environment
 * and model to initialize. initialize takes the model's timeline as a CutLayout, and any other
 * type throws ClassCastException. It then keeps the model and attaches the drag tool, which
 * reaches the model through getModel to toggle cut points.
 */
package com.cm55.ve.cut.view2;

import com.cm55.ve.cut.model.CutPointsModel;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.timeline2.TimelinePanel;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

/**
 * カット位置を示すマーカーを表示するビュー
 */
public class CutMarkerTool extends TimelinePanel {

	@Singleton
	public static class CutMarkerToolFactory {
		@Inject private Provider<CutMarkerTool> provider;
		public CutMarkerTool create(Environment environment, CutPointsModel model) {
			CutMarkerTool view = provider.get();
			view.initialize(environment, model);
			return view;
		}
	}

	@Inject
	private CutPointTool dragTool;
	
	private CutPointsModel model;
	
	public void initialize(Environment environment, CutPointsModel model) {
		super.initialize(environment, (CutLayout)model.getTimeline());
		this.model = model;
		
		dragTool.attach(this, environment);
	}

	public void setMediaLength(long time) {
		
	}

	public CutPointsModel getModel() {
		return model;
	}
	
}
