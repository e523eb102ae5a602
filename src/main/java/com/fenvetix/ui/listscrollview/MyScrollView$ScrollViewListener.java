package com.fenvetix.ui.listscrollview;

public interface MyScrollView$ScrollViewListener
{
	/**
	 * Receives the new vertical scroll offset in pixels.
	 */
	public abstract void onScrolled(int paramInt);
}
