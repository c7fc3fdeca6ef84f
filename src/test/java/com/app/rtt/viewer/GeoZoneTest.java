/*
 * Tests how GeoZone loads and saves a device's zone settings, both directly and through the zone
 * editor in Activity_Main. The rule signs in as demo, so every request is for that account.
 * Results are checked by reading the server's stored zones object under a lock on its State. load
 * turns GeoZone's callback into a blocking call by polling with waitFor. The editor test drags a
 * rectangle on the painting surface, fills the dialogs found through ShadowDialog, then reopens
 * the editor to see the saved values reloaded.
 */
package com.app.rtt.viewer;

import static com.app.rtt.viewer.AppServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.preference.PreferenceManager;

import com.app.rtt.location.TrackerPathViewModel;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Polygon;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class GeoZoneTest {

    private App_Application app;
    private SharedPreferences prefs;
    @Rule
    public final AppServerRule server = new AppServerRule(true);

    @Before
    public void setUp() {
        app = (App_Application) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** A value the server stores for device code under "zones". */
    private String stored(String code, String key) {
        // The server's threads change State, so it is read under its lock. The method returns null
        // when there is no zones object or no such key, so waitFor can poll before a save arrives.
        synchronized (server.getState()) {
            JsonObject zones = server.getState().accounts.get("demo").device(code).getAsJsonObject("zones");
            return zones == null || !zones.has(key) ? null : zones.get(key).getAsString();
        }
    }

    private static int load(GeoZone zone, String code) throws InterruptedException {
        // -1 means no result yet. The wait relies on GeoZone never reporting -1 itself.
        AtomicInteger result = new AtomicInteger(-1);
        // The callback may run on another thread, and AtomicInteger makes its write visible to the
        // polling loop.
        zone.getZoneFromServer(code, result::set);
        waitFor(() -> result.get() != -1);
        return result.get();
    }

    private static String corner(Projection projection, int x, int y, boolean latitude) {
        // The corner is read from the map's own projection, so the expected value follows whatever
        // centre and zoom the editor set.
        IGeoPoint p = projection.fromPixels(x, y);
        return String.valueOf(latitude ? p.getLatitude() : p.getLongitude());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is 0. The pooled event is
        // recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static View inDialog(int id) {
        // Returns the dialog created most recently, so it must be called after the click that
        // opens the wanted dialog.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private void openEditor(Activity_Main activity, TextView status) throws InterruptedException {
        ListView list = activity.findViewById(R.id.devices_list);
        waitFor(() -> list.getAdapter() != null);
        // The listener is called directly for the first row with a null view, which opens the zone
        // editor for that device.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((MapView) activity.findViewById(R.id.zone_map)).setUseDataConnection(false); // no tile downloads in tests
        // The status text shows zone_device for a1b2c3 only once that device's zones have loaded.
        waitFor(() -> status.getText().toString().equals(activity.getString(R.string.zone_device, "a1b2c3")));
    }

    @Test
    public void zoneEditorDrawsSavesAndChangesAZone() throws Exception {
        Activity_Main activity = Robolectric.buildActivity(Activity_Main.class).setup().get();
        TextView status = activity.findViewById(R.id.status_text);
        openEditor(activity, status);
        Spinner spinner = activity.findViewById(R.id.zone_spinner);
        MapView map = activity.findViewById(R.id.zone_map);
        assertEquals("Zone 1: Center", spinner.getAdapter().getItem(0));
        // Two overlays before drawing. Saving zone 3 below raises the count to 3.
        assertEquals(2, map.getOverlays().size());

        // zone 3: drag a rectangle on the painting surface
        spinner.setSelection(2);
        activity.findViewById(R.id.zone_draw_button).performClick();
        CustomPaintingSurface surface = activity.findViewById(R.id.painting_surface);
        // Lets the map settle after the draw button shows the surface, before the expected corners
        // are read from its projection.
        shadowOf(Looper.getMainLooper()).idle();
        Projection projection = map.getProjection();
        // For the drag between (200,220) and (40,60), the value is the latitude at y=60 (the top
        // edge), the longitude at x=40, the latitude at y=220 and the longitude at x=200. That
        // gives max lat; min lon; min lat; max lon.
        String expected = corner(projection, 200, 60, true) + ";" + corner(projection, 40, 60, false) + ";"
                + corner(projection, 40, 220, true) + ";" + corner(projection, 200, 220, false);
        // The drag runs from the bottom-right to the top-left corner, so the stored rectangle must
        // not depend on the drag direction.
        touch(surface, MotionEvent.ACTION_DOWN, 200, 220);
        touch(surface, MotionEvent.ACTION_MOVE, 120, 140);
        touch(surface, MotionEvent.ACTION_UP, 40, 60);
        shadowOf(Looper.getMainLooper()).idle();
        // The surface hides itself once the finger is lifted.
        assertEquals(View.GONE, surface.getVisibility());

        // the zone dialog: name, alarm on, notify by SMS
        ((AppCompatEditText) inDialog(R.id.zone_name_edit)).setText("Office");
        ((MaterialSwitch) inDialog(R.id.zone_alarm_switch)).setChecked(true);
        ((MaterialAutoCompleteTextView) inDialog(R.id.zone_notify_dropdown)).setText("SMS", false);
        inDialog(R.id.zone_save_button).performClick();
        // Waits for both the name and the SMS choice, stored as "3" under ListNTF3. ListNTF1 still
        // holds "5", so only zone 3's entry changed.
        waitFor(() -> "Office".equals(stored("a1b2c3", "zone3_name")) && "3".equals(stored("a1b2c3", "ListNTF3")));
        assertEquals(expected, stored("a1b2c3", "zone3"));
        assertEquals("1", stored("a1b2c3", "listZONE_onoff3"));
        assertEquals("5", stored("a1b2c3", "ListNTF1"));
        assertEquals("Zone 3: Office", spinner.getAdapter().getItem(2));
        assertEquals(3, map.getOverlays().size());

        // the params dialog: inside, alarm off
        activity.findViewById(R.id.zone_params_button).performClick();
        ((RadioButton) inDialog(R.id.params_inside_radio)).setChecked(true);
        ((MaterialCheckBox) inDialog(R.id.params_alarm_check)).setChecked(false);
        inDialog(R.id.params_save_button).performClick();
        // Inside is stored as "2" in listZONE_tzone3, and the cleared alarm as "2" in
        // listZONE_onoff3. The zone3 coordinates are checked again to show the params save left
        // them untouched.
        waitFor(() -> "2".equals(stored("a1b2c3", "listZONE_tzone3")) && "2".equals(stored("a1b2c3", "listZONE_onoff3")));
        assertEquals(expected, stored("a1b2c3", "zone3"));

        // close and open again: the reload shows the saved zone
        activity.findViewById(R.id.zone_close_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.devices_list).getVisibility());
        // Reopening loads from the server again, so the spinner name, overlays and dialog states
        // below come from the stored values.
        openEditor(activity, status);
        assertEquals("Zone 3: Office", spinner.getAdapter().getItem(2));
        assertEquals(3, map.getOverlays().size());
        activity.findViewById(R.id.zone_params_button).performClick();
        assertTrue(((RadioButton) inDialog(R.id.params_inside_radio)).isChecked());
        assertFalse(((MaterialCheckBox) inDialog(R.id.params_alarm_check)).isChecked());
        inDialog(R.id.params_cancel_button).performClick();
        // Cancel only dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void replyFormsGiveTheirResultCodes() throws Exception {
        // 001: values as strings or numbers; a zone that is not numbers is null, one without four parts is kept
        synchronized (server.getState()) {
            // The stored zones are edited under the State lock before GeoZone requests them.
            JsonObject zones = server.getState().accounts.get("demo").device("a1b2c3").getAsJsonObject("zones");
            zones.addProperty("ListON", 4);
            zones.addProperty("zone3", "a;b;c;d");
            zones.addProperty("zone4", "1;2;3");
            zones.addProperty("listZONE_onoff3", "x");
        }
        GeoZone zone = new GeoZone(app);
        assertEquals(GeoZone.RESULT_OK, load(zone, "a1b2c3"));
        // ListON stored as the number 4 still reads as 4. zone3 "a;b;c;d" reads as null, zone4
        // "1;2;3" as an all-zero zone, and onoff3 "x" as ALARM_OFF.
        assertEquals("55.758;37.615;55.752;37.625", zone.getZone1().toString());
        assertEquals("Center", zone.getZoneName1());
        assertEquals("Home", zone.getZoneName2());
        assertNull(zone.getZone3());
        assertEquals("0;0;0;0", zone.getZone4().toString());
        assertEquals(4, zone.getTrackerTypeOn());
        assertEquals(30, zone.getTrackerTimeOff());
        assertEquals(GeoZone.STATE_INNER_ZONE, zone.getStateObjectZone1());
        assertEquals(GeoZone.ALARM_TYPE_TELEGRAM, zone.getAlarmZoneType1());
        assertEquals(GeoZone.ALARM_OFF, zone.getAlarmZoneOn3());

        // 003 for a device with nothing stored: OK with every value at its default, the names kept
        assertEquals(GeoZone.RESULT_OK, load(zone, "g7h8i9"));
        // The same GeoZone is reused, so values are reset by the new load, but the zone names from
        // the previous load stay.
        assertFalse(zone.getZone1().isAvailabe());
        assertEquals(0, zone.getStateObjectZone1());
        assertEquals(GeoZone.ALARM_OFF, zone.getTrackerTurnOn());
        assertEquals("Center", zone.getZoneName1());
        // 003 for the robot code: no device; 002 without a device code: no params
        assertEquals(GeoZone.RESULT_NO_DEVICE, load(new GeoZone(app), GeoZone.robotCode));
        assertEquals(GeoZone.RESULT_NO_PARAMS, load(new GeoZone(app), ""));

        // through the ViewModel: the zone on RESULT_OK, null otherwise
        TrackerPathViewModel model = new TrackerPathViewModel(app);
        GeoZone loaded = new GeoZone(app);
        model.loadGeozonesData("a1b2c3", loaded);
        waitFor(() -> model.geoZoneMutableLiveData.getValue() != null);
        assertSame(loaded, model.geoZoneMutableLiveData.getValue());
        model.loadGeozonesData(GeoZone.robotCode, new GeoZone(app));
        // The value was non-null before, so this wait only passes once the robot-code load posts
        // null.
        waitFor(() -> model.geoZoneMutableLiveData.getValue() == null);

        // a refused login, like no answer at all, is RESULT_EMPTY
        prefs.edit().putString("pref_lgt_passwd", "wrong").commit();
        assertEquals(GeoZone.RESULT_EMPTY, load(new GeoZone(app), "a1b2c3"));
        server.stop();
        // After stop() nothing answers, which gives the same RESULT_EMPTY as the refused login.
        assertEquals(GeoZone.RESULT_EMPTY, load(new GeoZone(app), "a1b2c3"));
    }

    @Test
    public void allSettingsGoThroughTheEighteenValuesAndTimeOff() throws Exception {
        GeoZone zone = new GeoZone(app);
        // Loads first, so every value the test does not set keeps what the server sent.
        load(zone, "a1b2c3");
        zone.setTrackerTurnOn(1);
        zone.setTrackerTypeOn(4);
        zone.setTrackerTurnOff(1);
        zone.setTrackerTypeOff(5);
        zone.setTrackerSleep(1);
        zone.setTrackerSleepType(6);
        zone.setTrackerTimeOff(45);
        zone.setAlarmZoneOn4(1);
        zone.setAlarmZoneType4(7);
        // All settings are sent in one save. Waiting for time_off 45 shows the save has reached
        // the server.
        zone.saveAllSettings("a1b2c3");
        waitFor(() -> "45".equals(stored("a1b2c3", "time_off")));

        GeoZone reloaded = new GeoZone(app);
        load(reloaded, "a1b2c3");
        // The first nine values are the ones set above. The last three were never set, and show
        // that zone 1's loaded state, alarm and type survive a full save unchanged.
        assertEquals(Arrays.asList(1, 4, 1, 5, 1, 6, 45, 1, 7, 2, 1, 5),
                Arrays.asList(reloaded.getTrackerTurnOn(), reloaded.getTrackerTypeOn(), reloaded.getTrackerTurnOff(),
                        reloaded.getTrackerTypeOff(), reloaded.getTrackerSleep(), reloaded.getTrackerSleepType(),
                        reloaded.getTrackerTimeOff(), reloaded.getAlarmZoneOn4(), reloaded.getAlarmZoneType4(),
                        reloaded.getStateObjectZone1(), reloaded.getAlarmZoneOn1(), reloaded.getAlarmZoneType1()));
    }

    @Test
    public void zoneStringIsMaxLatMinLonMinLatMaxLon() throws Exception {
        Polygon polygon = new Polygon();
        // The latitudes are 55.70, 55.72 and 55.71, and the longitudes 37.65, 37.60 and 37.62.
        polygon.setPoints(Arrays.asList(new GeoPoint(55.70, 37.65), new GeoPoint(55.72, 37.60), new GeoPoint(55.71, 37.62)));
        GeoZone zone = new GeoZone(app);
        GeoZone.ZoneD drawn = zone.getZoneFromPolygon(polygon);
        // Max lat 55.72, min lon 37.6, min lat 55.7 and max lon 37.65 give this string. The
        // trailing zeros are dropped in the output.
        assertEquals("55.72;37.6;55.7;37.65", drawn.toString());
        // Whole values print as "0", not "0.0".
        assertEquals("0;37.6;0;0", new GeoZone.ZoneD(0, 37.6, 0, 0).toString());

        // saved with state and name, then read back in the same order
        zone.saveZone("g7h8i9", 3, GeoZone.STATE_OUTSIDE_ZONE, drawn, "Park");
        waitFor(() -> "Park".equals(stored("g7h8i9", "zone3_name")));
        assertEquals("55.72;37.6;55.7;37.65", stored("g7h8i9", "zone3"));
        GeoZone reloaded = new GeoZone(app);
        assertEquals(GeoZone.RESULT_OK, load(reloaded, "g7h8i9"));
        // getLeft, getTop, getRight and getBottom return max lat, min lon, min lat and max lon, in
        // that order. A delta of 0 works because the values come back exactly as saved.
        assertEquals(55.72, reloaded.getZone3().getLeft(), 0);
        assertEquals(37.6, reloaded.getZone3().getTop(), 0);
        assertEquals(55.7, reloaded.getZone3().getRight(), 0);
        assertEquals(37.65, reloaded.getZone3().getBottom(), 0);
        assertEquals(GeoZone.STATE_OUTSIDE_ZONE, reloaded.getStateObjectZone3());
    }
}
