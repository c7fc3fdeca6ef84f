// Stand-in for the unavailable com.lib.customtools library: written from the app's call sites only.
package com.lib.customtools;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.net.URI;
import java.util.Locale;

/**
 * Server addresses. The base address is the default-preferences key "pref_server_address"
 * (default http://127.0.0.1:8088, the local stand-in server), without a trailing "/".
 * Every script lives directly under the base: base + "/&lt;name&gt;.php".
 */
public class WebApi {

    public static final String PREF_SERVER_ADDRESS = "pref_server_address";
    public static final String PREF_MONITORING_PLATFORM = "pref_monitoring_platform";
    public static final String DEFAULT_SERVER_ADDRESS = "http://127.0.0.1:8088";

    /** Application context remembered from the last call, for equalMainDomain(String). */
    private static volatile Context appContext;

    private static String base(Context context) {
        String address = DEFAULT_SERVER_ADDRESS;
        if (context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String stored = prefs.getString(PREF_SERVER_ADDRESS, DEFAULT_SERVER_ADDRESS);
            if (stored != null && !stored.trim().isEmpty()) address = stored.trim();
        }
        while (address.endsWith("/")) {
            address = address.substring(0, address.length() - 1);
        }
        return address;
    }

    public static String getHttpsDomainPath(Context context) {
        return base(context);
    }

    public static String getHttpMonitoringPlatform(Context context) {
        return base(context);
    }

    public static String getHttpsMonitoringPlatform(Context context) {
        return base(context);
    }

    public static String getAlarmPhpPath(Context context) {
        return base(context) + "/alarm.php";
    }

    public static String getSaveSettingsPhpPath(Context context) {
        return base(context) + "/save_settings.php";
    }

    public static String getTrackerSaveZonePhpPath(Context context) {
        return base(context) + "/save_zone.php";
    }

    public static String getStatObjectsPhpPath(Context context) {
        return base(context) + "/stat_objects.php";
    }

    /** Terms page of the given kind, e.g. "paid" gives base + "/terms_paid.html". */
    public static String getTermsPath(Context context, String kind) {
        return base(context) + "/terms_" + kind + ".html";
    }

    /** Any other script: base + "/" + name + ".php". */
    public static String getPhpPath(Context context, String name) {
        return base(context) + "/" + name + ".php";
    }

    /** The stored monitoring platform (pref "pref_monitoring_platform"), or def when none is stored. */
    public static String getMonitoringPlatform(Context context, String def) {
        if (context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
        if (context == null) return def;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(PREF_MONITORING_PLATFORM, def);
    }

    /**
     * True when platform denotes the main domain: it is empty, or its host equals the host of the
     * base address (scheme, port and path are ignored; "host", "host:port" and full URLs are accepted).
     */
    public static boolean equalMainDomain(String platform) {
        if (platform == null || platform.trim().isEmpty()) return true;
        String platformHost = hostOf(platform);
        String mainHost = hostOf(base(appContext));
        return platformHost != null && platformHost.equals(mainHost);
    }

    private static String hostOf(String address) {
        if (address == null) return null;
        String text = address.trim();
        if (text.isEmpty()) return null;
        if (!text.contains("://")) text = "http://" + text;
        try {
            String host = new URI(text).getHost();
            if (host != null) return host.toLowerCase(Locale.US);
        } catch (Exception ignored) {
            // fall through to the plain split below
        }
        String rest = text.substring(text.indexOf("://") + 3);
        int cut = rest.length();
        for (char c : new char[]{'/', ':', '?', '#'}) {
            int i = rest.indexOf(c);
            if (i >= 0 && i < cut) cut = i;
        }
        return rest.substring(0, cut).toLowerCase(Locale.US);
    }
}
