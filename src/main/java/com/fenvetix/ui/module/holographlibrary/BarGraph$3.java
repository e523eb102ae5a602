package com.fenvetix.ui.module.holographlibrary;

import com.fenvetix.ui.module.booheescrollview.BooheeScrollView;

/**
 * Relays the index of the bar now under the scroll view's center to the graph's listener.
 */
class BarGraph$3 implements BooheeScrollView.OnScrollChangeListener {
	final BarGraph graph;

	@Override
	public final void onScrollChanged(int paramInt) {
		if (graph.eventListener != null)
			graph.eventListener.onScrolled(paramInt);
	}

	BarGraph$3(BarGraph graph) {
		this.graph = graph;
	}
}
