/*
 * Draws a progress bar with its current progress written over it in white as "N%", centered in the
 * view. setProgress refreshes the text before calling the parent, so the redraw the parent
 * triggers already sees the new value.
 */
package dalbelia.idcard.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MyProgressBar extends ProgressBar {
	public static final String TAG = "MyProgressBar";

	Paint mPaint;
	String text;

	public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initText();
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initText();
	}

	public MyProgressBar(Context context) {
		super(context);
		initText();
	}

	@Override
	public synchronized void setProgress(int progress) {
		setText(progress);
		super.setProgress(progress);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw the percentage text centered on the bar
		Rect rect = new Rect();
		this.mPaint.getTextBounds(this.text, 0, this.text.length(), rect);
		// Subtracting the text bounds' center centers the glyphs themselves. For example, a width
		// of 200 and bounds centerX of 15 give x = 85. Because centerY is negative above the
		// baseline, a height of 40 with a top of -20 and a bottom of 0 gives y = 20 + 10 = 30.
		int x = (getWidth() / 2) - rect.centerX();
		int y = (getHeight() / 2) - rect.centerY();
		canvas.drawText(this.text, x, y, this.mPaint);
	}

	private void initText() {
		this.mPaint = new Paint();
		this.mPaint.setColor(Color.WHITE);
	}

	void setText(int progress) {
		this.text = String.valueOf(String.valueOf(progress)) + "%";
	}
}
