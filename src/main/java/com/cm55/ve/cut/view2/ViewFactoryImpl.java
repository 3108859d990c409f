/*
 * Implements ViewFactory by delegating to the injected CutLayoutFactory, so each layout it returns
 * is an initialized CutLayout.
 */
package com.cm55.ve.cut.view2;

import com.cm55.ve.cut.model.SpanLayout;
import com.cm55.ve.cut.model.ViewFactory;
import com.cm55.ve.playback.Environment;
import com.google.inject.Inject;

public class ViewFactoryImpl implements ViewFactory {
	
	@Inject private CutLayout.CutLayoutFactory layoutFactory;

	@Override
	public SpanLayout create(Environment environment) {
		return layoutFactory.create(environment);
	}

}
