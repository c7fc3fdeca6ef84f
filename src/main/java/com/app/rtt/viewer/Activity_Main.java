package com.app.rtt.viewer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.app.rtt.deivcefragments.TrackerEditActivity;
import com.app.rtt.settings.TarifParams;
import com.lib.constants.Connection;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The launcher: asks for the account's login and password when none is stored, then fetches
 * the account info and the account's devices and lists them. A tap on a device opens its edit
 * screen.
 */
public class Activity_Main extends AppCompatActivity {

    private static final String Tag = "Activity_Main";
    private SharedPreferences preferences;
    private View loginLayout;
    private EditText loginEdit;
    private EditText passwordEdit;
    private TextView statusText;
    private ListView devicesList;
    private final ArrayList<Commons.DeviceInfo> devices = new ArrayList<>();
    /** Opens a device's edit screen; a deleted device (RESULT_OK) makes the list load again. */
    private final ActivityResultLauncher<Intent> trackerEdit = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            loadDevices(preferences.getString("pref_lgt_login", ""), preferences.getString("pref_lgt_passwd", ""));
        }
    });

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
        devicesList.setOnItemClickListener((parent, view, position, id) ->
                trackerEdit.launch(new Intent(this, TrackerEditActivity.class).putExtra("imei", devices.get(position).getImei())));

        if (preferences.getString("pref_lgt_login", "").isEmpty() || preferences.getString("pref_lgt_passwd", "").isEmpty()) {
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            loadAccount();
        }
    }

    private void onLogin() {
        String login = loginEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (login.isEmpty()) {
            loginEdit.setError(getString(R.string.empty_field));
            return;
        }
        if (password.isEmpty()) {
            passwordEdit.setError(getString(R.string.empty_field));
            return;
        }
        preferences.edit().putString("pref_lgt_login", login).putString("pref_lgt_passwd", password).commit();
        loadAccount();
    }

    /** Fetches the account info as TrackerMainFragment's reload does, then the devices. */
    private void loadAccount() {
        loginLayout.setVisibility(View.GONE);
        statusText.setText(R.string.loading);
        String login = preferences.getString("pref_lgt_login", "");
        String password = preferences.getString("pref_lgt_passwd", "");
        Connection.TaskAccountInfoThread accountInfo = new Connection.TaskAccountInfoThread(this);
        accountInfo.delegate = reply -> {
            if (!hasServers(reply)) {
                statusText.setText(R.string.login_failed);
                loginLayout.setVisibility(View.VISIBLE);
                return;
            }
            App_Application.getInstance().setServers(reply);
            App_Application.getInstance().setDefaultServer(reply);
            preferences.edit().putString("last_req_" + login, reply).commit();
            new TarifParams(this).setParamsFromJson(reply);
            loadDevices(login, password);
        };
        accountInfo.setParams(login, password, Commons.getCurrentLocale(this), "");
        accountInfo.start();
    }

    /** A refused login or a failed request has no servers list. */
    private static boolean hasServers(String reply) {
        try {
            return reply != null && !reply.isEmpty() && new JSONObject(reply).has("servers");
        } catch (JSONException e) {
            return false;
        }
    }

    private void loadDevices(String login, String password) {
        Handler handler = new Handler(Looper.getMainLooper());
        App_Application.getInstance().getExecutorService().execute(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("login", login);
            params.put("passmd", CustomTools.getMD5String(password));
            params.put("app", "mda");
            String list = HttpTools.get_https_post_response(this, WebApi.getPhpPath(this, "devices"), params);
            String positions = HttpTools.get_https_post_response(this, WebApi.getPhpPath(this, "positions"), params);
            handler.post(() -> showDevices(list, positions));
        });
    }

    private void showDevices(String list, String positions) {
        ArrayList<Commons.DeviceInfo> parsed = null;
        try {
            if (list.startsWith("[{\"result\":1000}")) {
                parsed = Commons.ParseDevices(this, list, true);
            }
        } catch (JSONException e) {
            Logger.e(Tag, "Bad devices reply", e, false);
        }
        if (parsed == null) {
            statusText.setText(R.string.no_send_data_error);
            return;
        }
        preferences.edit().putString("pref_devices_list", list).putString("multiple_device_position", positions).commit();
        devices.clear();
        devices.addAll(parsed);
        ArrayList<String> rows = new ArrayList<>();
        for (Commons.DeviceInfo device : devices) {
            rows.add(device.GetDeviceName() + " (" + device.GetModel() + ")");
        }
        devicesList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        statusText.setText(getString(R.string.devices_count, devices.size()));
    }
}
