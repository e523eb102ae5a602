/*
 * Static Bitmap helpers that build bitmaps from a drawable, a byte array, a file or the current
 * window, look up a drawable id by name, and crop a bitmap to a circle. The methods share no
 * state, and several answer empty or failing input with null, or with 0 for the id.
 */
package com.fenvetix.library.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ImageUtil {

	/**
	 * Returns the bitmap from drawable.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A null drawable gives null. The bitmap uses ARGB_8888 unless the drawable reports
		// PixelFormat.OPAQUE, in which case RGB_565 is used, since that format has no alpha
		// channel to keep.
		if(drawable == null){
			return null;
		}
        // Intrinsic sizes, not the current bounds, decide the bitmap size; a missing size becomes 1.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;   
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;   
        //取drawable的颜色格式   
        Bitmap.Config config =   
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888   
                                            : Bitmap.Config.RGB_565;   
        //建立对应bitmap   
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);   
        //建立对应bitmap的画布   
        Canvas canvas = new Canvas(bitmap);   
        // Bounds are set to the bitmap size so the drawable fills the whole bitmap; a drawable
        // with no intrinsic size reports -1 and is drawn into a 1x1 bitmap.
        drawable.setBounds(0, 0, width, height);   
        //把drawable内容画到画布中   
        drawable.draw(canvas);   
        return bitmap;   
	}
	
	public static Bitmap bytesToBitmap(byte[] bytes) {
		// An empty array returns null without calling the decoder, and decodeByteArray itself
		// returns null for bytes it cannot decode.
		if (bytes.length != 0) {
			return BitmapFactory.decodeByteArray(bytes, 0,
					bytes.length);
		}
		return null;
	}
	
	/**
	 * Capture the screen.
	 */
	public static Bitmap captureScreen(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();   
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		View decorView = activity.getWindow().getDecorView();
		// Forces the decor view to lay out at the full display size so the drawing cache covers
		// the whole screen, then copies that cache into a new bitmap.
		decorView.layout(0, 0, dm.widthPixels, dm.heightPixels); 
		decorView.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(decorView.getDrawingCache()); 
		return bitmap;
	}
	
	
	/**
	 * Returns null when StringUtil.isEmpty reports the path empty, when the file is missing (the
	 * stack trace is printed) or when the stream cannot be decoded; for a non-empty path the
	 * stream is handed to FileUtil.closeQuietly in the finally block.
	 */
	public static Bitmap loadBitmapFromFile(String path) {
		Bitmap bitmap = null;
		if(!StringUtil.isEmpty(path)) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(path);
				bitmap = BitmapFactory.decodeStream(fis);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				FileUtil.closeQuietly(fis);
			}
		}
		
		return bitmap;
	}
	
	
	/**
	 * Looks up the name in the app's own package; 0 comes back for a null context, an empty name,
	 * or a name getIdentifier does not find.
	 */
	public static int getDrawableResId(Context context, String resName) {
		int resId = 0;
		if(context != null && !StringUtil.isEmpty(resName)) {
			resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
		}
		return resId;
	}
	
	
	/**  
     * 图片切圆角效果  
     */  
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		Bitmap output = null;
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			float roundPx;
			float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
			// The diameter is the shorter side, and the radius is halved by integer division
			// before widening to float, so 101 gives 50. A tall bitmap keeps its top square and a
			// wide one its horizontal centre, e.g. 200x100 gives clip 50, src (50,0,150,100) and
			// dst (0,0,100,100).
			if (width <= height) {
				roundPx = width / 2;
				top = 0;
				bottom = width;
				left = 0;
				right = width;
				height = width;
				dst_left = 0;
				dst_top = 0;
				dst_right = width;
				dst_bottom = width;
			} else {
				roundPx = height / 2;
				float clip = (width - height) / 2;
				left = clip;
				right = width - clip;
				top = 0;
				bottom = height;
				width = height;
				dst_left = 0;
				dst_top = 0;
				dst_right = height;
				dst_bottom = height;
			}
			output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			final Paint paint = new Paint();
			final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
			final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right,
					(int) dst_bottom);
			final RectF rectF = new RectF(dst);
			paint.setAntiAlias(true);
			// Clears to transparent, draws an opaque circle, then draws the bitmap with SRC_IN so
			// only pixels inside the circle survive; the paint colour matters only for its alpha.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(0xff424242);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, src, dst, paint);
		}

		return output;
	}

}
