/*
 * Runs Task instances on a thread pool sized to the processor count, capped at four, and stops the
 * service once the last submitted task has finished. execute() increments a shared counter before
 * handing a task to the pool, and each task decrements it after performWork(). The task that
 * brings the counter to zero calls stopSelf() and then onHandleWork(). stopAll() resets the
 * counter, interrupts the pool and stops the service.
 */
package com.sytalor.im.imservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ConcurrentIntentService extends Service {

    /**
     * Number of tasks submitted and not yet finished; all pool threads update it, hence atomic.
     */
    private AtomicInteger runningTasks = new AtomicInteger();
    private ThreadPoolExecutor executor;

    public abstract class Task implements Runnable {
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            performWork();
            if (runningTasks.decrementAndGet() <= 0) {
                stopSelf();
                onHandleWork();
            }
        }

        protected abstract void performWork();
    }

    public ConcurrentIntentService() {
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(2);
        // Example: 8 processors give 4 pool threads, while 2 processors give 2.
        int coreCnt = Runtime.getRuntime().availableProcessors();
        if(coreCnt>=4) coreCnt = 4;
        executor.setMaximumPoolSize(4); // widened first: a core size above the maximum throws
        executor.setCorePoolSize(coreCnt);
        executor.setMaximumPoolSize(coreCnt);
    }

    public void execute(Task task) {
        runningTasks.getAndIncrement();
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            Log.w("ConcurrentIntentService", "too many tasks excuted!");
        }
    }

    public abstract void onHandleWork();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void stopAll(){
        try {
            runningTasks.set(0);
            executor.shutdownNow();
            stopSelf();
        } catch (SecurityException e) {

        }
    }



}
