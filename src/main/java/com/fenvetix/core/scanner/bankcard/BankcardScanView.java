/*
 * Draws a bank-card scanning overlay: a darkened mask around a frame taken from the CameraManager,
 * opaque corner bars, recently reported feature points and a vertical hint column. Each onDraw
 * pass fetches the framing and preview rects, widens the frame with expandRect and computes
 * topOffset. The draw helpers then read those shared fields, so they only work after onDraw has
 * set them. setCameraManager must be called before anything appears, and each pass posts another
 * redraw 40 ms later.
 */
package com.fenvetix.core.scanner.bankcard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.fenvetix.core.R;
import com.fenvetix.core.scanner.zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BankcardScanView extends View
{

    private final String tag = "ViewfinderView";
	private CameraManager cameraManager;
    private Rect framingRect;
    private Rect previewRect;
    private StaticLayout hintLayout;

    private static final int[] SCAN_ALPHAS = {0, 64, 128, 192, 255, 192, 128, 64};
    /**
     * Corner bars use raw pixels and are not scaled by density: 40 px long, 6 px thick.
     */
    private final int cornerLength = 40;
    private final int cornerThickness = 6;
    private int laserOffset = 0;
    

    private final TextPaint textPaint;

    private final int maskColor;
    private final int laserColor;
    private final int resultPointColor;
    private final int fontColor;

    /**
     * Points waiting to be drawn; when it holds points, drawResultPoints swaps in a fresh list and
     * keeps this one in lastResultPoints for one more, fainter pass.
     */
    private List possibleResultPoints;
    private List lastResultPoints;
    
    private float density;
    private float textHeight;
    private int hintLength;

    /**
     * Amount subtracted from every y coordinate when drawing; recomputed each pass as half the gap
     * between the view height and the widened frame height.
     */
    private int topOffset = 0;

    public BankcardScanView(Context context, AttributeSet attrs)
	{
        super(context, attrs);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.core_viewfinder_mask);
        laserColor = resources.getColor(R.color.core_viewfinder_laser);
        resultPointColor = resources.getColor(R.color.core_possible_result_points);
        fontColor = resources.getColor(R.color.font_color);
        String hintText = getResources().getString(R.string.bankcard_default_status);
        layoutHint(hintText, context);
        possibleResultPoints = new ArrayList<ResultPoint>(5);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }
    
    // Lays the hint out one character per line, so it is drawn vertically
    private void layoutHint(String hintText, Context context) {
        density = context.getResources().getDisplayMetrics().density;
        // hintLength lets drawHint treat the column as that many lines of 14 * density px each.
        hintLength = hintText.length();
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        textPaint.setTextSize(14.0f * density);
        // The width is 14 * density px, the same as the text size, which is what forces the
        // wrapping; the final true turns on include-padding.
        hintLayout = new StaticLayout(hintText, textPaint, (int) (this.density * 14.0f), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f,
                true);
    }

    @Override
    protected void onDraw(Canvas canvas)
	{
        super.onDraw(canvas);
        // Without a CameraManager nothing is drawn and no redraw is posted, so the refresh cycle
        // only starts on a later draw.
        if (cameraManager == null) {
        	return;
        }
        
        framingRect = cameraManager.getFramingRect();
        previewRect = cameraManager.getPreviewRect();
        if (framingRect == null || previewRect == null) {
        	return;
        }

        framingRect = expandRect(framingRect);
        // For example, a 1920 px tall view with an 800 px widened frame gives topOffset (1920 -
        // 800) / 2 = 560.
        topOffset = (getHeight() - framingRect.height()) / 2;
        
        // The hint is drawn last because drawHint translates the canvas without restoring it, so
        // anything drawn after it would be shifted.
        drawFrame(canvas);

        drawResultPoints(canvas);//绘制预览扫描结果
        
        drawHint(canvas);

        // Posts a redraw 40 ms later over a region inside the frame, which keeps onDraw repeating.
        postInvalidateDelayed(40L, framingRect.left + 10, framingRect.top + 10,
                              framingRect.right - 10 - topOffset, framingRect.bottom - 10 - topOffset);
    }
    
    // Grows the rect around its center to at least 500 x 800
    private static Rect expandRect(Rect rect) {
    	
    	// A new rect is returned, so the rect from the CameraManager itself is left unchanged.
    	Rect r = new Rect();
    	if (rect.width() < 500) {
    		int currentWidth = rect.width();
    		// Each side grows by half the shortfall, rounded down: width 400 gives dx 50 and a 500
    		// px result, but width 401 gives dx 49 and 499 px.
    		int dx = (500 - currentWidth) / 2;
    		r.left = rect.left - dx;
    		r.right = rect.right + dx;
    	} else {
    		r.left = rect.left;
    		r.right = rect.right;
    	}
    	
    	if (rect.height() < 800) {
    		int currentHeight = rect.height();
    		// For example, height 600 gives dy 100, moving top up and bottom down by 100 each for
    		// a total of 800.
    		int dy = (800 - currentHeight) / 2;
    		r.top = rect.top - dy;
    		r.bottom = rect.bottom + dy;
    	} else {
    		r.top = rect.top;
    		r.bottom = rect.bottom;
    	}
    	
    	return r;
    }

    
    private void drawFrame(Canvas canvas) {
    	
    	int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        textPaint.setColor(maskColor);
        // Four mask bands: above, left of, right of and below the frame. The side bands stop at
        // left and start at right + 1, so the frame's edge columns stay undarkened.
        canvas.drawRect(0, 0, width, framingRect.top - topOffset, textPaint);
        canvas.drawRect(0, framingRect.top - topOffset, framingRect.left, framingRect.bottom + 1 - topOffset, textPaint);
        canvas.drawRect(framingRect.right + 1, framingRect.top - topOffset, width, framingRect.bottom + 1 - topOffset,
                        textPaint);
        canvas.drawRect(0, framingRect.bottom + 1 - topOffset, width, height, textPaint);
        
        // draw corner
        textPaint.setColor(laserColor);
        // setColor also sets alpha from the color, so alpha is set afterwards; SCAN_ALPHAS[4] is
        // 255, fully opaque.
        textPaint.setAlpha(SCAN_ALPHAS[4]);
        // Eight bars, two per corner: a horizontal one of cornerLength by cornerThickness and a
        // vertical one of cornerThickness by cornerLength.
        canvas.drawRect(framingRect.left + 1, framingRect.top + 1 - topOffset, framingRect.left + cornerLength, framingRect.top + cornerThickness - topOffset, textPaint);
        canvas.drawRect(framingRect.left + 1, framingRect.top + 1 - topOffset, framingRect.left + cornerThickness, framingRect.top + cornerLength - topOffset, textPaint);
        canvas.drawRect(framingRect.right - cornerLength, framingRect.top + 1 - topOffset, framingRect.right, framingRect.top + cornerThickness - topOffset, textPaint);
        canvas.drawRect(framingRect.right - cornerThickness, framingRect.top - topOffset, framingRect.right, framingRect.top + cornerLength - topOffset, textPaint);
        canvas.drawRect(framingRect.left + 1, framingRect.bottom - cornerThickness - topOffset, framingRect.left + cornerLength, framingRect.bottom - topOffset, textPaint);
        canvas.drawRect(framingRect.left + 1, framingRect.bottom - topOffset, framingRect.left + cornerThickness, framingRect.bottom - cornerLength - topOffset, textPaint);
        canvas.drawRect(framingRect.right - cornerThickness, framingRect.bottom - cornerLength - topOffset, framingRect.right, framingRect.bottom - topOffset, textPaint);
        canvas.drawRect(framingRect.right - cornerLength, framingRect.bottom - cornerThickness - topOffset, framingRect.right, framingRect.bottom - topOffset, textPaint);
    }
    
    
    private void drawHint(Canvas canvas) {
    	
        // Red at alpha 100 of 255; alpha must follow setColor, which would otherwise overwrite it.
        textPaint.setColor(0xffff0000);
        textPaint.setAlpha(100);
        // Moves the origin to the frame's horizontal center and far enough down to center a column
        // of hintLength lines of 14 * density px. For example, density 3 and 10 characters make a
        // 420 px column, which in an 800 px frame starts 190 px below the top.
        canvas.translate(framingRect.left + framingRect.width() / 2, framingRect.top - topOffset
                         + (framingRect.height() - (14.0f * density) * hintLength) / 2.0f);
        hintLayout.draw(canvas);
    }

    /**
     * 绘制识别出的特征点
     * @param canvas
     */
    private void drawResultPoints(Canvas canvas) {
    	
    	// These ratios map preview coordinates into the frame: a 500 px frame over a 1000 px
    	// preview gives 0.5, so a point at x 200 lands 100 px right of frameLeft.
    	float scaleX = (float) framingRect.width() / (float) previewRect.width();
        float scaleY = (float) framingRect.height() / (float) previewRect.height();

		// Both lists are copied into locals first, so the swap below doesn't change what this pass
		// draws.
		List currentPossible = possibleResultPoints;
		List currentLast = lastResultPoints;
		int frameLeft = framingRect.left;
		int frameTop = framingRect.top - topOffset;
		// When there are no new points, lastResultPoints is cleared, but the batch held in
		// currentLast is still drawn once below.
		if (currentPossible.isEmpty()) {
			lastResultPoints = null;
		} else {
			// A fresh list receives later points while this batch moves to lastResultPoints.
			possibleResultPoints = new ArrayList<ResultPoint>(5);
			lastResultPoints = currentPossible;
			textPaint.setAlpha(160);
			textPaint.setColor(resultPointColor);
			// Locks the list while iterating, so a writer that locks the same list can't change it
			// mid-loop.
			synchronized (currentPossible) {
				for (Iterator iter = currentPossible.iterator(); iter.hasNext();) {
					ResultPoint point = (ResultPoint) iter.next();
					// New points are drawn with radius 10 at alpha 160.
					canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX),
							frameTop + (int) (point.getY() * scaleY), 10.0f, textPaint);
				}
			}
		}

		if (currentLast != null) {
			// Points from the previous pass are drawn smaller and fainter (radius 5, alpha 80), so
			// each batch fades once before vanishing.
			textPaint.setAlpha(80);
			textPaint.setColor(resultPointColor);
			synchronized (currentLast) {
				for (Iterator iter = currentLast.iterator(); iter.hasNext();) {
					ResultPoint point = (ResultPoint) iter.next();
					canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX),
							frameTop + (int) (point.getY() * scaleY), 5.0f, textPaint);
				}
			}
		}
    }

	
}
