// Stand-in for com.enrique.stackblur.StackBlurManager of the android-stackblur library (not on Maven Central).
package com.enrique.stackblur;

import android.graphics.Bitmap;

/**
 * Stand-in for android-stackblur's StackBlurManager (com.enrique.stackblur), which is served by
 * no registry the build uses. It blurs in plain Java the way stack blur does: each pixel becomes
 * the weighted mean of its neighbours within the radius, weights falling off linearly with the
 * distance (radius + 1 at the centre, 1 at the edge), first along rows and then along columns.
 * Pixels beyond the border repeat the border pixel. All four channels are blurred.
 */
public class StackBlurManager {

	private final Bitmap image;
	private Bitmap result;

	public StackBlurManager(Bitmap image) {
		this.image = image;
	}

	/**
	 * Blurs the image given to the constructor with the radius in pixels and returns the blurred
	 * copy; a radius below 1 gives an unblurred copy.
	 */
	public Bitmap process(int radius) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] pixels = new int[w * h];
		image.getPixels(pixels, 0, w, 0, 0, w, h);
		if (radius >= 1) {
			int[] temp = new int[w * h];
			blurPass(pixels, temp, w, h, 1, w, radius);
			blurPass(temp, pixels, h, w, w, 1, radius);
		}
		result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	/** The result of the last process call, or null before the first. */
	public Bitmap returnBlurredImage() {
		return result;
	}

	/**
	 * Blurs lines of length len, count of them; within a line pixels lie step apart, and lines
	 * start lineStep apart.
	 */
	private static void blurPass(int[] src, int[] dst, int len, int count, int step, int lineStep, int radius) {
		for (int line = 0; line < count; line++) {
			int base = line * lineStep;
			for (int i = 0; i < len; i++) {
				long a = 0, r = 0, g = 0, b = 0, sum = 0;
				for (int k = -radius; k <= radius; k++) {
					int j = Math.min(len - 1, Math.max(0, i + k));
					int c = src[base + j * step];
					int weight = radius + 1 - Math.abs(k);
					a += (long) ((c >>> 24) & 0xff) * weight;
					r += (long) ((c >> 16) & 0xff) * weight;
					g += (long) ((c >> 8) & 0xff) * weight;
					b += (long) (c & 0xff) * weight;
					sum += weight;
				}
				dst[base + i * step] = (int) ((a / sum) << 24 | (r / sum) << 16 | (g / sum) << 8 | (b / sum));
			}
		}
	}
}
