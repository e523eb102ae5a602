package com.fenvetix.ui.module.holographlibrary;

/**
 * Runs on the handler posted by setSelectText and sets the selection text.
 */
class BarGraph$4 implements Runnable {
	final BarGraph graph;
	final String text;

	@Override
	public void run() {
		graph.selectText.setText(text);
	}

	BarGraph$4(BarGraph graph, String text) {
		this.graph = graph;
		this.text = text;
	}
}
