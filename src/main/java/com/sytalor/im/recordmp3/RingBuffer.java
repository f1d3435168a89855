/*
 * Fixed-size circular byte queue. writeIndex and readIndex wrap to 0 at capacity, and equal
 * indices mean empty, so one slot always stays unused and at most capacity − 1 bytes can be held.
 * Reads and writes copy as many bytes as fit and return that count.
 */
package com.sytalor.im.recordmp3;

import android.util.Log;

public class RingBuffer {

    private byte[] buffer;
    private int capacity = 0;
    private int writeIndex = 0;
    private int readIndex = 0;

    public RingBuffer(int capacity) {
        this.capacity = capacity;
        buffer = new byte[this.capacity];

        readIndex = 0;
        writeIndex = 0;
    }

    /**
     * isWrite true gives free space and false gives queued bytes; for example capacity 8,
     * readIndex 2, writeIndex 6: free = 2 − 6 + 8 − 1 = 3, queued = 6 − 2 = 4, together capacity −
     * 1.
     */
    private int getAvailable(boolean isWrite) {
        int numBytes = 0;

        if (isWrite) {
            if (writeIndex > readIndex) {
                numBytes = (readIndex - writeIndex + capacity);
                numBytes -= 1;
            } else if (writeIndex < readIndex) {
                numBytes = (readIndex - writeIndex);
                numBytes -= 1;
            } else {
                numBytes = capacity;
                numBytes -= 1;
            }

        } else {
            if (writeIndex > readIndex) {
                numBytes = (writeIndex - readIndex);
            } else if (writeIndex < readIndex) {
                numBytes = (writeIndex - readIndex + capacity);
            } else {
                numBytes = 0;
            }
        }

        return numBytes;
    }

    public int read(byte[] output, int numBytes) {
        int available = this.getAvailable(false);

        if (available == 0) {
            Log.d(RingBuffer.class.getSimpleName(), "No data");
            numBytes = 0;
        } else {
            // A short read returns fewer bytes than asked; output is filled from index 0 and must
            // hold at least numBytes.
            if (numBytes > available) {
                numBytes = available;
            }

            for (int i = 0; i < numBytes; i++) {
                output[i] = buffer[readIndex++];
                if (readIndex == capacity) {
                    readIndex = 0;
                }
            }
        }

        return numBytes;
    }

    public int write(byte[] input, int numBytes) {
        int available = this.getAvailable(true);

        if (available == 0) {
            Log.e(RingBuffer.class.getSimpleName(), "Buffer overrun. Data will not be written");
            numBytes = 0;
        } else {
            // Only the first available bytes of input are stored; the rest are lost unless the
            // caller retries using the returned count.
            if (numBytes > available) {
                numBytes = available;
            }

            for (int i = 0; i < numBytes; i++) {
                buffer[writeIndex++] = input[i];

                if (writeIndex == capacity) {
                    writeIndex = 0;
                }
            }
        }

        return numBytes;
    }
}
