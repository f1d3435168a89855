package com.sytalor.im.connection;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the compress and upload tasks of the publish screens one after another on a single
 * background thread.
 */
public class UploadQueue {

    /**
     * One task of the queue.
     */
    public interface UploadTask extends Runnable {
    }

    private static UploadQueue instance;

    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    public static synchronized UploadQueue getInstance() {
        if (instance == null) {
            instance = new UploadQueue();
        }
        return instance;
    }

    private UploadQueue() {
    }

    /**
     * Adds a task at the end of the queue.
     */
    public void enqueue(UploadTask task) {
        executor.execute(task);
    }

    /**
     * Drops every task not started yet. A task already running finishes.
     */
    public static synchronized void cancelAll() {
        if (instance != null) {
            instance.executor.getQueue().clear();
        }
    }
}
