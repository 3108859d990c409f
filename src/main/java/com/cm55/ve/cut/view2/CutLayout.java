/*
 * Timeline layer that draws one CutLineNode per cut time and shows only the nodes inside the
 * current view span. layout builds nodes from the seconds, wraps them in TimelineNodes and
 * refreshes. A view span change also refreshes, and refresh compares against the set of shown
 * nodes so that only nodes entering or leaving the span are added or removed. Instances come from
 * CutLayoutFactory, which initializes them.
 */
package com.cm55.ve.cut.view2;

import com.cm55.ve.cut.model.SpanLayout;
import com.cm55.ve.cut.model.TimelineNode;
import com.cm55.ve.cut.model.TimelineNodes;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.timeline2.Timeline;
import com.cm55.ve.timeline3.TimeSeconds;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.HashSet;
import java.util.Set;

import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.Node;

public class CutLayout extends Timeline implements SpanLayout {

	@Singleton 
	public static class CutLayoutFactory {
		@Inject private Provider<CutLayout> provider;
		public CutLayout create(Environment environment) {
			CutLayout impl = provider.get();
			impl.initialize(environment);
			return impl;
		}
	}

	private Group group;
	private ObservableList<Node> nodes;
	private TimelineNodes spans; 
		
	@Override
	protected void initialize(Environment environment) {
		super.initialize(environment);
		group = new Group();
		nodes = group.getChildren();
		addChild(group);
	}

	@Override
	public TimelineNodes layout(double[]points) {
		// With spans null, the first refresh empties the group and the shown set before the new
		// nodes are built.
		spans=null;
		refresh();
		TimelineNode []availNodes = new TimelineNode[points.length]; 
		for (int i = 0; i < points.length; i++) {
			// The node index is its position in the input array.
			CutLineNode node = new CutLineNode(environment, i, new TimeSeconds(points[i]));
			availNodes[i] = node;
		}
		spans = new TimelineNodes(availNodes);
		refresh();
		return spans;
	}
	
	@Override
	public void onViewSpanChanged() {
		refresh();
	}
	
	private Set<TimelineNode> shownNodes = new HashSet<>();
	
	private void refresh() {
		// A missing view span or node set means nothing is shown.
		if (viewSpan.getSpan() == null || spans == null) {
			shownNodes = new HashSet<>();
			nodes.clear();
			return;
		}
		
		TimelineNode []spanNodes = spans.getNodesIn(viewSpan.getSpan());
		Set<TimelineNode> oldShowingNodes = shownNodes;
		shownNodes = new HashSet<>();
		
		for (TimelineNode spanNode: spanNodes) {
			// remove returns true for a node that was already visible, so it stays; otherwise it
			// is added. Nodes left in the old set have left the span and are removed after the
			// loop.
			if (!oldShowingNodes.remove(spanNode)) {
				nodes.add((CutLineNode)spanNode);
			}
			shownNodes.add(spanNode);
		}
		for (TimelineNode node: oldShowingNodes) {
			nodes.remove(node);
		}
	}
	
}
