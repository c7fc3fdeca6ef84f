/*
 * Tests what App_Application does at start-up, and Activity_Main's first login, against the server
 * from AppServerRule. The rule is built without login, so every test starts signed out.
 * Robolectric has already run onCreate on a fresh App_Application before each test, so the
 * new-install test checks that run directly. The upgrade tests store an older old_version and call
 * onCreate again to replay the migration from that version on the current preferences. Row counts
 * are read straight from the database, and the login tests click the real views and wait for the
 * device list adapter.
 */
package com.app.rtt.viewer;

import static com.app.rtt.viewer.AppServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.app.rtt.settings.TarifParams;
import com.app.sqlwrapper.SQL_DataBaseManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private App_Application app;
    private SharedPreferences prefs;
    @Rule
    public final AppServerRule server = new AppServerRule(false);

    @Before
    public void setUp() {
        app = (App_Application) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * The cursor is closed by try-with-resources, then the finally block closes the database, so
     * every openDatabase is matched by closeDatabase even if the query throws.
     */
    private int count(String table) {
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            SQL_DataBaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Uses the same Application and preferences, so the migration runs over whatever the test
     * stored just before.
     */
    private void restartWith(int oldVersion) {
        prefs.edit().putInt("old_version", oldVersion).commit();
        app.onCreate();
    }

    @Test
    public void newInstallMakesFoldersTablesAndVersion() {
        assertTrue(new File(prefs.getString("pref_app_folder", "")).isDirectory());
        assertTrue(new File(prefs.getString("pref_map_folder", "")).isDirectory());
        assertTrue(new File(prefs.getString("pref_export_folder", "")).isDirectory());
        // Start-up leaves 53 in old_version, and the upgrade tests expect the same value after
        // migrating, so it is the version every start ends on.
        assertEquals(53, prefs.getInt("old_version", 0));
        assertFalse(prefs.getBoolean("first_start", true));
        // Seeded row counts after a first start. table_stat_objects starts empty.
        assertEquals(19, count("table_params_web"));
        assertEquals(18, count("table_dev_params"));
        assertEquals(2, count("table_header_params"));
        assertEquals(0, count("table_stat_objects"));
        assertNotNull(app.getReportDatabase());
        assertNotNull(app.getTopParamsDb());
    }

    @Test
    public void startAppliesNightModeAndLanguage() {
        prefs.edit().putBoolean("user_night_modes", true).putString("pref_language", "ru").commit();
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("ru", Commons.getCurrentLocale(app));
    }

    @Test
    public void version5MovesTheOldLoginKeys() {
        prefs.edit().putString("pref_login", "old").putString("pref_password", "secret").commit();
        // Old keys pref_login and pref_password are moved to the pref_lgt_ keys, and the old key
        // is removed rather than left beside the new one.
        restartWith(5);
        assertEquals("old", prefs.getString("pref_lgt_login", ""));
        assertEquals("secret", prefs.getString("pref_lgt_passwd", ""));
        assertFalse(prefs.contains("pref_login"));
        assertFalse(prefs.getBoolean("first_alert", true));
        assertEquals(53, prefs.getInt("old_version", 0));
        // the <= 19 step reseeds the parameter tables instead of appending to them
        assertEquals(19, count("table_params_web"));
    }

    @Test
    public void version15And16TurnLabelsIntoIndexes() {
        // From 15, both stored labels become the index "1". A second run from 16 with an
        // unrecognised label, "Pigeon", stores "5" for it.
        prefs.edit().putString("pref_block_screen", "Портрет").putString("pref_signalling_alert_type", "SMS").commit();
        restartWith(15);
        assertEquals("1", prefs.getString("pref_block_screen", ""));
        assertEquals("1", prefs.getString("pref_signalling_alert_type", ""));
        prefs.edit().putString("pref_signalling_alert_type", "Pigeon").commit();
        restartWith(16);
        assertEquals("5", prefs.getString("pref_signalling_alert_type", ""));
    }

    @Test
    public void version45KeepsTheNightModeAndBelow49ResetsIt() {
        // With user_night_modes absent and country ru, the run from 45 writes night mode off,
        // theme "0", map_param 9 and show_update_changes true.
        prefs.edit().remove("user_night_modes").putString("pref_country", "ru").commit();
        restartWith(45);
        assertFalse(prefs.getBoolean("user_night_modes", true));
        assertEquals("0", prefs.getString("pref_theme", ""));
        assertEquals(9, prefs.getInt("map_param", 0));
        assertTrue(prefs.getBoolean("show_update_changes", false));

        // The second run from 40 starts with night mode on, theme "1", country en and map_param 1.
        // It resets night mode and theme, but leaves map_param at 1.
        prefs.edit().putBoolean("user_night_modes", true).putString("pref_theme", "1").putString("pref_country", "en").putInt("map_param", 1).commit();
        restartWith(40);
        assertFalse(prefs.getBoolean("user_night_modes", true));
        assertEquals("0", prefs.getString("pref_theme", ""));
        assertEquals(1, prefs.getInt("map_param", 0));
        assertEquals(53, prefs.getInt("old_version", 0));
    }

    @Test
    public void pinCodeIsKeptForTheNextStart() {
        // A second TarifParams instance reads the pin, so the value must come from storage, not
        // from a field of the first object.
        new TarifParams(app).setPinCode(1234);
        assertEquals(1234, new TarifParams(app).getPinCode());
    }

    @Test
    public void loginIsRefusedOnAnEmptyField() {
        // No login is stored, so setup shows the login form instead of the device list.
        Activity_Main activity = Robolectric.buildActivity(Activity_Main.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
        ((android.widget.EditText) activity.findViewById(R.id.login_edit)).setText("demo");
        // The password field is empty, so the click only sets an error on it, and no login is
        // saved.
        activity.findViewById(R.id.login_button).performClick();
        assertNotNull(((android.widget.EditText) activity.findViewById(R.id.password_edit)).getError());
        assertEquals("", prefs.getString("pref_lgt_login", ""));
    }

    @Test
    public void accountReplyAndDevicesAreApplied() throws Exception {
        Activity_Main activity = Robolectric.buildActivity(Activity_Main.class).setup().get();
        ((android.widget.EditText) activity.findViewById(R.id.login_edit)).setText("demo");
        ((android.widget.EditText) activity.findViewById(R.id.password_edit)).setText("demo123");
        // The reply arrives off the main thread, so the test waits for the device list adapter
        // instead of checking right away.
        activity.findViewById(R.id.login_button).performClick();
        ListView list = activity.findViewById(R.id.devices_list);
        waitFor(() -> list.getAdapter() != null);

        // All these values come from the server's seeded account. last_req_demo holds the raw
        // reply, keyed by the login name.
        assertEquals(3, app.getServers().size());
        assertEquals("Main", app.getServers().get(0).getName());
        assertEquals(1, app.getDefaultServer());
        assertEquals("Standard", prefs.getString("tarname", ""));
        assertTrue(prefs.getString("last_req_demo", "").contains("\"servers\""));
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Car (TK102)", list.getAdapter().getItem(0));
        // The same device string parses to 5 entries with true and 4 with false, so the flag drops
        // one device.
        assertEquals(5, Commons.ParseDevices(app, prefs.getString("pref_devices_list", ""), true).size());
        assertEquals(4, Commons.ParseDevices(app, prefs.getString("pref_devices_list", ""), false).size());
        // The rule's server runs on a free port, so this port value comes from the server's device
        // data, not from its address.
        assertTrue(prefs.getString("multiple_device_position", "").contains("\"port\":\"8088\""));
    }

    @Test
    public void wrongPasswordLeavesTheServersAsTheyWere() throws Exception {
        // Both setters take the whole reply JSON: one server with id 7, which is also the default.
        app.setServers("{\"servers\":[[7,\"Old\",\"h\",\"p\"]],\"defaultserver\":7}");
        app.setDefaultServer("{\"servers\":[[7,\"Old\",\"h\",\"p\"]],\"defaultserver\":7}");
        prefs.edit().putString("pref_lgt_login", "demo").putString("pref_lgt_passwd", "wrong").commit();
        Activity_Main activity = Robolectric.buildActivity(Activity_Main.class).setup().get();
        // The stored login makes the activity sign in by itself. The refusal brings back the login
        // form, and the servers, default and device list stay as they were.
        waitFor(() -> activity.findViewById(R.id.login_layout).getVisibility() == View.VISIBLE);
        assertEquals(1, app.getServers().size());
        assertEquals(7, app.getDefaultServer());
        assertEquals("", prefs.getString("pref_devices_list", ""));
    }
}
