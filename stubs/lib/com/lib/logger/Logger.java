// Stand-in for the unavailable com.lib.logger library: written from the app's call sites only.
package com.lib.logger;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static logger. Every call goes to android.util.Log (v and d only while debug logging is on).
 * When file logging is on and the call's last argument is true, the line is also appended to
 * the log file: "&lt;fileName&gt;.log" in the SAF folder set by setLogFolder (if a context is set), else
 * in the folder set by setFilePath.
 */
public class Logger {

    private static volatile boolean debugLogging = true;
    private static volatile boolean fileLogging = false;
    private static volatile String fileName = "log";
    private static volatile String filePath = null;
    private static volatile Uri logFolder = null;
    private static volatile String appVersion = "";
    private static volatile Context context = null;

    private static final Object fileLock = new Object();

    public static void setDebugLogging(boolean enabled) {
        debugLogging = enabled;
    }

    public static void setFileLogging(boolean enabled) {
        fileLogging = enabled;
    }

    public static void setFileName(String name) {
        if (name != null && !name.trim().isEmpty()) {
            fileName = name.trim();
        }
    }

    public static void setAppVersion(String version) {
        appVersion = version == null ? "" : version;
    }

    public static void setContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static void setFilePath(String path) {
        filePath = path;
    }

    public static void setLogFolder(Uri treeUri) {
        logFolder = treeUri;
    }

    public static void v(String tag, String msg, boolean toFile) {
        log(Log.VERBOSE, tag, msg, null, toFile);
    }

    public static void d(String tag, String msg, boolean toFile) {
        log(Log.DEBUG, tag, msg, null, toFile);
    }

    public static void i(String tag, String msg, boolean toFile) {
        log(Log.INFO, tag, msg, null, toFile);
    }

    public static void e(String tag, String msg, boolean toFile) {
        log(Log.ERROR, tag, msg, null, toFile);
    }

    public static void e(String tag, String msg, Throwable tr, boolean toFile) {
        log(Log.ERROR, tag, msg, tr, toFile);
    }

    private static void log(int level, String tag, String msg, Throwable tr, boolean toFile) {
        String safeTag = tag == null ? "Logger" : tag;
        String safeMsg = msg == null ? "null" : msg;
        if (level >= Log.INFO || debugLogging) {
            if (tr != null) {
                Log.println(level, safeTag, safeMsg + '\n' + stackTrace(tr));
            } else {
                Log.println(level, safeTag, safeMsg);
            }
        }
        if (fileLogging && toFile) {
            String line = formatLine(level, safeTag, safeMsg);
            if (tr != null) {
                line = line + "\n" + stackTrace(tr);
            }
            appendToFile(line);
        }
    }

    static String formatLine(int level, String tag, String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        return time + " " + levelChar(level) + "/" + tag + ": " + msg;
    }

    static String stackTrace(Throwable tr) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    private static char levelChar(int level) {
        switch (level) {
            case Log.VERBOSE: return 'V';
            case Log.DEBUG: return 'D';
            case Log.INFO: return 'I';
            case Log.WARN: return 'W';
            default: return 'E';
        }
    }

    /**
     * Appends one line (plus a newline) to the current log file, regardless of the file-logging
     * flag. Returns false when no folder is set or the write fails.
     */
    static boolean appendToFile(String line) {
        String name = fileName + ".log";
        byte[] data = (line + "\n").getBytes(StandardCharsets.UTF_8);
        synchronized (fileLock) {
            OutputStream out = null;
            try {
                Uri folder = logFolder;
                Context ctx = context;
                boolean isNew;
                if (folder != null && ctx != null) {
                    DocumentFile dir = DocumentFile.fromTreeUri(ctx, folder);
                    if (dir == null) return false;
                    DocumentFile file = dir.findFile(name);
                    isNew = file == null;
                    if (file == null) file = dir.createFile("text/plain", name);
                    if (file == null) return false;
                    out = ctx.getContentResolver().openOutputStream(file.getUri(), "wa");
                } else if (filePath != null && !filePath.isEmpty()) {
                    File dir = new File(filePath);
                    if (!dir.exists() && !dir.mkdirs()) return false;
                    File file = new File(dir, name);
                    isNew = !file.exists();
                    out = new FileOutputStream(file, true);
                } else {
                    return false;
                }
                if (out == null) return false;
                if (isNew) {
                    out.write(("App version: " + appVersion + "\n").getBytes(StandardCharsets.UTF_8));
                }
                out.write(data);
                out.flush();
                return true;
            } catch (Exception ex) {
                Log.w("Logger", "Cannot write log file: " + ex);
                return false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }
}
