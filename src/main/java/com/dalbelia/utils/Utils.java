package com.dalbelia.utils;

/**
 * Image helpers of the bank-card scanner.
 */
public class Utils {

	/** NV21 preview frame to ARGB_8888 pixels, row by row. */
	public static int[] yuvToArgb(byte[] yuv, int width, int height) {
		int frameSize = width * height;
		int[] argb = new int[frameSize];
		for (int j = 0; j < height; j++) {
			int uvp = frameSize + (j >> 1) * width;
			int u = 0;
			int v = 0;
			for (int i = 0; i < width; i++) {
				int y = (0xff & yuv[j * width + i]) - 16;
				if (y < 0) {
					y = 0;
				}
				if ((i & 1) == 0 && uvp + 1 < yuv.length) {
					v = (0xff & yuv[uvp++]) - 128;
					u = (0xff & yuv[uvp++]) - 128;
				}
				int y1192 = 1192 * y;
				int r = clamp(y1192 + 1634 * v);
				int g = clamp(y1192 - 833 * v - 400 * u);
				int b = clamp(y1192 + 2066 * u);
				argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}
		}
		return argb;
	}

	private static int clamp(int value) {
		return value < 0 ? 0 : (value > 262143 ? 262143 : value);
	}
}
