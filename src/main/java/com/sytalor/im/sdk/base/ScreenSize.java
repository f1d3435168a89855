/*
 * Three screen size classes, from extra large down to normal.
 */
package com.sytalor.im.sdk.base;

/**
 * 屏幕尺寸
 */
public enum ScreenSize {
    XLARGE,
    LARGE,
    NORMAL
}
