package com.app.rtt.viewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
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
        public static Context setLocale(Context context) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String language = preferences.getString("pref_language", "");
            if (language != null && !language.isEmpty()) {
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
        Locale.setDefault(context.getResources().getConfiguration().getLocales().get(0));
    }

    public static String getCurrentLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static void setNightMode(boolean night) {
        AppCompatDelegate.setDefaultNightMode(night ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    public static boolean isNightMode(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The app's own folder on external storage, or in internal storage when there is none. */
    public static String getAppPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** The map tiles folder, inside the app's folder. */
    public static String getMapPath(Context context) {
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
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (!item.has("imei")) {
                continue;
            }
            DeviceInfo device = new DeviceInfo();
            device.code = item.getString("code");
            device.imei = item.getString("imei");
            device.name = item.optString("name");
            device.model = item.optString("model");
            device.modelId = item.optInt("model_id");
            device.phone = item.optString("phone");
            device.groupId = item.optInt("group");
            device.groupName = item.optString("group_name");
            device.icon = item.optInt("icon");
            device.enable = item.optInt("status", 1) == 1;
            device.serverId = item.optInt("server", 1);
            String owner = item.optString("username");
            device.username = owner.isEmpty() ? context.getString(R.string.mydevice) : owner;
            if (all || device.enable) {
                devices.add(device);
            }
        }
        return devices;
    }

    /** One tracker of the account, as the devices reply gives it. */
    public static class DeviceInfo {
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
        private Set<String> friends = new HashSet<>();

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

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public void setServerId(int serverId) {
            this.serverId = serverId;
        }
    }

    /** Gives a popup menu item the drawable drawableRes, tinted with color. */
    public static void setPopupImage(Context context, MenuItem item, int drawableRes, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        drawable.setTint(color);
        item.setIcon(drawable);
    }

    /** Shows the popup menu with its items' icons. */
    public static void showPopupWithIcons(PopupMenu popupMenu) {
        popupMenu.setForceShowIcon(true);
        popupMenu.show();
    }
}
