/*
 * Static helpers for the whole app: language and night mode, storage folders, parsing the
 * account's devices reply, and form POSTs to the server's scripts. Every request helper builds its
 * parameters from accountParams, which reads the stored login and password, so those must be in
 * preferences before any call. The requests block and return the reply text, so callers run them
 * off the main thread and parse the result themselves. The rest serve the tracker edit screen:
 * keyboard hiding, alerts, snackbars kept in a view's tag, and popup menu icons.
 */
package com.app.rtt.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.app.rtt.deivcefragments.NotifyViewModel;
import com.app.rtt.deivcefragments.OdometrViewModel;
import com.app.rtt.deivcefragments.TarrViewModel;
import com.google.gson.Gson;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Shared helpers: locale and night mode, the app's folders, and the account's device list.
 */
public class Commons {

    /**
     * Applies the language stored under "pref_language" to a context's resources in place. An
     * empty value keeps the system language.
     */
    public static class ContextUtils {
        /**
         * Changes the given context's own Resources and returns that same context, not a new one.
         */
        public static Context setLocale(Context context) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String language = preferences.getString("pref_language", "");
            // A stored empty value leaves resources untouched.
            if (language != null && !language.isEmpty()) {
                // The stored value is used as a language alone, with no country.
                Locale locale = new Locale(language);
                Resources resources = context.getResources();
                Configuration configuration = resources.getConfiguration();
                configuration.setLocale(locale);
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
            return context;
        }
    }

    /**
     * Applies the stored language to the application and makes it the default locale of the
     * process, so formatting follows it too.
     */
    public static void initLocale(Context context) {
        ContextUtils.setLocale(context);
        // Read back after the update, so with no stored language the default becomes the first
        // system locale.
        Locale.setDefault(context.getResources().getConfiguration().getLocales().get(0));
    }

    public static String getCurrentLocale(Context context) {
        // Only the language part, so en_US gives "en"; Activity_Main sends this with the account
        // request.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static void setNightMode(boolean night) {
        // Sets only yes or no; follow-system mode is never set here.
        AppCompatDelegate.setDefaultNightMode(night ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    public static boolean isNightMode(Context context) {
        // The mask keeps only the night bits of uiMode; the answer reflects the current
        // configuration, not a stored choice.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The app's own folder on external storage, or in internal storage when there is none. */
    public static String getAppPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is unavailable, hence the internal
        // fallback.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** The map tiles folder, inside the app's folder. */
    public static String getMapPath(Context context) {
        // Activity_Main uses this as the default when pref_map_folder is unset.
        return getAppPath(context) + File.separator + "Maps";
    }

    /**
     * Reads the devices reply stored in "pref_devices_list": an array whose first element holds
     * the result and whose other elements are devices. Devices of the account itself (no owner
     * login) get the R.string.mydevice text as user name. With all false, disabled devices are
     * left out.
     */
    public static ArrayList<DeviceInfo> ParseDevices(Context context, String json, boolean all) throws JSONException {
        ArrayList<DeviceInfo> devices = new ArrayList<>();
        // A reply that is not a JSON array throws JSONException to the caller.
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // Elements without imei, such as the leading result object, are skipped.
            if (!item.has("imei")) {
                continue;
            }
            DeviceInfo device = new DeviceInfo();
            // code is required: a device without it makes getString throw and stops the whole
            // parse.
            device.code = item.getString("code");
            device.imei = item.getString("imei");
            device.name = item.optString("name");
            device.model = item.optString("model");
            device.modelId = item.optInt("model_id");
            device.phone = item.optString("phone");
            device.groupId = item.optInt("group");
            device.groupName = item.optString("group_name");
            device.icon = item.optInt("icon");
            // A missing status counts as 1, enabled; any other number marks the device disabled.
            device.enable = item.optInt("status", 1) == 1;
            device.serverId = item.optInt("server", 1);
            JSONArray friends = item.optJSONArray("friends");
            // friends is optional; without it the set stays empty.
            for (int f = 0; friends != null && f < friends.length(); f++) {
                device.friends.add(friends.getString(f));
            }
            String owner = item.optString("username");
            // An empty or missing username marks the account's own device.
            device.username = owner.isEmpty() ? context.getString(R.string.mydevice) : owner;
            // Disabled devices are kept only when all is true.
            if (all || device.enable) {
                devices.add(device);
            }
        }
        return devices;
    }

    /** One tracker of the account, as the devices reply gives it. */
    public static class DeviceInfo {
        /**
         * Defaults match ParseDevices' fallbacks, so an unset field reads as empty, zero, enabled
         * or server 1.
         */
        private String code = "";
        private String imei = "";
        private String name = "";
        private String model = "";
        private int modelId;
        private String phone = "";
        private int groupId;
        private String groupName = "";
        private String username = "";
        private int icon;
        private boolean enable = true;
        private int serverId = 1;
        /**
         * getFriends returns this set itself, so changes made through it change the device.
         */
        private Set<String> friends = new HashSet<>();

        /**
         * The code Activity_Main matches against cached positions and passes to the zone editor.
         */
        public String GetHideCode() {
            return code;
        }

        public String getImei() {
            return imei;
        }

        public String GetDeviceName() {
            return name;
        }

        public String GetModel() {
            return model;
        }

        public String getPhone() {
            return phone;
        }

        public int getGroupId() {
            return groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public String GetUsername() {
            return username;
        }

        public boolean isEnable() {
            return enable;
        }

        public Set<String> getFriends() {
            return friends;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public void setServerId(int serverId) {
            this.serverId = serverId;
        }
    }

    // A tracker's odometers, tar tables and notify settings. Blocking form POSTs, to be
    // called on a worker thread; each returns the reply body, or "" on failure.

    public static String loadTrackerOdometers(Context context, String imei) {
        // A mutable map is passed because trackerRequest adds to it.
        return trackerRequest(context, "odometers", imei, "get", new HashMap<>());
    }

    /** Sets total number id (1 to 3). */
    public static String sendOdometerValue(Context context, String imei, int id, float value) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        // Float text is locale-independent: 1234.5f is sent as "1234.5".
        params.put("value", String.valueOf(value));
        return trackerRequest(context, "odometers", imei, "value", params);
    }

    /** Adds the event when its id is -1, else replaces the event with its id. */
    public static String sendOdometerEvent(Context context, String imei, OdometrViewModel.EventOdm event) {
        Map<String, String> params = new HashMap<>();
        // Gson writes the event's fields under their field names.
        params.put("event", new Gson().toJson(event));
        return trackerRequest(context, "odometers", imei, "event", params);
    }

    public static String deleteOdometerEvent(Context context, String imei, int eventId) {
        Map<String, String> params = new HashMap<>();
        params.put("odi", String.valueOf(eventId));
        return trackerRequest(context, "odometers", imei, "delete", params);
    }

    public static String loadTrackerTarTable(Context context, String imei) {
        return trackerRequest(context, "tar_tables", imei, "get", new HashMap<>());
    }

    /** Replaces all tables of the tracker; sent as the load reads them: {id:{"n":name,"t":{real:view}}}. */
    public static String sendTrackerTarTable(Context context, String imei, List<TarrViewModel.Table> tables) {
        JSONObject data = new JSONObject();
        try {
            // Keys are table ids; each holds name n and rows t mapping real value to view value,
            // for example {"1":{"n":"A","t":{"0":"0","10":"50"}}}.
            for (TarrViewModel.Table table : tables) {
                JSONObject rows = new JSONObject();
                for (TarrViewModel.Row row : table.getRows()) {
                    // A repeated real value overwrites the earlier row, so the last one wins.
                    rows.put(row.getRealValue(), row.getViewValue());
                }
                data.put(table.getId(), new JSONObject().put("n", table.getName()).put("t", rows));
            }
        } catch (JSONException e) {
            // Any JSON error sends nothing and returns "", the same as a failed request.
            e.printStackTrace();
            return "";
        }
        Map<String, String> params = new HashMap<>();
        params.put("data", data.toString());
        return trackerRequest(context, "tar_tables", imei, "set", params);
    }

    public static String loadTrackerNotify(Context context, String imei) {
        return trackerRequest(context, "notify", imei, "get", new HashMap<>());
    }

    /** Replaces the tracker's whole notify list. */
    public static String sendTrackerNotify(Context context, String imei, List<NotifyViewModel.Notify> list) {
        Map<String, String> params = new HashMap<>();
        // The whole list goes as one Gson array, so entries left out are not kept.
        params.put("data", new Gson().toJson(list));
        return trackerRequest(context, "notify", imei, "set", params);
    }

    private static String trackerRequest(Context context, String name, String imei, String action, Map<String, String> params) {
        // Account parameters are added after the caller's, so login, passmd, imei and app replace
        // any keys of the same name; action is set last, and the caller's map is changed.
        params.putAll(accountParams(context, imei));
        params.put("action", action);
        // The script path is resolved by name through WebApi, such as "notify".
        return HttpTools.get_https_post_response(context, WebApi.getPhpPath(context, name), params);
    }

    /**
     * Asks the server (events.php) for the events of one type of the trackers in imei (a
     * comma-separated list) from startDate to endDate (yyyy-MM-dd, optionally with HH:mm:ss),
     * with texts in languageCode. Returns [{"result":1000},{"imei","device","d","t","dEvent",
     * "tEvent","text","position"},..], or "" when the request failed.
     */
    public static String getTrackerEvents(Context context, String imei, int type, String eventType,
                                          String languageCode, String startDate, String endDate) {
        // accountParams' imei slot carries the whole comma list here.
        Map<String, String> m = accountParams(context, imei);
        m.put("type", String.valueOf(type));
        m.put("event", eventType);
        m.put("lang", languageCode);
        m.put("d1", startDate);
        m.put("d2", endDate);
        return HttpTools.get_https_post_response(context, WebApi.getPhpPath(context, "events"), m);
    }

    /** A duration as days (when there are any), hours, minutes and seconds. */
    public static String getDurationBreakdown(Context context, long millis) {
        // Leftover milliseconds are dropped; for example 90061000 ms is 90061 s: days 1, hours
        // 90061/3600%24 = 1, minutes 1501%60 = 1, seconds 1.
        long seconds = millis / 1000;
        String text = context.getString(R.string.duration_hms, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
        // Days are prefixed only from 86400 s up; shorter spans show hours, minutes and seconds
        // alone.
        return seconds >= 86400 ? context.getString(R.string.duration_days, seconds / 86400) + " " + text : text;
    }

    // Tracker edit screen

    public static void hideKeyboard(Activity activity) {
        // With nothing focused, the decor view supplies the window token, so the keyboard still
        // hides.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showAlertDialog(Activity activity, String message) {
        // The OK button has no listener, so pressing it just closes the dialog.
        new MaterialAlertDialogBuilder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /** Deletes the account's tracker with this imei; the reply holds 1000 on success ("" without an answer). */
    public static String deleteTracker(Context context, String imei) {
        return HttpTools.get_https_post_response(context, WebApi.getPhpPath(context, "delete_tracker"), accountParams(context, imei));
    }

    /** The friends of a tracker: [{"result":1000,"data":{name: 1 when shown, 0 when not}}] ("" without an answer). */
    public static String getFriendByTrack(Context context, String imei, String locale) {
        Map<String, String> params = accountParams(context, imei);
        params.put("lang", locale);
        return HttpTools.get_https_post_response(context, WebApi.getPhpPath(context, "friends"), params);
    }

    /** The stored login and password MD5 with a tracker's imei, as the tracker requests send them. */
    public static Map<String, String> accountParams(Context context, String imei) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, String> params = new HashMap<>();
        params.put("login", preferences.getString("pref_lgt_login", ""));
        // The password is sent as its MD5 string under passmd.
        params.put("passmd", CustomTools.getMD5String(preferences.getString("pref_lgt_passwd", "")));
        params.put("imei", imei);
        // The same app value goes with every request built here.
        params.put("app", "mda");
        return params;
    }

    /** Shows a message with an action until hideSnackBar is called for the same view. */
    public static void showSnackBar(View view, String message, String action, View.OnClickListener listener) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE).setAction(action, listener);
        // The snackbar is kept in the view's tag, replacing any tag it had, so hideSnackBar can
        // find it.
        view.setTag(snackbar);
        snackbar.show();
    }

    public static void hideSnackBar(View view) {
        // A null or other tag fails the check, so a second call or a call with no snackbar does
        // nothing.
        if (view.getTag() instanceof Snackbar) {
            ((Snackbar) view.getTag()).dismiss();
            view.setTag(null);
        }
    }

    /** Gives a popup menu item the drawable drawableRes, tinted with color. */
    public static void setPopupImage(Context context, MenuItem item, int drawableRes, int color) {
        // mutate gives this drawable its own state, so the tint does not change other uses of the
        // same resource.
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        drawable.setTint(color);
        item.setIcon(drawable);
    }

    /** Shows the popup menu with its items' icons. */
    public static void showPopupWithIcons(PopupMenu popupMenu) {
        // Popup menus hide item icons by default; forcing makes the icons set by setPopupImage
        // appear.
        popupMenu.setForceShowIcon(true);
        popupMenu.show();
    }
}
