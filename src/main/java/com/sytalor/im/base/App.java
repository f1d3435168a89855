/*
 * Installs a crash handler at startup and holds process-wide static state: the teacher flag,
 * current user id, pending scan text and the class-creation flag. When any thread throws an
 * uncaught exception, CrashHandler calls saveCrashLog and then exitApp. saveCrashLog renders the
 * stack trace into a string, writes it to logcat and appends it to a per-day text file under
 * external storage. checkVersionUpgrade compares the stored version code with the current one,
 * hands both to VersionMigrator, and only then records the current code.
 */
package com.sytalor.im.base;

import android.os.Environment;
import android.util.Log;

import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.util.UserPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class App extends com.sytalor.im.sdk.base.App {
    public static boolean isTeacher = false;

    /**
     * Log directory under the external storage root; saveCrashLog creates it when it is missing.
     */
    private static final String logDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sytalor/log/";
    /**
     * Computed once when the class is initialised, as yyyy-MM-dd plus ".txt", so a process that
     * runs past midnight keeps appending to the file of the day it started.
     */
    private static final String logFileName = todayDate() + ".txt";

    public static String currentUserId;
    public static String pendingScanText;
    /**
     * Shows the create button in the empty class list.
     */
    public static boolean canCreateClass = true;

    /**
     * Built with the instance at construction but installed only in onCreate.
     */
    Thread.UncaughtExceptionHandler crashHandler = new CrashHandler(this);

    public App() {
        debugEnabled = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces the default handler without keeping the previous one, so an uncaught exception
        // goes only to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    protected void saveCrashLog(Throwable ex) {
        ByteArrayOutputStream bos = null;
        PrintStream ps = null;
        String errMsg = null;
        try {
            bos = new ByteArrayOutputStream();
            ps = new PrintStream(bos);
            ex.printStackTrace(ps);
            // Bytes are decoded with the platform default charset.
            errMsg = new String(bos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d("example", "崩溃信息\n" + errMsg);

        {
            File dir = new File(logDirPath);
            // If the directory cannot be created, opening the file below throws
            // FileNotFoundException, which is caught and printed.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, logFileName);


            FileOutputStream fos = null;
            try {
                // Append mode: several crashes on the same day accumulate in one file.
                fos = new FileOutputStream(file, true);
                fos.write(errMsg.getBytes());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }


    private static String todayDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return formatter.format(new Date());
    }

    public void exitApp() {
        // Ends the process at once; no lifecycle callbacks run afterwards.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static App getInstance() {
        // The cast holds only when the running application object is this class.
        return (App) com.sytalor.im.sdk.base.App.getApplication();
    }

    /**
     * 检查版本升级
     */
    public void checkVersionUpgrade() {
        // -1 means no version was ever stored, which upgradeData treats as nothing to migrate.
        int oldVersion = UserPrefs.getIntPref("current_version", -1);// 旧版本
        int curVersion = NetworkUtil.getVersionCode();// 当前版本
        VersionMigrator.upgradeData(curVersion, oldVersion, this);
        // Written after the migration, so each version change migrates only once.
        UserPrefs.putIntPref("current_version", curVersion);
    }

}
