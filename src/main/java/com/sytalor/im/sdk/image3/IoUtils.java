package com.sytalor.im.sdk.image3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Stream, byte and file helpers used by the image loaders.
 */
public class IoUtils {
    public static byte[] readAllBytes(InputStream inputStream) throws Exception {
        return readAllBytesWithSize(inputStream, 0);
    }

    /**
     * available() only sizes the initial buffer, at a minimum of 32, and a positive defaultSize
     * overrides it. The buffer grows as needed. A null stream returns null, and any other stream
     * is closed on every path.
     */
    public static byte[] readAllBytesWithSize(InputStream inputStream, int defaultSize) throws Exception {
        if (inputStream == null) {
            return null;
        }

        try {
            int bufferSize = inputStream.available() >= 32 ? inputStream.available()
                    : 32;
            if (defaultSize > 0) {
                bufferSize = defaultSize;
            }
            ByteArrayBuffer bytes = new ByteArrayBuffer(bufferSize);
            byte[] buffer = new byte[4096];
            int readLen;
            while ((readLen = inputStream.read(buffer)) != -1) {
                bytes.append(buffer, 0, readLen);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            // The IOException is rethrown as a plain Exception with a fixed message, without
            // chaining the original as its cause.
            throw new Exception("网络异常，请重试！");
        }  finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap decodeStream(InputStream is, boolean skipFix) {
        if (is == null) {
            return null;
        }
        // skipFix wraps the stream so skips issued during decoding cannot stall on a stream whose
        // skip returns 0.
        return BitmapFactory.decodeStream(skipFix ? new SkipFixInputStream(is) : is);
    }

    /**
     * Stream whose skip() keeps going when the underlying stream skips nothing,
     * reading a single byte instead until the end is reached.
     */
    static class SkipFixInputStream extends FilterInputStream {

        /**
         * Creates a FilterInputStream by assigning the argument <code>in</code>
         * to the field <code>this.in</code> so as to remember it for later use.
         *
         * @param in the underlying input stream, or <code>null</code> if this
         *           instance is to be created without an underlying stream.
         */
        public SkipFixInputStream(InputStream in) {
            super(in);
        }

        @Override
        public long skip(long n) throws IOException {
            long skipped = 0L;
            // When the underlying skip makes no progress, one byte is read to tell a stall from
            // end of stream. Fewer than n bytes are reported only when the end is reached.
            while (skipped < n) {
                long step = in.skip(n - skipped);
                if (step == 0L) {
                    if (read() < 0) {
                        break;
                    } else {
                        step = 1;
                    }
                }
                skipped += step;
            }
            return skipped;
        }
    }

    public static void copyFile(File sourceFile, File destFile) {
        FileChannel src = null;
        FileChannel dest = null;
        try {
            src = new FileInputStream(sourceFile).getChannel();
            dest = new FileOutputStream(destFile).getChannel();
            src.transferTo(0, src.size(), dest);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (src != null) {
                try {
                    src.close();
                } catch (IOException e) {

                }
            }
            if (dest != null) {
                try {
                    dest.close();
                } catch (IOException e) {

                }
            }
        }
    }
}
