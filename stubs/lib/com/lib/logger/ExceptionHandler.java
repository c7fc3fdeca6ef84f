// Stand-in for the unavailable com.lib.logger library: written from the app's call sites only.
package com.lib.logger;

import android.content.Context;
import android.util.Log;

/**
 * Uncaught-exception handler that writes the crash (thread name and stack trace) to the
 * Logger's log file, then hands the exception on to the handler it replaced.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    private ExceptionHandler(Context context, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.previous = previous;
    }

    public static ExceptionHandler inContext(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof ExceptionHandler) {
            // Do not chain to ourselves when installed twice.
            current = ((ExceptionHandler) current).previous;
        }
        Context app = context == null ? null : context.getApplicationContext();
        if (app == null) app = context;
        return new ExceptionHandler(app, current);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            String pkg = context != null ? context.getPackageName() : "";
            String line = Logger.formatLine(Log.ERROR, "CRASH",
                    "Uncaught exception in thread \"" + (thread != null ? thread.getName() : "?") + "\" " + pkg)
                    + "\n" + Logger.stackTrace(ex);
            Log.e("CRASH", line);
            Logger.appendToFile(line);
        } catch (Throwable ignored) {
            // Never let the crash logger itself hide the original crash.
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
