/*
 * Drives one screen in two modes: a device list, and a zone editor that takes the list's place. At
 * start, stored credentials lead to loadAccount, which runs the account-info thread and caches its
 * reply, then calls loadDevices. loadDevices fetches the devices and positions replies on the
 * app's executor and posts them back to the main thread for showDevices. The zone editor is built
 * on the first long press and loads zones through TrackerPathViewModel, redrawing whenever that
 * LiveData emits. Both dialogs write into the shared geoZone field and send it, and the spinner
 * position plus one names the zone that the drawing, dialogs and accessors all act on.
 */
package com.app.rtt.viewer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.rtt.deivcefragments.TrackerEditActivity;
import com.app.rtt.location.TrackerPathViewModel;
import com.app.rtt.reports.WorkerHandler;
import com.app.rtt.settings.TarifParams;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.lib.constants.Connection;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.config.Configuration;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polygon;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * The launcher: asks for the account's login and password when none is stored, then fetches
 * the account info and the account's devices and lists them. A tap on a device opens its edit
 * screen; a long press opens the zone editor for it: its four geozones on a map, where a dragged
 * rectangle becomes the chosen zone, and the zone's state.
 */
public class Activity_Main extends AppCompatActivity {

    /**
     * Log tag for the Logger calls in this class.
     */
    private static final String Tag = "Activity_Main";
    private SharedPreferences preferences;
    private View loginLayout;
    private EditText loginEdit;
    private EditText passwordEdit;
    private TextView statusText;
    private ListView devicesList;
    /**
     * Mirrors the rows of the list adapter, so a click's position indexes it directly; showDevices
     * clears and refills it in place, keeping the one reference the listeners use.
     */
    private final ArrayList<Commons.DeviceInfo> devices = new ArrayList<>();
    /** Opens a device's edit screen; the list loads again on every return from it. */
    private final ActivityResultLauncher<Intent> trackerEdit = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> loadDevices());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        loginLayout = findViewById(R.id.login_layout);
        loginEdit = findViewById(R.id.login_edit);
        passwordEdit = findViewById(R.id.password_edit);
        statusText = findViewById(R.id.status_text);
        devicesList = findViewById(R.id.devices_list);
        Button loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(view -> onLogin());
        // A plain tap passes the device's imei as the only extra; whatever the edit screen
        // returns, trackerEdit's callback just reloads the list.
        devicesList.setOnItemClickListener((parent, view, position, id) ->
                trackerEdit.launch(new Intent(this, TrackerEditActivity.class).putExtra("imei", devices.get(position).getImei())));
        // Returning true marks the long press as handled, so it does not also fire the tap
        // listener.
        devicesList.setOnItemLongClickListener((parent, view, position, id) -> {
            openZoneEditor(devices.get(position).GetHideCode());
            return true;
        });

        // If either value is missing, the form is shown; otherwise the stored pair is reused
        // without asking.
        if (preferences.getString("pref_lgt_login", "").isEmpty() || preferences.getString("pref_lgt_passwd", "").isEmpty()) {
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            loadAccount();
        }
    }

    private void onLogin() {
        // The login is trimmed but the password is kept exactly as typed, spaces included.
        String login = loginEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // Checked in order, so only the first empty field gets an error.
        if (login.isEmpty()) {
            loginEdit.setError(getString(R.string.empty_field));
            return;
        }
        if (password.isEmpty()) {
            passwordEdit.setError(getString(R.string.empty_field));
            return;
        }
        // The pair goes into preferences first because loadAccount and Commons.accountParams read
        // it from there, not from the form.
        preferences.edit().putString("pref_lgt_login", login).putString("pref_lgt_passwd", password).commit();
        loadAccount();
    }

    /** Fetches the account info as TrackerMainFragment's reload does, then the devices. */
    private void loadAccount() {
        // The form is hidden while the request runs and shown again only if the reply fails the
        // servers check.
        loginLayout.setVisibility(View.GONE);
        statusText.setText(R.string.loading);
        String login = preferences.getString("pref_lgt_login", "");
        String password = preferences.getString("pref_lgt_passwd", "");
        Connection.TaskAccountInfoThread accountInfo = new Connection.TaskAccountInfoThread(this);
        // Only a reply carrying a servers key counts as a successful login; anything else leaves
        // the list and caches untouched.
        accountInfo.delegate = reply -> {
            if (!hasServers(reply)) {
                statusText.setText(R.string.login_failed);
                loginLayout.setVisibility(View.VISIBLE);
                return;
            }
            // On success, the servers list and default server go to App_Application, the reply is
            // cached per login under last_req_ plus the login, and tariff parameters are read from
            // it before devices load.
            App_Application.getInstance().setServers(reply);
            App_Application.getInstance().setDefaultServer(reply);
            preferences.edit().putString("last_req_" + login, reply).commit();
            new TarifParams(this).setParamsFromJson(reply);
            loadDevices();
        };
        // Parameters are set before start so the thread has them when the request begins.
        accountInfo.setParams(login, password, Commons.getCurrentLocale(this), "");
        accountInfo.start();
    }

    /** A refused login or a failed request has no servers list. */
    private static boolean hasServers(String reply) {
        try {
            // Null, empty, non-object text and an object without servers all give false; a parse
            // error is caught, not thrown.
            return reply != null && !reply.isEmpty() && new JSONObject(reply).has("servers");
        } catch (JSONException e) {
            return false;
        }
    }

    private void loadDevices() {
        // The handler is bound to the main looper explicitly, so showDevices runs on the main
        // thread whichever thread called this.
        Handler handler = new Handler(Looper.getMainLooper());
        App_Application.getInstance().getExecutorService().execute(() -> {
            // The same account parameters with an empty imei serve both requests, which run one
            // after the other.
            Map<String, String> params = Commons.accountParams(this, "");
            String list = HttpTools.get_https_post_response(this, WebApi.getPhpPath(this, "devices"), params);
            // The positions reply is not checked; it is only cached next to a good device list,
            // for openZoneEditor to centre the map.
            String positions = HttpTools.get_https_post_response(this, WebApi.getPhpPath(this, "positions"), params);
            handler.post(() -> showDevices(list, positions));
        });
    }

    private void showDevices(String list, String positions) {
        ArrayList<Commons.DeviceInfo> parsed = null;
        try {
            // Only a reply starting with this exact prefix is parsed; any other text, including an
            // empty reply, leaves parsed null.
            if (list.startsWith("[{\"result\":1000}")) {
                // all is true, so disabled devices are listed too.
                parsed = Commons.ParseDevices(this, list, true);
            }
        } catch (JSONException e) {
            Logger.e(Tag, "Bad devices reply", e, false);
        }
        // On any failure the previous list stays on screen; only the status text changes.
        if (parsed == null) {
            statusText.setText(R.string.no_send_data_error);
            return;
        }
        // Both replies are cached only after a good parse, so a failed load keeps the last good
        // cache.
        preferences.edit().putString("pref_devices_list", list).putString("multiple_device_position", positions).commit();
        devices.clear();
        devices.addAll(parsed);
        ArrayList<String> rows = new ArrayList<>();
        for (Commons.DeviceInfo device : devices) {
            // Rows read as name then model in brackets: a device named Van with model X1 shows as
            // "Van (X1)".
            rows.add(device.GetDeviceName() + " (" + device.GetModel() + ")");
        }
        devicesList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        statusText.setText(getString(R.string.devices_count, devices.size()));
    }

    // ####################### Zone editor #########################

    private TrackerPathViewModel pathViewModel;
    private View zoneLayout;
    private MapView mapView;
    private CustomPaintingSurface paintingSurface;
    private AppCompatSpinner zoneSpinner;
    private Button drawButton;
    private Button paramsButton;
    /**
     * Replaced on every openZoneEditor; the single store that the zone accessors, setZone and both
     * dialogs read and write.
     */
    private GeoZone geoZone;
    private String zoneDeviceCode;
    /**
     * The last rectangle drawn, held until the zone dialog saves it into a zone number.
     */
    private GeoZone.ZoneD drawnZone;
    /**
     * Kept so the dialog's click handler can dismiss it.
     */
    private AlertDialog zoneDialog;
    private AlertDialog paramsDialog;

    /** Shows the zone editor in place of the list and loads the device's zones and alarm settings. */
    void openZoneEditor(String deviceCode) {
        // The view, osmdroid settings, listeners and LiveData observer are set up only on the
        // first open, so a single observer is ever registered; later opens only reset state.
        if (zoneLayout == null) {
            // osmdroid keeps its tile cache in the app's map folder and names the app to tile servers.
            File mapFolder = new File(preferences.getString("pref_map_folder", Commons.getMapPath(this)));
            Configuration.getInstance().setUserAgentValue(BuildConfig.APPLICATION_ID);
            Configuration.getInstance().setOsmdroidBasePath(mapFolder);
            Configuration.getInstance().setOsmdroidTileCache(new File(mapFolder, "tiles"));
            // A ViewStub can inflate only once, and the null check on zoneLayout keeps it from
            // being asked again.
            zoneLayout = ((ViewStub) findViewById(R.id.zone_stub)).inflate();
            mapView = zoneLayout.findViewById(R.id.zone_map);
            mapView.setMultiTouchControls(true);
            paintingSurface = zoneLayout.findViewById(R.id.painting_surface);
            paintingSurface.init(mapView, new PaintingClickListener());
            zoneSpinner = zoneLayout.findViewById(R.id.zone_spinner);
            drawButton = zoneLayout.findViewById(R.id.zone_draw_button);
            // Toggles the overlay the rectangle is dragged on; onClickTask hides it again once a
            // rectangle is done.
            drawButton.setOnClickListener(view -> paintingSurface.setVisibility(paintingSurface.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
            paramsButton = zoneLayout.findViewById(R.id.zone_params_button);
            // Spinner positions 0 to 3 stand for zone numbers 1 to 4.
            paramsButton.setOnClickListener(view -> showParamsDialog(zoneSpinner.getSelectedItemPosition() + 1));
            // Closing only hides the editor; geoZone keeps its zones until the next open replaces
            // it.
            zoneLayout.findViewById(R.id.zone_close_button).setOnClickListener(view -> {
                zoneLayout.setVisibility(View.GONE);
                devicesList.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.devices_count, devices.size()));
            });
            // The view model is scoped to this activity, and observing with this ties deliveries
            // to the activity's lifecycle.
            pathViewModel = new ViewModelProvider(this).get(TrackerPathViewModel.class);
            pathViewModel.geoZoneMutableLiveData.observe(this, this::showZones);
        }
        devicesList.setVisibility(View.GONE);
        zoneLayout.setVisibility(View.VISIBLE);
        paintingSurface.setVisibility(View.GONE);
        // Both buttons stay off until showZones gets data, so neither dialog can open on a GeoZone
        // still loading.
        drawButton.setEnabled(false);
        paramsButton.setEnabled(false);
        statusText.setText(R.string.zone_loading);
        zoneDeviceCode = deviceCode;
        // Centres on the device's position from the cached positions reply; with no match the map
        // keeps its view, and with several matches the last one wins.
        for (DeviceModel model : pathViewModel.parseDeviceModel(preferences.getString("multiple_device_position", ""))) {
            if (model.getCode().equals(deviceCode)) {
                mapView.getController().setZoom(15.0);
                mapView.getController().setCenter(new GeoPoint(model.getLatitude(), model.getLongitude()));
            }
        }
        // A fresh GeoZone per open keeps one device's zones from carrying over to another; the
        // view model fills it and emits it, or null, to showZones.
        geoZone = new GeoZone(this);
        pathViewModel.loadGeozonesData(deviceCode, geoZone);
    }

    /** Draws the loaded zones and lists them for choice; null means they could not be loaded. */
    private void showZones(GeoZone zones) {
        if (zones == null) {
            // The failure code is read from the geoZone field, the object loadGeozonesData was
            // given.
            statusText.setText(getString(R.string.zone_load_failed, geoZone.getResultCode()));
            return;
        }
        // Clears every overlay before redrawing, so zones do not stack up after each save.
        mapView.getOverlays().clear();
        ArrayList<String> titles = new ArrayList<>();
        // A title is made for all four zones, even unavailable ones, so spinner positions always
        // match zone numbers.
        for (int number = 1; number <= 4; number++) {
            titles.add(getString(R.string.zone_title, number, zoneName(number)));
            GeoZone.ZoneD zone = zone(number);
            if (zone != null && zone.isAvailabe()) {
                // left = north, top = west, right = south, bottom = east
                Polygon polygon = new Polygon();
                // GeoPoint takes latitude then longitude, so getLeft and getRight serve as
                // latitudes and getTop and getBottom as longitudes, giving corners north-west,
                // north-east, south-east, south-west.
                polygon.setPoints(new ArrayList<>(Arrays.asList(new GeoPoint(zone.getLeft(), zone.getTop()), new GeoPoint(zone.getLeft(), zone.getBottom()),
                        new GeoPoint(zone.getRight(), zone.getBottom()), new GeoPoint(zone.getRight(), zone.getTop()))));
                polygon.getFillPaint().setColor(ContextCompat.getColor(this, R.color.zone_fill));
                polygon.getOutlinePaint().setColor(ContextCompat.getColor(this, R.color.zone_stroke));
                polygon.setTitle(zoneName(number));
                mapView.getOverlays().add(polygon);
            }
        }
        // The choice is read before the adapter is replaced, because a new adapter resets it; -1
        // for no choice becomes 0, zone 1.
        int selected = Math.max(zoneSpinner.getSelectedItemPosition(), 0);
        zoneSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, titles));
        zoneSpinner.setSelection(selected);
        mapView.invalidate();
        drawButton.setEnabled(true);
        paramsButton.setEnabled(true);
        statusText.setText(getString(R.string.zone_device, zoneDeviceCode));
    }

    /** Gets the rectangle drawn on the painting surface. */
    class PaintingClickListener {

        /** Makes the zone from the four corners and opens the zone dialog for the chosen zone number. */
        void onClickTask(CustomPaintingSurface surface, GeoPoint first, GeoPoint second, GeoPoint third, GeoPoint fourth, BoundingBox bounds) {
            // Hides the drawing overlay, so a further rectangle needs another press of the draw
            // button.
            surface.setVisibility(View.GONE);
            Polygon polygon = new Polygon();
            polygon.setPoints(new ArrayList<>(Arrays.asList(first, second, third, fourth)));
            // The bounds argument is only logged; the zone comes from the four corners alone.
            drawnZone = geoZone.getZoneFromPolygon(polygon);
            Logger.v(Tag, "Zone drawn: " + drawnZone + " in the map's bounds " + bounds, false);
            showZoneDialog(zoneSpinner.getSelectedItemPosition() + 1);
        }
    }

    private void showZoneDialog(int number) {
        View view = getLayoutInflater().inflate(R.layout.zone_dialog_layout, null);
        AppCompatEditText nameEdit = view.findViewById(R.id.zone_name_edit);
        MaterialSwitch alarmSwitch = view.findViewById(R.id.zone_alarm_switch);
        MaterialAutoCompleteTextView typeDropdown = view.findViewById(R.id.zone_notify_dropdown);
        String[] types = getResources().getStringArray(R.array.zone_notify_types);
        typeDropdown.setSimpleItems(types);
        nameEdit.setText(zoneName(number));
        // Only ALARM_ON shows as on; any other stored value shows as off.
        alarmSwitch.setChecked(alarmOn(number) == GeoZone.ALARM_ON);
        // Types are stored as ALARM_TYPE_EMAIL plus an index into zone_notify_types, so
        // ALARM_TYPE_EMAIL + 1 selects the second entry; out-of-range values leave the dropdown
        // blank.
        int type = alarmType(number) - GeoZone.ALARM_TYPE_EMAIL;
        // Passing false keeps the dropdown from filtering and popping up its list on text set by
        // code.
        if (type >= 0 && type < types.length) typeDropdown.setText(types[type], false);
        ZoneDialogClickListener listener = new ZoneDialogClickListener(this, nameEdit, number, alarmSwitch, typeDropdown, types);
        view.findViewById(R.id.zone_save_button).setOnClickListener(listener);
        view.findViewById(R.id.zone_cancel_button).setOnClickListener(listener);
        zoneDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.zone_title, number, zoneName(number))).setView(view).show();
    }

    /** Save writes the drawn zone, its name, alarm switch and notify type into zone number index and sends them. */
    public void onZoneDialogClick(AppCompatEditText text, int index, MaterialSwitch toggle, MaterialAutoCompleteTextView dropdown, String[] items, View view) {
        zoneDialog.dismiss();
        // Save and cancel share one listener; both close the dialog, and only the save button's id
        // goes on to write.
        if (view.getId() != R.id.zone_save_button) return;
        String name = text.getText() == null ? "" : text.getText().toString().trim();
        // The text is matched back to its index; text matching no entry gives -1, which keeps the
        // zone's stored type.
        int type = Arrays.asList(items).indexOf(dropdown.getText().toString());
        // The stored state is kept; shape, name, alarm switch and type are replaced.
        setZone(index, drawnZone, name, state(index), toggle.isChecked() ? GeoZone.ALARM_ON : GeoZone.ALARM_OFF,
                type < 0 ? alarmType(index) : type + GeoZone.ALARM_TYPE_EMAIL);
        // The in-memory zone is updated first, then the zone and all settings are sent, then the
        // map redraws from memory without waiting for the server.
        geoZone.saveZone(zoneDeviceCode, index, state(index), drawnZone, name);
        geoZone.saveAllSettings(zoneDeviceCode);
        showZones(geoZone);
    }

    private void showParamsDialog(int number) {
        View view = getLayoutInflater().inflate(R.layout.zone_params_dialog, null);
        RadioButton outside = view.findViewById(R.id.params_outside_radio);
        RadioButton inside = view.findViewById(R.id.params_inside_radio);
        TextView label = view.findViewById(R.id.params_label);
        MaterialCheckBox alarmCheck = view.findViewById(R.id.params_alarm_check);
        label.setText(getString(R.string.zone_title, number, zoneName(number)));
        // The zone number rides on the label's tag; onParamsDialogClick reads it back from there.
        label.setTag(number);
        // A stored state matching neither constant leaves both radios unchecked.
        outside.setChecked(state(number) == GeoZone.STATE_OUTSIDE_ZONE);
        inside.setChecked(state(number) == GeoZone.STATE_INNER_ZONE);
        alarmCheck.setChecked(alarmOn(number) == GeoZone.ALARM_ON);
        ParamsDialogClickListener listener = new ParamsDialogClickListener(this, outside, label, alarmCheck, inside);
        view.findViewById(R.id.params_save_button).setOnClickListener(listener);
        view.findViewById(R.id.params_cancel_button).setOnClickListener(listener);
        paramsDialog = new AlertDialog.Builder(this).setView(view).show();
    }

    /** Save writes the state (outside or inside) and the alarm switch of the zone the label is tagged with, and sends them. */
    public void onParamsDialogClick(RadioButton outside, TextView label, MaterialCheckBox checkBox, RadioButton inside, View view) {
        paramsDialog.dismiss();
        if (view.getId() != R.id.params_save_button) return;
        int number = (Integer) label.getTag();
        // With neither radio checked, the stored state is kept.
        int state = outside.isChecked() ? GeoZone.STATE_OUTSIDE_ZONE : inside.isChecked() ? GeoZone.STATE_INNER_ZONE : state(number);
        // Shape, name and notify type are written back unchanged; only state and alarm switch can
        // differ, so no redraw follows.
        setZone(number, zone(number), zoneName(number), state, checkBox.isChecked() ? GeoZone.ALARM_ON : GeoZone.ALARM_OFF, alarmType(number));
        geoZone.saveZone(zoneDeviceCode, number, state, zone(number), zoneName(number));
        geoZone.saveAllSettings(zoneDeviceCode);
    }

    private GeoZone.ZoneD zone(int n) {
        // Any number other than 1 to 3 falls through to zone 4, here and in the other accessors
        // and setZone.
        return n == 1 ? geoZone.getZone1() : n == 2 ? geoZone.getZone2() : n == 3 ? geoZone.getZone3() : geoZone.getZone4();
    }

    private String zoneName(int n) {
        return n == 1 ? geoZone.getZoneName1() : n == 2 ? geoZone.getZoneName2() : n == 3 ? geoZone.getZoneName3() : geoZone.getZoneName4();
    }

    private int state(int n) {
        return n == 1 ? geoZone.getStateObjectZone1() : n == 2 ? geoZone.getStateObjectZone2() : n == 3 ? geoZone.getStateObjectZone3() : geoZone.getStateObjectZone4();
    }

    private int alarmOn(int n) {
        return n == 1 ? geoZone.getAlarmZoneOn1() : n == 2 ? geoZone.getAlarmZoneOn2() : n == 3 ? geoZone.getAlarmZoneOn3() : geoZone.getAlarmZoneOn4();
    }

    private int alarmType(int n) {
        return n == 1 ? geoZone.getAlarmZoneType1() : n == 2 ? geoZone.getAlarmZoneType2() : n == 3 ? geoZone.getAlarmZoneType3() : geoZone.getAlarmZoneType4();
    }

    /**
     * Writes all five fields of one zone at once, so callers pass the current values of fields
     * they keep.
     */
    private void setZone(int n, GeoZone.ZoneD zone, String name, int state, int alarmOn, int alarmType) {
        switch (n) {
            case 1:
                geoZone.setZone1(zone);
                geoZone.setZoneName1(name);
                geoZone.setStateObjectZone1(state);
                geoZone.setAlarmZoneOn1(alarmOn);
                geoZone.setAlarmZoneType1(alarmType);
                break;
            case 2:
                geoZone.setZone2(zone);
                geoZone.setZoneName2(name);
                geoZone.setStateObjectZone2(state);
                geoZone.setAlarmZoneOn2(alarmOn);
                geoZone.setAlarmZoneType2(alarmType);
                break;
            case 3:
                geoZone.setZone3(zone);
                geoZone.setZoneName3(name);
                geoZone.setStateObjectZone3(state);
                geoZone.setAlarmZoneOn3(alarmOn);
                geoZone.setAlarmZoneType3(alarmType);
                break;
            default:
                geoZone.setZone4(zone);
                geoZone.setZoneName4(name);
                geoZone.setStateObjectZone4(state);
                geoZone.setAlarmZoneOn4(alarmOn);
                geoZone.setAlarmZoneType4(alarmType);
                break;
        }
    }

    // ####################### Report worker #########################

    /** The report worker learns through App_Application's WorkerHandler whether the screen is shown. */
    @Override
    protected void onStart() {
        super.onStart();
        App_Application.getInstance().getWorkerHandler().setState(WorkerHandler.ACTIVITY_START);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onStart, so the worker sees the screen as hidden whenever it is stopped.
        App_Application.getInstance().getWorkerHandler().setState(WorkerHandler.ACTIVITY_STOP);
    }
}
