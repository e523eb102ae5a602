package com.fenvetix.ui.module.holographlibrary;

import android.os.Build;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

class BarGraph$2 implements ViewTreeObserver.OnGlobalLayoutListener {
	final BarGraph graph;
	final ArrayList list;

	@Override
	@SuppressWarnings("deprecation")
	public void onGlobalLayout() {
		// Kept until a layout pass reports a height, then removed so the bars are built at most
		// once. Before API 16 only the older removal method exists.
		if (graph.contentView.getHeight() == 0)
			return;
		if (Build.VERSION.SDK_INT >= 16)
			graph.contentView.getViewTreeObserver()
					.removeOnGlobalLayoutListener(this);
		else
			graph.contentView.getViewTreeObserver()
					.removeGlobalOnLayoutListener(this);
		// A zero-height pass has already returned above, so the listener waits for a later pass.
		if (graph.contentView.getHeight() != 0)
			BarGraph.renderBarsFor(graph, list);
	}

	BarGraph$2(BarGraph graph, ArrayList list) {
		this.graph = graph;
		this.list = list;
	}
}
