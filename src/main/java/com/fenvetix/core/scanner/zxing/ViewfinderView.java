/*
 * Draws a QR scanning overlay: a darkened mask around a square window cut from the CameraManager's
 * framing rect, bitmap corner marks, a centered status line, a laser bitmap stepping down the
 * window, and recently reported feature points. Each onDraw pass fetches the framing and preview
 * rects and computes verticalInset and offsetY. It then calls the three draw helpers, which read
 * those shared fields. scanLineY survives between passes, so the laser moves a step every 20 ms
 * redraw and wraps back to the top. setCameraManager must be called first.
 */
package com.fenvetix.core.scanner.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.fenvetix.core.R;
import com.fenvetix.core.scanner.zxing.camera.CameraManager;
import com.fenvetix.library.util.DimenUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ViewfinderView extends View {

	private final String tag = "ViewfinderView";
	private CameraManager cameraManager;
	private Rect framingRect;
	private Rect previewRect; //通过相机获取到的预览图像的范围大小
	/**
	 * Half the amount by which the framing rect is taller than it is wide; trimming it from the
	 * top and bottom leaves a square window.
	 */
	private int verticalInset;

	private static final int[] SCAN_ALPHAS = { 0, 64, 128, 192, 255, 192, 128, 64 };
	private final int cornerLength = 40;
	private final int cornerThickness = 4;

	private final Paint paint;
	private Bitmap laserBitmap;
	private Bitmap cornerTopLeft;
	private Bitmap cornerTopRight;
	private Bitmap cornerBottomLeft;
	private Bitmap cornerBottomRight;

	private final int maskColor;
	private final int laserColor;
	private final int resultPointColor;
	private final int fontColor;

	private List possibleResultPoints;
	private List lastResultPoints;
	/**
	 * Laser y position carried across passes; drawScanLine resets any value outside the window,
	 * including this initial 0.
	 */
	private int scanLineY = 0;

	private float density;
	/**
	 * Upward shift applied to drawn y coordinates, recomputed on every pass.
	 */
	private int offsetY = 0;
	private int scanBottom = 0;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Resources resources = getResources();
		statusText = getResources().getString(R.string.msg_default_status);
		maskColor = resources.getColor(R.color.core_viewfinder_mask);
		laserColor = resources.getColor(R.color.core_viewfinder_laser);
		resultPointColor = resources.getColor(R.color.core_possible_result_points);
		fontColor = resources.getColor(R.color.font_color);

		laserBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.core_saoma_line);
		cornerTopLeft = BitmapFactory.decodeResource(getResources(), R.drawable.img_scanner_frame_3);
		cornerTopRight = BitmapFactory.decodeResource(getResources(), R.drawable.img_scanner_frame_1);
		cornerBottomRight = BitmapFactory.decodeResource(getResources(), R.drawable.img_scanner_frame_2);
		cornerBottomLeft = BitmapFactory.decodeResource(getResources(), R.drawable.img_scanner_frame_4);
		possibleResultPoints = new ArrayList<ResultPoint>(5);
		lastResultPoints = null;

		// The cast requires an Activity context; any other Context throws ClassCastException here.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return; // not ready yet, early draw before done configuring
		}

		framingRect = cameraManager.getFramingRect();
		previewRect = cameraManager.getPreviewRect();
		if (framingRect == null || previewRect == null) {
			return;
		}

		// For example, a 600 x 800 framing rect gives inset 100 and a 600 x 600 window; a rect
		// wider than tall gives a negative inset, and the window height still matches the width.
		verticalInset = (framingRect.height() - framingRect.width()) / 2;
		offsetY = DimenUtil.dip2px(getContext(), 45);
		// On hardware whose name contains "mx", the shift grows by half of dip2px(48).
		if (Build.HARDWARE.contains("mx")) {
			offsetY += DimenUtil.dip2px(getContext(), 48) / 2;
		}
		scanBottom = framingRect.bottom - offsetY;

		drawFrame(canvas);// 绘制遮罩

		drawScanLine(canvas);

		drawResultPoints(canvas);// 绘制预览扫描结果

		// Redraws after 20 ms over just the visible window, which keeps the laser moving.
		postInvalidateDelayed(20L, framingRect.left, framingRect.top - offsetY + verticalInset, framingRect.right,
				framingRect.bottom + 1 - offsetY - verticalInset);
	}

	private void drawFrame(Canvas canvas) {

		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setColor(maskColor);
		// The window's top is framingRect.top - offsetY + verticalInset and its bottom is
		// framingRect.bottom - offsetY - verticalInset; the four bands cover everything outside
		// it.
		canvas.drawRect(0, 0, width, framingRect.top - offsetY + verticalInset, paint);
		canvas.drawRect(0, framingRect.top - offsetY + verticalInset, framingRect.left, framingRect.bottom - offsetY
				- verticalInset, paint);
		canvas.drawRect(framingRect.right, framingRect.top - offsetY + verticalInset, width, framingRect.bottom
				- offsetY - verticalInset, paint);
		canvas.drawRect(0, framingRect.bottom - offsetY - verticalInset, width, height, paint);

		// 绘制4角
		canvas.drawBitmap(cornerTopLeft, framingRect.left, framingRect.top - offsetY + verticalInset, paint);
		// Corner bitmaps are kept inside the window: the bottom ones are moved up by their height
		// and the right ones left by a bitmap width.
		canvas.drawBitmap(cornerBottomLeft, framingRect.left, framingRect.bottom - offsetY - verticalInset
				- cornerBottomLeft.getHeight(), paint);
		canvas.drawBitmap(cornerTopRight, framingRect.right - cornerTopRight.getWidth(), framingRect.top - offsetY
				+ verticalInset, paint);
		canvas.drawBitmap(cornerBottomRight, framingRect.right - cornerTopRight.getWidth(), framingRect.bottom
				- offsetY - verticalInset - cornerBottomRight.getHeight(), paint);

		// Draw the status text horizontally centered below the frame
		paint.setColor(fontColor);
		paint.setTextSize(DimenUtil.dip2px(getContext(), 13));
		float targetWidth = paint.measureText(statusText, 0, statusText.length());
		// Left padding that centers the text: a 600 px frame and 300 px of text give 150.
		int final_x = (int) ((framingRect.width() - targetWidth) / 2);
		// The baseline sits dip2px(30) below the window's bottom edge.
		canvas.drawText(statusText, 0, statusText.length(), framingRect.left + final_x, framingRect.bottom
				+ DimenUtil.dip2px(getContext(), 30) - offsetY - verticalInset, paint);

	}

	private void drawScanLine(Canvas canvas) {
		// Restarts the line dip2px(2) below the window top once it climbs above the top or passes
		// dip2px(9) above the bottom.
		if (scanLineY < framingRect.top - offsetY + verticalInset || scanLineY > framingRect.bottom - offsetY - verticalInset
				- DimenUtil.dip2px(getContext(), 9))
			scanLineY = framingRect.top - offsetY + verticalInset + DimenUtil.dip2px(getContext(), 2);
		// The laser bitmap is rescaled to the window width minus dip2px(7), keeping its height,
		// and inset by dip2px(3) from the left.
		canvas.drawBitmap(Bitmap.createScaledBitmap(laserBitmap,
				framingRect.width() - DimenUtil.dip2px(getContext(), 7), laserBitmap.getHeight(), true),
				framingRect.left + DimenUtil.dip2px(getContext(), 3), scanLineY, paint);
		// Steps down for the next pass; with 20 ms redraws this produces the sweep.
		scanLineY += DimenUtil.dip2px(getContext(), 5);
	}

	/**
	 * 绘制识别出的特征点
	 * 
	 * @param canvas
	 */
	private void drawResultPoints(Canvas canvas) {

		// Same mapping as the frame: frame size divided by preview size, e.g. 0.5 for a 600 px
		// frame over a 1200 px preview.
		float scaleX = (float) framingRect.width() / (float) previewRect.width();
		float scaleY = (float) framingRect.height() / (float) previewRect.height();

		List currentPossible = possibleResultPoints;
		List currentLast = lastResultPoints;
		int frameLeft = framingRect.left;
		// Point y ignores verticalInset, so points map against the full framing rect shifted only
		// by offsetY.
		int frameTop = framingRect.top - offsetY;
		// When empty, the previous batch in currentLast is still drawn once and then dropped.
		if (currentPossible.isEmpty()) {
			lastResultPoints = null;
		} else {
			// A fresh list receives later points while this batch becomes lastResultPoints.
			possibleResultPoints = new ArrayList<ResultPoint>(5);
			lastResultPoints = currentPossible;
			paint.setAlpha(160);
			paint.setColor(resultPointColor);
			// Locks each list while iterating, so a writer that locks the same list can't change
			// it mid-loop.
			synchronized (currentPossible) {
				for (Iterator iter = currentPossible.iterator(); iter.hasNext();) {
					ResultPoint point = (ResultPoint) iter.next();
					canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX), frameTop + (int) (point.getY() * scaleY),
							6.0f, paint);
				}
			}
		}

		if (currentLast != null) {
			// The previous batch is drawn at radius 3 and alpha 80, against 6 and 160 for new
			// points.
			paint.setAlpha(80);
			paint.setColor(resultPointColor);
			synchronized (currentLast) {
				for (Iterator iter = currentLast.iterator(); iter.hasNext();) {
					ResultPoint point = (ResultPoint) iter.next();
					canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX), frameTop + (int) (point.getY() * scaleY),
							3.0f, paint);
				}
			}
		}
	}

	/**
	 * Status line drawn under the window, loaded in the constructor.
	 */
	private String statusText;
}
