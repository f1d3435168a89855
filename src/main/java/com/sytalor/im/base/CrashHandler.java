/*
 * Sends each uncaught exception to App, first saving the crash log, then killing the process.
 */
package com.sytalor.im.base;

class CrashHandler implements Thread.UncaughtExceptionHandler {

    final App app;

    CrashHandler(App app) {
        this.app = app;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 保存崩溃信息
        app.saveCrashLog(ex);
        // 杀死进程
        app.exitApp();
    }
}
