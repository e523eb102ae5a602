package com.fenvetix.lkllivess.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

/**
 * Paths and frame conversion of the liveness captures.
 */
public class Util {
    private static final String IMAGE_DIR = "liveness";

    public static String getImageDirName() {
        return IMAGE_DIR;
    }

    /** Relative to the external storage root, one file per motion type and time. */
    public static String getImgFilePath(int index, long time) {
        return IMAGE_DIR + "/" + index + "_" + time + ".jpg";
    }

    public static String getLogFilePath(int index, long time) {
        return IMAGE_DIR + "/" + index + "_" + time + ".log";
    }

    public static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!image.compressToJpeg(new Rect(0, 0, width, height), 90, out)) {
            return null;
        }
        byte[] jpeg = out.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }
}
