/*
 * Classifies raw image data by comparing bytes at fixed offsets, testing PNG first, then GIF;
 * every other input, including short arrays, yields JPEG.
 */
package com.sytalor.im.sdk.image2;

public enum ImageType {
    JPEG, PNG, GIF;

    public static ImageType fromBytes(byte[] bytes) {
        return bytes.length > 4 && bytes[1] == 0x50 && bytes[2] == 0x4E && bytes[3] == 0x47 ? PNG
                : bytes.length > 3 && bytes[0] == 0x47 && bytes[1] == 0x49 && bytes[2] == 0x46 ? GIF
                : bytes.length > 10 && bytes[6] == 0x4A && bytes[7] == 0x46 && bytes[8] == 0x49 && bytes[9] == 0x46 ? JPEG
                : JPEG;

    }

}
