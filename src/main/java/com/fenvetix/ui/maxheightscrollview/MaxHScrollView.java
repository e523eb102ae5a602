/*
 * A ScrollView whose height is capped at one sixth of the display height, replacing whatever
 * height limit the parent passed; e.g. a 1920-pixel-tall display gives at most 320 pixels.
 */
package com.fenvetix.ui.maxheightscrollview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ScrollView;

/**
 * 最大高度为屏幕高度1/6的ScrollView
 */
public class MaxHScrollView extends ScrollView {
	private Context context;

	public MaxHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setContext(context);
	}

	public MaxHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContext(context);
	}

	public MaxHScrollView(Context context) {
		super(context);
		setContext(context);
	}

	private void setContext(Context context) {
		this.context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// If the context is not an Activity the cast fails, the error is only logged, and the
		// parent's height spec is used unchanged.
		try {
			Display display = ((Activity) context).getWindowManager().getDefaultDisplay();  
			DisplayMetrics dm = new DisplayMetrics();  
			display.getMetrics(dm);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(dm.heightPixels / 6, MeasureSpec.AT_MOST);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
