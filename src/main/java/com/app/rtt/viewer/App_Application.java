/*
 * Sets up process-wide state at app start and keeps it reachable through a static instance:
 * preferences, two Room databases, a four-thread executor, a worker handler, the server list and
 * logging. onCreate reads preferences, configures the logger and its folders, fills in missing
 * folder paths, registers four table schemas with the SQL helper and then runs UpdateVersions.
 * UpdateVersions walks a chain of preference and table migrations keyed on the stored
 * "old_version" integer. Server data arrives as JSON through setServers and setDefaultServer, and
 * other code reads the shared objects through the getters once onCreate has run.
 */
package com.app.rtt.viewer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.preference.PreferenceManager;
import androidx.room.Room;
import androidx.work.Configuration;

import com.app.rtt.deivcefragments.Server;
import com.app.rtt.reports.WorkerHandler;
import com.app.rtt.reports.dao.ReportDb;
import com.app.rtt.settings.dao.TopParamsDb;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.logger.ExceptionHandler;
import com.lib.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class App_Application extends Application implements Configuration.Provider {

	protected static final String Tag = "RTTViewer";
	private SharedPreferences settings;
	private SharedPreferences.Editor settings_editor;
	/**
	 * Stays null until onCreate assigns it, so getInstance returns null if called earlier.
	 */
	public static App_Application instance;
	/**
	 * Created in onCreate; both setServers overloads clear and refill this same list, so a
	 * reference obtained from getServers sees later updates.
	 */
	private ArrayList<Server> servers;
	private ExecutorService executorService;
	private ReportDb database;
	private TopParamsDb topParamsDb;
	private WorkerHandler workerHandler;
	/**
	 * These two flags live only in memory and start false again on every process start.
	 */
	private boolean writeMapForNewApiChecked = false;
	private boolean writeCatalogForNewApiChecked = false;
	/**
	 * Stays 1 unless a setDefaultServer overload changes it.
	 */
	private int defaultServer = 1;

	@Override
	protected void attachBaseContext(Context base) {
		// The locale is applied to the base context before it is attached to the application.
		Commons.ContextUtils.setLocale(base);
		super.attachBaseContext(base);
		SplitCompat.install(base);
		// MultiDex.install receives the application itself, so it runs after
		// super.attachBaseContext has attached the base context.
		MultiDex.install(this);
	}

	private void setDayNightMode() {
		// The night mode is changed only when the user has stored a choice; otherwise nothing is
		// changed here.
		if (settings.contains("user_night_modes")) {
			Logger.d(Tag, "Set night mode. User mode is detected", false);
			Commons.setNightMode(settings.getBoolean("user_night_modes", false));
		}
	}

	public void setServers(ArrayList<Server> servers) {
		this.servers.clear();
		this.servers.addAll(servers);
	}

	/**
	 * Expects an object whose "servers" value is an array of arrays, each shaped as [int, string,
	 * string, string]. A null or empty response, or a missing or null "servers" key, leaves an
	 * empty result and clears the list.
	 */
	public void setServers(String response) {
		JSONArray serversArray = null;
		ArrayList<Server> servers = new ArrayList<>();
		if (response != null && !response.isEmpty()) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (!jsonObject.isNull("servers")) {
					serversArray = jsonObject.getJSONArray("servers");
				}
			} catch (JSONException e) {
                throw new RuntimeException(e);
            }
			if (serversArray != null) {
				try {
					for (int i = 0; i < serversArray.length(); i++) {
						JSONArray jSonServ = serversArray.getJSONArray(i);
						if (jSonServ != null) {
							Server serverObj = new Server(jSonServ.getInt(0),
									jSonServ.getString(1), jSonServ.getString(2), jSonServ.getString(3), "");
							servers.add(serverObj);
						}
					}
				} catch (Exception e) {
					// One bad entry ends the loop, but entries parsed before it are kept. For
					// example, with three entries where the second has a string at index 0, only
					// the first is stored.
					e.printStackTrace();
				}
			}
		}
		this.servers.clear();
		this.servers.addAll(servers);
	}

	/**
	 * A null or empty response, or a missing or null "defaultserver" key, keeps the current value;
	 * invalid JSON throws a RuntimeException.
	 */
	public void setDefaultServer(String response) {
		if (response != null && !response.isEmpty()) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (!jsonObject.isNull("defaultserver")) {
					defaultServer = jsonObject.getInt("defaultserver");
				}
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public void onCreate() {
        // The order matters: settings must be loaded before setDayNightMode and the folder checks,
        // and SQL_DataBaseManager must be initialized before UpdateVersions issues SQL through
        // SQL_DataBaseWrapper.
        Commons.initLocale(this);
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		this.settings = PreferenceManager.getDefaultSharedPreferences(this);
		// A single editor is shared by every write in this class, so any pending put is written by
		// whichever commit on it comes next.
		this.settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		this.servers = new ArrayList<>();
		// Read only here, so a change to file logging takes effect on the next process start.
		boolean log_mode = settings.getBoolean("pref_log_mode", false);
		instance = this;
		// allowMainThreadQueries lets both Room databases be queried from the UI thread without
		// Room raising an error.
		this.database = Room.databaseBuilder(this, ReportDb.class, "reports")
				.allowMainThreadQueries().build();
		this.topParamsDb = Room.databaseBuilder(this, TopParamsDb.class, "tparams")
				.allowMainThreadQueries().build();
		workerHandler = new WorkerHandler();
		executorService = Executors.newFixedThreadPool(4);
		setDayNightMode();
		// Debug logging follows the FLAG_DEBUGGABLE bit of the installed package.
		Logger.setDebugLogging((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		Logger.setFileLogging(log_mode);
		Logger.setFileName("md");
		String curr_version = "n/a";
		try {
			curr_version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e("Create string", "", e, false);
		}
		Logger.setAppVersion(curr_version);
		Logger.setContext(this.getApplicationContext());
		String app_log_folder = settings.getString("pref_app_folder", "");
		// A stored folder is reused. File.mkdir creates only the last path level, so the directory
		// stays missing if its parent does not exist.
		if (app_log_folder != null && !app_log_folder.equals("")) {
			File log_dir = new File(app_log_folder);
			if (!log_dir.exists()) log_dir.mkdir();
			Logger.setFilePath(app_log_folder);

			// On devices needing the newer storage API, a saved tree Uri is also given to the
			// logger as the log folder.
			if (FileUtils.isNewApiRequired() && !settings.getString("app_folder_tree", "").isEmpty()) {
				Uri saveUri = Uri.parse(settings.getString("app_folder_tree", ""));
				Logger.setLogFolder(saveUri);
			}
		} else {
			Logger.v(Tag, app_log_folder, false);
			// With no stored folder, the default app path is created and persisted, so later
			// starts take the first branch.
			app_log_folder = Commons.getAppPath(App_Application.this.getApplicationContext());
			File log_dir = new File(app_log_folder);
			if (!log_dir.exists()) log_dir.mkdir();
			settings_editor.putString("pref_app_folder", app_log_folder);
			settings_editor.commit();
			Logger.setFilePath(app_log_folder);
		}
		Logger.v(Tag, "App folder is: " + app_log_folder, false);
		if (log_mode) {
			// The uncaught-exception handler is installed only when file logging is on.
			Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler.inContext(this));
		}
		Logger.i("App", "test", true);
		Logger.d(Tag, "Number of threads on start app: " + Thread.activeCount(), false);
		String map_folder = settings.getString("pref_map_folder", "");
		// Map, mapsforge and export folders follow the same fill-if-empty pattern. Only the map
		// folder defaults to getMapPath; the other two default to the app path.
		if (map_folder == null || map_folder.equals("")) {
			map_folder = Commons.getMapPath(App_Application.this.getApplicationContext());
			File map_dir = new File(map_folder);
			if (!map_dir.exists()) map_dir.mkdir();
			settings_editor.putString("pref_map_folder", map_folder);
			settings_editor.commit();
		}
		Logger.v(Tag, "Map folder is: " + map_folder, false);
		String mapsforge_folder = settings.getString("pref_mapsforge_folder", "");
		if (mapsforge_folder == null || mapsforge_folder.equals("")) {
			mapsforge_folder = Commons.getAppPath(App_Application.this.getApplicationContext());
			File mapsforge_dir = new File(mapsforge_folder);
			if (!mapsforge_dir.exists()) mapsforge_dir.mkdir();
			settings_editor.putString("pref_mapsforge_folder", mapsforge_folder);
			settings_editor.commit();
		}
		String export_folder = settings.getString("pref_export_folder", "");
		if (export_folder == null || export_folder.isEmpty()) {
			export_folder = Commons.getAppPath(App_Application.this.getApplicationContext());
			File dir = new File(export_folder);
			if (!dir.exists()) dir.mkdir();
			settings_editor.putString("pref_export_folder", export_folder);
			settings_editor.commit();
		}
		Logger.v(Tag, "Mapsforge folder is: " + mapsforge_folder, false);
        // Maps each table name to its column definition; the seed methods below repeat the same
        // definitions in CREATE TABLE IF NOT EXISTS.
        Map<String, String> map_table_value = new HashMap<>();
        map_table_value.put("table_stat_objects", "( _id integer primary key autoincrement, stat_id text not null, stat_type tinyint not null, stat_code text not null, stat_name text not null, stat_pic text not null, stat_lat text not null, stat_lon text not null);");
        map_table_value.put("table_params_web", "( _id integer primary key autoincrement, web_param_code text not null, web_param_name text not null, web_param_date datetime);");
        map_table_value.put("table_dev_params", "( _id integer primary key autoincrement, param_code text not null, param_dev text not null);");
        map_table_value.put("table_header_params", "( _id integer primary key autoincrement, header_row int not null, header_row_enable tinyint not null, header_row_show_in_hide tinyint not null, header_table_header tinyint not null, header_table_values text not null);");
		// Schema version 1 is registered here. It must come before UpdateVersions, whose steps
		// insert into and delete from these tables.
		SQL_DataBaseManager.initialize(getApplicationContext(), "md_db", map_table_value, 1);
		// Below API 23, "first_request" is stored as false on every launch.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			settings_editor.putBoolean("first_request", false);
			settings_editor.commit();
		}
        UpdateVersions();
		// super.onCreate runs only after all setup above has finished.
		super.onCreate();
	}

	/**
	 * Each step tests the current stored "old_version" and advances it. The steps run in sequence
	 * within one call, so an old install can pass through many of them in a single launch. A fresh
	 * install stores the current build, so steps with lower thresholds are skipped.
	 */
	private void UpdateVersions() {
        int build;
        try {
			build = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(Tag, "", e, false);
			// If the package lookup fails, build is -1. A fresh install then stores -1, and the
			// final step never fires because no stored value is below -1.
			build = -1;
		}
		// "first_start" defaults to true, so this block runs only once per install. It seeds the
		// map defaults and all three parameter tables.
		if (settings.getBoolean("first_start", true)) {
			this.set_map_defaults();
			App_Application.set_web_param_table(this);
			this.set_param_table();
			this.set_header_param_table();
			settings_editor.putBoolean("pref_auto_check_updates", true);
			settings_editor.putInt("old_version", build);
			settings_editor.putBoolean("statobjs_show_hide", false);
			settings_editor.putBoolean("first_start", false);
			settings_editor.commit();
		}
		// A missing key reads as 5, which marks an install that predates this versioning. The
		// credentials are copied to the new keys and committed before the old keys are removed.
		if (settings.getInt("old_version", 5) == 5) {
			String login = settings.getString("pref_login", "");
			String passwd = settings.getString("pref_password", "");
			settings_editor.putString("pref_lgt_login", login);
			settings_editor.putString("pref_lgt_passwd", passwd);
			settings_editor.putInt("old_version", 8);
			settings_editor.commit();
			settings_editor.remove("pref_login");
			settings_editor.remove("pref_password");
			settings_editor.commit();
		}
		// Versions 6 and 7 needed no changes and are moved straight to 8.
		if (settings.getInt("old_version", 5) > 5 && settings.getInt("old_version", 5) < 8) {
			settings_editor.putInt("old_version", 8);
			settings_editor.commit();
		}
		if (settings.getInt("old_version", 5) == 8) {
			settings_editor.putInt("map_type", 1);
			settings_editor.putInt("map_param", 1);
			settings_editor.putBoolean("pref_hdpi_map", false);
			settings_editor.putInt("old_version", 9);
			settings_editor.commit();
		}
        // reset_update commits through its own editor. "statobjs_show_hide" stays pending on
        // settings_editor until the commit two lines below.
        if (settings.getInt("old_version", 5) == 9) {
			settings_editor.putBoolean("statobjs_show_hide", false);
			reset_update(settings, true);
			settings_editor.putInt("old_version", 10);
			settings_editor.commit();
		}
        if (settings.getInt("old_version", 5) == 10) {
			settings_editor.putInt("old_version", 11);
			settings_editor.commit();
		}
		// The parameter tables are seeded again. Rows are appended, so existing rows remain
		// alongside the new ones.
		if (settings.getInt("old_version", 5) == 11) {
			App_Application.set_web_param_table(this);
			this.set_param_table();
			this.set_header_param_table();
			settings_editor.putInt("old_version", 12);
			settings_editor.commit();
		}
		if (settings.getInt("old_version", 5) == 12) {
			settings_editor.putInt("old_version", 13);
			settings_editor.commit();
		}
        if (settings.getInt("old_version", 5) == 13) {
			settings_editor.putInt("old_version", 14);
			settings_editor.commit();
		}
		// The version is first put as 15, but 16 is what gets committed. This rewrites the
		// mapsforge folder to its parent path, or to the app path when none is stored.
		if (settings.getInt("old_version", 5) == 14) {
			settings_editor.putInt("old_version", 15);
			String mapF = settings.getString("pref_mapsforge_folder", "");
			if (mapF.equals("")) {
				mapF = Commons.getAppPath(getApplicationContext());
			} else {
				// Drop the last path segment to get the parent folder
				String[] arr = mapF.split("/");
				// For example, "/storage/emulated/0/maps" splits into ["", "storage", "emulated",
				// "0", "maps"] and becomes "/storage/emulated/0". A single segment such as "maps"
				// is kept unchanged, and "/" splits to an empty array and becomes "".
				if (arr.length != 0) {
					mapF = arr[0];
					for (int i = 1; i < arr.length - 1; i++) {
						mapF += ("/" + arr[i]);
					}
				} else {
					mapF = "";
				}
			}
			settings_editor.putString("pref_mapsforge_folder", mapF);
			settings_editor.commit();
			settings_editor.putInt("old_version", 16);
			settings_editor.commit();
		}
		// Stored display labels are converted to index strings. The inline commits also write the
		// pending "old_version" of 18, and the last commit leaves 17, which the next step then
		// handles.
		if (settings.getInt("old_version", 5) == 15 || settings.getInt("old_version", 5) == 16) {
			settings_editor.putInt("old_version", 18);
			String block_screen = settings.getString("pref_block_screen", "");
			if (!block_screen.equals("")) {
				if (block_screen.equals("Не блокировать")) {
					settings_editor.putString("pref_block_screen", "0").commit();
				}
				if (block_screen.equals("Портрет")) {
					settings_editor.putString("pref_block_screen", "1").commit();
				}
				if (block_screen.equals("Ландшафт")) {
					settings_editor.putString("pref_block_screen", "2").commit();
				}
			}
			String signalling_alert_type = settings.getString("pref_signalling_alert_type", "");
			if (!signalling_alert_type.equals("")) {
				if (signalling_alert_type.equals("Email")) {
					settings_editor.putString("pref_signalling_alert_type", "0").commit();
				} else if (signalling_alert_type.equals("SMS")) {
					settings_editor.putString("pref_signalling_alert_type", "1").commit();
				} else if (signalling_alert_type.equals("Telegram")) {
					settings_editor.putString("pref_signalling_alert_type", "2").commit();
				} else if (signalling_alert_type.equals("Viber")) {
					settings_editor.putString("pref_signalling_alert_type", "3").commit();
				} else if (signalling_alert_type.equals("ВКонтакте")) {
					settings_editor.putString("pref_signalling_alert_type", "4").commit();
				} else if (signalling_alert_type.equals("Спрашивать при установке")) {
					settings_editor.putString("pref_signalling_alert_type", "5").commit();
				} else {
					settings_editor.putString("pref_signalling_alert_type", "5").commit();
				}
			}
			settings_editor.putInt("old_version", 17);
			settings_editor.commit();
		}
		// Both tables are emptied before reseeding, so appended rows do not pile up. Web
		// parameters get 19 rows and device parameters get 18.
		if (settings.getInt("old_version", 5) <= 19) {
			SQL_DataBaseWrapper.ExecuteQuery("DELETE FROM table_params_web;");
			SQL_DataBaseWrapper.ExecuteQuery("DELETE FROM table_dev_params;");
			App_Application.set_web_param_table(this);
			this.set_param_table();
			// "first_alert" is cleared only when both the stored login and the stored password are
			// non-empty.
			if (settings.getString("pref_lgt_login", "").length() != 0
					&& settings.getString("pref_lgt_passwd", "").length() != 0) {
				settings_editor.putBoolean("first_alert", false);
				settings_editor.commit();
			}
			settings_editor.putInt("old_version", 20);
			settings_editor.commit();
		}
        // This step runs only on API 30 and above. On older devices, "old_version" is left
        // unchanged and the next step moves it to 34.
        if (settings.getInt("old_version", 5) <= 25) {
			if (Build.VERSION.SDK_INT > 29) {
				String app_folder = settings.getString("pref_app_folder", "");
				String map_folder = settings.getString("pref_map_folder", "");
				String mapsforge_folder = settings.getString("pref_mapsforge_folder", "");
				if (app_folder != null && app_folder.trim().length() != 0) {
					if (!CustomTools.is_write_access(app_folder)) {
						app_folder = Commons.getAppPath(getApplicationContext());
						settings_editor.putString("pref_app_folder", app_folder);
						File log_dir = new File(app_folder);
						if (!log_dir.exists()) {
							log_dir.mkdir();
						}
					}
				}
				if (map_folder != null && map_folder.trim().length() != 0) {
					if (!CustomTools.is_write_access(map_folder)) {
						map_folder = Commons.getMapPath(getApplicationContext());
						settings_editor.putString("pref_map_folder", map_folder);
						File map_dir = new File(map_folder);
						if (!map_dir.exists()) {
							map_dir.mkdir();
						}
					}
				}
				if (mapsforge_folder != null && mapsforge_folder.trim().length() != 0) {
					if (!CustomTools.is_write_access(mapsforge_folder)) {
						mapsforge_folder = Commons.getAppPath(getApplicationContext());
						settings_editor.putString("pref_mapsforge_folder", mapsforge_folder);
						File mapsforge_dir = new File(mapsforge_folder);
						if (!mapsforge_dir.exists()) {
							mapsforge_dir.mkdir();
						}
						// "change_map" is set only when the mapsforge folder had to be replaced.
						settings_editor.putBoolean("change_map", true);
					}
				}
				settings_editor.putInt("old_version", 29);
				settings_editor.commit();
			}
		}
		if (settings.getInt("old_version", 5) < 34) {
			// "pref_country" defaults to "en" only when it is unset and "first_alert" has already
			// been cleared. The export folder is reset to the app path either way.
			if (!settings.contains("pref_country") && !settings.getBoolean("first_alert", true)) {
				settings.edit().putString("pref_country", "en").commit();
			}
			settings_editor.putString("pref_export_folder", Commons.getAppPath(App_Application.this.getApplicationContext()));
			settings_editor.putInt("old_version", 34);
			settings_editor.commit();
		}
		// At exactly 45, night-mode keys are derived from the current system mode, map sources are
		// chosen by country and the update notice is reset, then the version jumps to 49. Below
		// 45, night mode is set off and the version goes to 45 so that the next step completes the
		// move to 49.
		if (settings.getInt("old_version", 5) == 45) {
			if (!settings.contains("user_night_modes")) {
				settings_editor.putBoolean("user_night_modes",Commons.isNightMode(this));
				settings_editor.putString("pref_theme", Commons.isNightMode(this) ? "1" : "0");
				if (Commons.isNightMode(this))
					settings_editor.putBoolean("invert_switch",true);
			}
			setCartDb();
			reset_update(settings, true);
			settings_editor.putInt("old_version", 49);
			settings_editor.commit();
		} else if (settings.getInt("old_version", 5) < 45) {
			settings_editor.putBoolean("user_night_modes",false);
			settings_editor.putString("pref_theme", "0");
			settings_editor.putInt("old_version", 45);
			settings_editor.commit();
		}
		// A key that already exists is kept. setCartDb only puts values, and the commit below
		// writes them.
		if (settings.getInt("old_version", 5) < 49) {
			if (!settings.contains("user_night_modes")) {
				settings_editor.putBoolean("user_night_modes", false);
				settings_editor.putString("pref_theme", "0");
			}
			setCartDb();
			settings_editor.putInt("old_version", 49);
			settings_editor.commit();
		}
		// The last step brings the stored value up to the current build and resets the update
		// notice. For example, a stored 49 with build 53 becomes 53.
		if (settings.getInt("old_version", 5) < build) {
			reset_update(settings, true);
			settings_editor.putInt("old_version", build);
			settings_editor.commit();
		}
	}

	/**
	 * Only map sources still at 1 are changed to 9, so a source the user picked is kept. Nothing
	 * is committed here; the caller's commit on settings_editor writes the change.
	 */
	private void setCartDb() {
		int db = settings.getInt("map_param", 1);
		int db_night = settings.getInt("map_param_night", 1);
		String country = settings.getString("pref_country", "");
		// Because of operator precedence, this reads as (country is "ru") OR (current locale is
		// "ru").
		if (!country.isEmpty() && country.equals("ru") || Commons.getCurrentLocale(getApplicationContext()).equals("ru")) {
			if (db == 1) {
				settings_editor.putInt("map_param", 9);
			}
			if (db_night == 1) {
				settings_editor.putInt("map_param_night", 9);
			}
		}
	}

	/**
	 * Uses a new editor from the given preferences and commits at once, independent of
	 * settings_editor. It clears the stored update state and sets whether the update changes are
	 * shown.
	 */
	private void reset_update(SharedPreferences settings, boolean show_reset_update) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("update_available", false);
		editor.putString("update_params", "");
		editor.putLong("update_timestamp", 0);
		editor.putBoolean("show_update_changes", show_reset_update);
		editor.commit();
	}

	/**
	 * Sets day and night map type and source to 1 and turns off hdpi and offline maps.
	 */
	private void set_map_defaults() {
		settings_editor.putInt("map_type", 1);
		settings_editor.putInt("map_type_night", 1);
		settings_editor.putInt("map_param", 1);
		settings_editor.putInt("map_param_night", 1);
		settings_editor.putBoolean("pref_hdpi_map", false);
		settings_editor.putBoolean("pref_offline_map", false);
		settings_editor.commit();
	}

	/**
	 * Static so that other code can call it with any Context. The names are localized strings from
	 * resources and the codes are fixed.
	 */
	public static void set_web_param_table(Context context) {
		String values = "INSERT INTO table_params_web (web_param_name, web_param_code) VALUES ('"
				+ context.getString(R.string.param_latitude) +       "', 'lat'),('"
				+ context.getString(R.string.param_longitude) +      "', 'lng' ),('"
				+ context.getString(R.string.param_device) +         "', 'device'),('"
				+ context.getString(R.string.param_device_name) +    "', 'devname'),('"
				+ context.getString(R.string.param_user) +           "', 'username' ),('"
				+ context.getString(R.string.param_last_update_date)+"', 'd' ),('"
				+ context.getString(R.string.param_last_update_time)+"', 't' ),('"
				+ context.getString(R.string.device_info_difftime) + "', 'diff_time' ),('"
				+ context.getString(R.string.param_speed) +          "', 'speed'),('"
				+ context.getString(R.string.param_azimuth) +        "', 'azimuth' ),('"
				+ context.getString(R.string.param_high) +           "', 'altitude' ),('"
				+ context.getString(R.string.param_battery) +        "', 'battery'),('"
				+ context.getString(R.string.device_info_perbattery) + "', 'perbattery'),('"
				+ context.getString(R.string.device_info_intbattery) + "', 'intbattery'),('"
				+ context.getString(R.string.device_info_extbattery1) + "', 'extbattery'),('"
				+ context.getString(R.string.param_MCC) +            "', 'mcc' ),('"
				+ context.getString(R.string.param_MNC) +            "', 'mnc' ),('"
				+ context.getString(R.string.param_LAC) +            "', 'lac' ),('"
				+ context.getString(R.string.param_Cell_ID) +        "', 'cellid' )";
        // The table is created if needed before the insert, so seeding works even if the table is
        // absent.
        SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS table_params_web"
                + "( _id integer primary key autoincrement, web_param_code text not null, web_param_name text not null, web_param_date datetime);");
        SQL_DataBaseWrapper.ExecuteQuery(values);
	}

	private void set_param_table() {
		// Every code from the web table except "devname" gets a row here, each with param_dev '0'.
		String values = "INSERT INTO table_dev_params"
				+ " (param_code, param_dev) VALUES ('lat', '0'),('lng', '0'),('device', '0'),('username', '0'),('d', '0'),('t', '0'),('diff_time', '0'),('speed', '0'),('azimuth', '0'),('altitude', '0'),('battery', '0'),('perbattery', '0'),('intbattery', '0'),('extbattery', '0'),('mcc', '0'),('mnc', '0'),('lac', '0'),('cellid', '0')";
        SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS table_dev_params"
                + "( _id integer primary key autoincrement, param_code text not null, param_dev text not null);");
        SQL_DataBaseWrapper.ExecuteQuery(values);
	}

	private void set_header_param_table() {
		// Inserts two header rows: row 1 with device, d and t, and row 2 with speed, azimuth and
		// altitude. Rows are appended on each call.
		String values = "INSERT INTO table_header_params"
				+ " (header_row, header_row_enable, header_row_show_in_hide, header_table_header, header_table_values) VALUES " +
				"(1, 1, 1, 0, '{\"data\":[{\"col\"=\"device\"},  {\"col\"=\"d\"}, {\"col\"=\"t\"}]}'),"+
				"(2, 1, 0, 1, '{\"data\":[{\"col\"=\"speed\"},  {\"col\"=\"azimuth\"}, {\"col\"= \"altitude\"}]}');";
        SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS table_header_params"
                + "( _id integer primary key autoincrement, header_row int not null, header_row_enable tinyint not null, header_row_show_in_hide tinyint not null, header_table_header tinyint not null, header_table_values text not null);");
        SQL_DataBaseWrapper.ExecuteQuery(values);
	}

	public static App_Application getInstance() {
		return instance;
	}

	public int getDefaultServer() {
		return defaultServer;
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}

	public ReportDb getReportDatabase() {
		return database;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<Server> getServers() {
		return servers;
	}

	public SharedPreferences getSettings() {
		return settings;
	}

	public TopParamsDb getTopParamsDb() {
		return topParamsDb;
	}

	public WorkerHandler getWorkerHandler() {
		return workerHandler;
	}

	public boolean isWriteCatalogForNewApiChecked() {
		return writeCatalogForNewApiChecked;
	}

	public boolean isWriteMapForNewApiChecked() {
		return writeMapForNewApiChecked;
	}

	public void setDefaultServer(int defaultServer) {
		this.defaultServer = defaultServer;
	}
	public void setWriteCatalogForNewApiChecked(boolean writeCatalogForNewApiChecked) {
		this.writeCatalogForNewApiChecked = writeCatalogForNewApiChecked;
	}

	public void setWriteMapForNewApiChecked(boolean writeMapForNewApiChecked) {
		this.writeMapForNewApiChecked = writeMapForNewApiChecked;
	}

	/** WorkManager initializes itself on demand from this configuration. */
	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder().build();
	}
}
