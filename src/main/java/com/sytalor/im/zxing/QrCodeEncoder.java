/*
 * Turns a string into a square QR code bitmap of a fixed pixel size using ZXing. The constructor
 * only stores its inputs. Each call to encode picks a character set, asks MultiFormatWriter for a
 * bit matrix and paints that matrix black on white.
 */
package com.sytalor.im.zxing;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * This class encodes and renders the encoded data into a bitmap.
 * 
 */
final class QrCodeEncoder {

	private static final String TAG = QrCodeEncoder.class.getSimpleName();

	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	private final Context context;
	private final int size;
	private String content;
	private String encodedContent;
	private BarcodeFormat format;

	/**
	 * Returns UTF-8 as soon as any char is above 0xFF, as with Chinese text; input entirely within
	 * Latin-1 returns null, so no hint is passed and the writer uses its default.
	 */
	private static String detectCharset(CharSequence contents) {
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}

	QrCodeEncoder(Context context, String content, int qrSize) throws WriterException {
		this.context = context;
		this.size = qrSize;
		this.content = content;
		this.format = BarcodeFormat.QR_CODE;
		encodedContent = content;
	}

	String getContent() {
		return content;
	}

	String getEncodedContent() {
		return encodedContent;
	}

	Bitmap encode() throws WriterException {
		if (content == null) {
			return null;
		}
		String encoding = detectCharset(content);
		Map<EncodeHintType, String> hints = null;
		if (encoding != null) {
			hints = new EnumMap<EncodeHintType, String>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}
		BitMatrix result;
		try {
			// An IllegalArgumentException from the writer becomes a null result, while a
			// WriterException propagates to the caller.
			result = new MultiFormatWriter().encode(content, format, size, size, hints);
		} catch (IllegalArgumentException iae) {
			return null;
		}
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				// Set bits become opaque black and clear bits opaque white, filled row by row into
				// a width-by-height array.
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}

		// RGB_565 is enough because only black and white are stored.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
