package com.fenvetix.ui.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of the loaded bitmap with the given radius in
 * pixels. A radius of 0 leaves the corners square.
 */
public class PicassoRoundCornerTransform implements Transformation
{
    private final int radius;

    public PicassoRoundCornerTransform(int radius)
    {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source)
    {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        if (output != source)
        {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key()
    {
        return "round_corner_" + radius;
    }
}
