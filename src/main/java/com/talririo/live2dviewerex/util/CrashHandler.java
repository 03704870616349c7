/*
 * Chains itself in front of the default uncaught-exception handler found at install and saves each
 * trace as a crash_ file named by milliseconds. Other code can find or delete the newest such file
 * by its name.
 */
package com.talririo.live2dviewerex.util;

import com.talririo.live2dviewerex.Live2DApplication;

import java.io.File;
import java.io.FilenameFilter;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes the trace of an uncaught exception into the "log" external files folder, where
 * HttpPresenter.reportCrashIfNeed finds it, then hands on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    public static void install() {
        // The previous handler is captured here so uncaughtException can pass the crash on to it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // getExternalFilesDir returns null when external storage is unavailable, and then nothing
        // is written.
        File dir = Live2DApplication.get().getExternalFilesDir("log");
        if (dir != null) {
            dir.mkdirs();
            // Write failures are swallowed, so the previous handler still runs.
            try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".log")))) {
                throwable.printStackTrace(writer);
            } catch (Exception ignored) {
            }
        }
        if (defaultHandler != null) defaultHandler.uncaughtException(thread, throwable);
    }

    /** Name of the newest crash log, or null when there is none. */
    public static String getCrashLog() {
        File[] logs = listLogs();
        String newest = null;
        for (File f : logs) {
            // Names differ only in their millisecond digits, so when the digit counts match, the
            // greatest name is the newest log.
            if (newest == null || f.getName().compareTo(newest) > 0) newest = f.getName();
        }
        return newest;
    }

    public static void removeCrashLog() {
        String name = getCrashLog();
        // Only the newest log is removed, and older ones stay.
        if (name != null) new File(Live2DApplication.get().getExternalFilesDir("log"), name).delete();
    }

    private static File[] listLogs() {
        File dir = Live2DApplication.get().getExternalFilesDir("log");
        File[] logs = dir == null ? null : dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File d, String name) {
                return name.startsWith("crash_");
            }
        });
        // Never returns null. A missing folder or a failed listing gives an empty array, which
        // getCrashLog turns into null.
        return logs == null ? new File[0] : logs;
    }
}
