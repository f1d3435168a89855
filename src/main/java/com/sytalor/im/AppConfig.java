/*
 * Holds fixed build identity and version values as compile-time constants, with the debug and
 * debug-log switches both turned off.
 */
package com.sytalor.im;

public final class AppConfig {
	public static final String packageName = "com.sytalor.im";
	public static final String buildType = "release";
	public static final String channel = "channel_1";
	public static final int versionCode = 17;
	public static final String versionName = "3.5.4";
    public static final boolean isDebugLog = false;
    public static final boolean isDebug = false;
}
