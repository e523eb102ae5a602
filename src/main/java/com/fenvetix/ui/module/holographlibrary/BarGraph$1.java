package com.fenvetix.ui.module.holographlibrary;

import android.view.View;

/**
 * Forwards taps on the bar area. Does nothing when no listener is set.
 */
class BarGraph$1 implements android.view.View.OnClickListener {
	final BarGraph graph;

	@Override
	public void onClick(View paramView) {
		if (graph.eventListener != null)
			graph.eventListener.onSelectClick();
	}

	BarGraph$1(BarGraph graph) {
		this.graph = graph;
	}
}
