package com.fenvetix.ui.module.holographlibrary;

public interface BarGraph$OnBarEventListener
{
	/**
	 * Index of the bar that has just become centered.
	 */
	public abstract void onScrolled(int paramInt);
	/**
	 * Called on a tap on the bar area.
	 */
	public abstract void onSelectClick();
}
