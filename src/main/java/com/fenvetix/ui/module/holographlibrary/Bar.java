/*
 * Holds one bar's data for BarGraph: its value, four text labels, colours and display flags. The
 * show, select, mark and lock methods only ever set their flag to true, so once set a flag stays
 * set for the bar's life; only hidden has a setter that can clear it.
 */
package com.fenvetix.ui.module.holographlibrary;

import com.fenvetix.ui.R;

public class Bar {
	private int fillColor;
	private int backgroundColor;
	private int highlightColor;
	private int index;
	private String label;
	private String topLabel;
	private float value;
	private String valueLabel;
	private String bottomLabel;
	private boolean topLabelShown;
	private boolean selected;
	private boolean valueLabelShown;
	private boolean hidden;
	private boolean bottomLabelShown;
	private boolean marked;
	private boolean locked;
	

	public final boolean isMarked() {
		return marked;
	}

	public final void mark() {
		marked = true;
	}

	public final boolean isLocked() {
		return locked;
	}

	public final void lock() {
		locked = true;
	}

	/**
	 * 0, the default, is read by BarGraph as no fill colour.
	 */
	public final int getFillColor() {
		return fillColor;
	}

	public final void setFillColor(int value) {
		fillColor = value;
	}

	/**
	 * No setter exists, so this stays 0; BarGraph treats a non-zero value as a drawable resource.
	 */
	public final int getIndex() {
		return index;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String value) {
		label = value;
	}

	public final float getValue() {
		return value;
	}

	public final void setValue(float value) {
		this.value = value;
	}

	public final String getValueLabel() {
		return valueLabel;
	}

	public final void setValueLabel(String value) {
		valueLabel = value;
	}

	public final String getBottomLabel() {
		return bottomLabel;
	}

	public final void setBottomLabel(String value) {
		bottomLabel = value;
	}

	public final String getTopLabel() {
		return topLabel;
	}

	public final void setTopLabel(String value) {
		topLabel = value;
	}

	public final boolean isTopLabelShown() {
		return topLabelShown;
	}

	public final void showTopLabel() {
		topLabelShown = true;
	}

	public final boolean isValueLabelShown() {
		return valueLabelShown;
	}

	public final void showValueLabel() {
		valueLabelShown = true;
	}

	public final boolean isBottomLabelShown() {
		return bottomLabelShown;
	}

	public final void showBottomLabel() {
		bottomLabelShown = true;
	}

	public final int getBackgroundColor() {
		return backgroundColor;
	}

	public final void setBackgroundColor(int value) {
		backgroundColor = value;
	}

	public final int getHighlightColor() {
		return highlightColor;
	}

	public final void setHighlightColor(int value) {
		highlightColor = value;
	}

	public final void setHidden(boolean value) {
		hidden = value;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void select() {
		selected = true;
	}

	public Bar() {
		// These two hold colour resource ids, not resolved colour values.
		backgroundColor = R.color.color_white_10;
		highlightColor = R.color.color_white_80;
		// Labels start as empty strings rather than null, so String.valueOf in BarGraph never
		// renders "null" for unset labels.
		label = "";
		valueLabel = "";
		bottomLabel = "";
		topLabel = "";
		topLabelShown = false;
		selected = false;
		// The value label is the only one shown by default.
		valueLabelShown = true;
		hidden = false;
		bottomLabelShown = false;
		marked = false;
		locked = false;
	}
}
