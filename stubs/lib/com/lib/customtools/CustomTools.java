// Stand-in for the unavailable com.lib.customtools library: written from the app's call sites only.
package com.lib.customtools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.lib.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Small static helpers used all over the app. */
public class CustomTools {

    private static final String Tag = "CustomTools";

    /** Shows a short toast; safe to call from any thread (it is posted to the main thread). */
    public static void ShowToast(final Context context, final String message) {
        if (context == null) return;
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, message == null ? "" : message, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /** True when the active network is connected. The tag is only used for logging. */
    public static boolean haveNetworkConnection(Context context, String tag) {
        boolean connected = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                connected = info != null && info.isConnected();
            }
        }
        Logger.v(tag == null ? Tag : tag, "Network connection: " + connected, false);
        return connected;
    }

    /** MD5 of the UTF-8 bytes of text, as 32 lower-case hex digits (null is treated as ""). */
    public static String getMD5String(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 not available", e);
        }
    }

    /** Total size in bytes of a file, or of all files below a folder (recursive). */
    public static double getFolderSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        double size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /** Total size in bytes of a document, or of all documents below a document tree (recursive). */
    public static double getFolderSize(DocumentFile file) {
        if (file == null || !file.exists()) return 0;
        if (!file.isDirectory()) return file.length();
        double size = 0;
        for (DocumentFile child : file.listFiles()) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * True when path is an existing folder in which a file can actually be created (a probe file
     * is written and removed).
     */
    public static boolean is_write_access(String path) {
        if (path == null || path.trim().isEmpty()) return false;
        File dir = new File(path.trim());
        if (!dir.isDirectory() || !dir.canWrite()) return false;
        try {
            File probe = File.createTempFile("wr_probe", ".tmp", dir);
            boolean deleted = probe.delete();
            if (!deleted) probe.deleteOnExit();
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }
}
