// Stand-in for the unavailable com.lib.customtools library: written from the app's call sites only.
package com.lib.customtools;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.util.List;

/** Storage helpers. */
public class FileUtils {

    private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";

    /** True when shared storage must be reached through the Storage Access Framework (Android 11+). */
    public static boolean isNewApiRequired() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }

    /**
     * Turns a SAF tree (or tree document) URI of the external-storage provider into a file
     * system path, e.g. ".../tree/primary:App/document/primary:App/cache" becomes
     * "/storage/emulated/0/App/cache". Other URIs give their path part; null gives "".
     */
    public static String getAbsoluteFileFromTreeUri(Context context, Uri uri) {
        if (uri == null) return "";
        List<String> segments = uri.getPathSegments();
        String docId = null;
        if (segments.size() >= 4 && "document".equals(segments.get(2))) {
            docId = segments.get(3);
        } else if (segments.size() >= 2 && ("tree".equals(segments.get(0)) || "document".equals(segments.get(0)))) {
            docId = segments.get(1);
        }
        if (docId == null || !EXTERNAL_STORAGE_AUTHORITY.equals(uri.getAuthority())) {
            String path = uri.getPath();
            return path == null ? uri.toString() : path;
        }
        int colon = docId.indexOf(':');
        String volume = colon >= 0 ? docId.substring(0, colon) : docId;
        String relative = colon >= 0 ? docId.substring(colon + 1) : "";
        String root;
        if ("primary".equalsIgnoreCase(volume)) {
            root = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else if ("home".equalsIgnoreCase(volume)) {
            root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Documents";
        } else {
            root = "/storage/" + volume;
        }
        if (relative.isEmpty()) return root;
        return root + "/" + relative;
    }
}
