/*
 * Declares an empty public utility class with no fields or methods.
 */
package com.sytalor.im.util;

public class PlaceholderUtil {
}
