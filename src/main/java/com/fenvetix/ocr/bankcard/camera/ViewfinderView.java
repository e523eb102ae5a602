package com.fenvetix.ocr.bankcard.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * The card frame over the camera preview; an edge the engine has found is drawn green.
 */
public class ViewfinderView extends View {
	private final Paint paint = new Paint();
	private final Rect frame = new Rect();
	private int leftEdge, topEdge, rightEdge, bottomEdge;

	public ViewfinderView(Context context, int width, int height) {
		this(context, width, height, false);
	}

	/** The frame has a card's 85.6 x 54 ratio; on a 4:3 preview it takes more of the height. */
	public ViewfinderView(Context context, int width, int height, boolean fourThreeRatio) {
		super(context);
		int frameHeight = (int) (height * (fourThreeRatio ? 0.8 : 0.7));
		int frameWidth = Math.min(width, (int) (frameHeight * 85.6 / 54));
		int left = (width - frameWidth) / 2;
		int top = (height - frameHeight) / 2;
		frame.set(left, top, left + frameWidth, top + frameHeight);
		paint.setStrokeWidth(6);
	}

	public void setLeftEdge(int found) {
		leftEdge = found;
		invalidate();
	}

	public void setTopEdge(int found) {
		topEdge = found;
		invalidate();
	}

	public void setRightEdge(int found) {
		rightEdge = found;
		invalidate();
	}

	public void setBottomEdge(int found) {
		bottomEdge = found;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		line(canvas, leftEdge, frame.left, frame.top, frame.left, frame.bottom);
		line(canvas, topEdge, frame.left, frame.top, frame.right, frame.top);
		line(canvas, rightEdge, frame.right, frame.top, frame.right, frame.bottom);
		line(canvas, bottomEdge, frame.left, frame.bottom, frame.right, frame.bottom);
	}

	private void line(Canvas canvas, int found, int x1, int y1, int x2, int y2) {
		paint.setColor(found == 1 ? Color.GREEN : Color.WHITE);
		canvas.drawLine(x1, y1, x2, y2, paint);
	}
}
