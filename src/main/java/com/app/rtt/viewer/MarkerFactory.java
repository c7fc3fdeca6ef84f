/*
 * Maps device codes to icon drawables using the device list stored in the preferences. The
 * constructor fills the code-to-number map at once, and getIcon only reads that map. updateDevices
 * fetches the list on a background thread, stores it, then rebuilds the map through the main
 * looper, so getIcon returns the new numbers once that post has run.
 */
package com.app.rtt.viewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * The trackers' icons: each device stores an icon number, which picks one of the numbered icons.
 * The numbers are read from the device list stored in "pref_devices_list".
 */
public class MarkerFactory {

    /** The icon of a tracker as the lists show it (the only kind of icon so far). */
    public static final int TYPE_ICON_GREEN = 0;

    /** The numbered icons: number n is ICONS[n]. */
    public static final int[] ICONS = {
            R.drawable.marker_icon_0, R.drawable.marker_icon_1, R.drawable.marker_icon_2, R.drawable.marker_icon_3,
            R.drawable.marker_icon_4, R.drawable.marker_icon_5, R.drawable.marker_icon_6, R.drawable.marker_icon_7,
            R.drawable.marker_icon_8, R.drawable.marker_icon_9, R.drawable.marker_icon_10, R.drawable.marker_icon_11,
            R.drawable.marker_icon_12, R.drawable.marker_icon_13, R.drawable.marker_icon_14, R.drawable.marker_icon_15};

    private final Context context;
    private final SharedPreferences preferences;
    private final Map<String, Integer> icons = new HashMap<>();

    public MarkerFactory(Context context) {
        // The application context is kept, so a factory that outlives an activity does not hold on
        // to it.
        this.context = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        readDevices();
    }

    /** The icon drawable of the device with this code; an unknown device or number gets icon 0. */
    public int getIcon(String code, int type) {
        Integer number = icons.get(code);
        // Unknown codes and numbers outside 0 to 15 both fall back to ICONS[0]; e.g. a stored 16
        // or -1 gives marker_icon_0.
        return number != null && number >= 0 && number < ICONS.length ? ICONS[number] : ICONS[0];
    }

    /**
     * Fetches the account's devices again and stores them in "pref_devices_list", so the icons
     * follow what the server now holds.
     */
    public void updateDevices() {
        // The handler and the request parameters are made on the calling thread, before the worker
        // starts.
        Handler handler = new Handler(Looper.getMainLooper());
        Map<String, String> params = Commons.accountParams(context, "");
        new Thread(() -> {
            String list = HttpTools.get_https_post_response(context, WebApi.getPhpPath(context, "devices"), params);
            // Only a reply that begins with the result-1000 object is stored; a failed or refused
            // request leaves the stored list and the map as they were.
            if (list.startsWith("[{\"result\":1000}")) {
                // commit finishes the write before the post, so readDevices reads back the new
                // list.
                preferences.edit().putString("pref_devices_list", list).commit();
                handler.post(this::readDevices);
            }
        }).start();
    }

    private void readDevices() {
        // Cleared first, so a device that has gone from the list loses its number and falls back
        // to icon 0.
        icons.clear();
        try {
            for (Commons.DeviceInfo device : Commons.ParseDevices(context, preferences.getString("pref_devices_list", ""), true)) {
                icons.put(device.GetHideCode(), device.getIcon());
            }
        } catch (JSONException e) {
            // no stored list: every device gets icon 0
        }
    }
}
