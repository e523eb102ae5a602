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
		// Removed first so the bars are built at most once. Before API 16 only the older removal
		// method exists.
		if (Build.VERSION.SDK_INT >= 16)
			graph.contentView.getViewTreeObserver()
					.removeOnGlobalLayoutListener(this);
		else
			graph.contentView.getViewTreeObserver()
					.removeGlobalOnLayoutListener(this);
		// If this layout pass reports zero height, no bars are built, because the listener is
		// already gone.
		if (graph.contentView.getHeight() != 0)
			BarGraph.renderBarsFor(graph, list);
	}

	BarGraph$2(BarGraph graph, ArrayList list) {
		this.graph = graph;
		this.list = list;
	}
}
