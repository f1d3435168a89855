/*
 * Holds process-wide state for the SDK: a static reference to the running Application, a shared
 * thread pool, logging that can be switched off for debug output, and a key/value map on the App
 * instance. The static reference is set by onCreate or bindContext and read through
 * getApplication. The map also keeps the device memory class under MAX_MEMORY_KEY, which
 * BitmapCache writes through setMaxMemory.
 */
package com.sytalor.im.sdk.base;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Application基础类
 */
public class App extends Application {
	public final static String TAG = "NORTHWIND";
	/**
	 * Debug开启标记
	 */
	public static boolean debugEnabled = false;

	/**
	 * Set by onCreate or bindContext; getApplication throws if neither has run yet.
	 */
	private static Application application = null;

	public static final int DEFAULT_FLAG = 1;

	public static final String MAX_MEMORY_KEY = "system_max_memory";

	/**
	 * CPU核心数
	 */
	public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	/**
	 * 核心线程池大小
	 */
	public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
	/**
	 * 线程池的最大线程数
	 */
	public static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

	// 任务队列
	private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>(1000);
	// 线程工厂
	private static final ThreadFactory threadFactory = new AppThreadFactory();
	// 线程池
	public static final Executor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1,
			TimeUnit.SECONDS, taskQueue, threadFactory);

	/**
	 * Backs getValue, putValue, removeValue and clearValues, and holds the max-memory entry; null
	 * keys and values follow HashMap rules.
	 */
	private HashMap<String, Object> store = new HashMap<String, Object>();

	/**
	 * @return 当前的Application Context
	 */
	public static Application getApplication() {
		// CacheManager and BitmapCache call this, so they must not run before the Application has
		// been created or bound.
		if (application == null) {
			throw new NullPointerException("app not create should be terminated!");
		}
		return application;
	}

	public Object getValue(String key) {
		return store.get(key);
	}

	public Object removeValue(String key) {
		return store.remove(key);
	}

	public void putValue(final String key, final Object object) {
		store.put(key, object);
	}

	public void clearValues() {
		store.clear();
	}


	public int getMaxMemory() {
		// setMaxMemory stores the value as a boxed Integer. Any other kind of object put under
		// this key makes the cast throw, and a missing entry gives 16.
		Integer maxMemory = (Integer) store.get(MAX_MEMORY_KEY);
		return maxMemory == null ? 16 : maxMemory;
	}

	public static void logDebug(String log){
		// Info-level output appears only when debugEnabled is true; logError below always logs.
		if(debugEnabled) {
			Log.i(TAG, log);
		}
	}

	public static void logError(String log){
		Log.e(TAG, log);
	}

	public void setMaxMemory(final int size) {
		store.put(MAX_MEMORY_KEY, size);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
	}

	public static void bindContext(Context context) {
		// The cast assumes the process Application is an App; otherwise a ClassCastException is
		// thrown.
		application = (App) context.getApplicationContext();
	}
}
