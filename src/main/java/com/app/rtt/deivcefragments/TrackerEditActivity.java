/*
 * Keeps two copies of one tracker's server record, one as received and one for the pages to
 * change. It shows the pages as fragments tagged "page" plus their number, one at a time as the
 * tabs switch. The pages' unsaved flags collect in updated, which the back handler reads before
 * leaving. Every network call runs on a plain thread and posts its result back through a
 * main-looper Handler.
 */
package com.app.rtt.deivcefragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.app.rtt.viewer.Commons;
import com.app.rtt.viewer.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The edit screen of one tracker, started with the extra "imei". It loads the tracker's record
 * from the server, then shows its pages as tabs: TrackerMainFragment (page 0) and
 * TrackerFriendFragment (page 2). The pages edit getTracker() and compare it with
 * getLoadedTracker(), and tell their unsaved state through setUpdated.
 */
public class TrackerEditActivity extends AppCompatActivity {

    /** The pages in tab order. */
    private static final int[] PAGES = {0, 2};
    private String imei;
    private Tracker tracker;
    private Tracker loadedTracker;
    /**
     * Maps a page number to its unsaved flag, set by the pages through setUpdated. A page that
     * never reported counts as saved.
     */
    private final SparseBooleanArray updated = new SparseBooleanArray();
    private ProgressBar progressBar;
    private TabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracker_edit_activity);
        imei = getIntent().getStringExtra("imei");
        progressBar = findViewById(R.id.load_progress);
        tabs = findViewById(R.id.tabs);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions index PAGES, so tab 0 shows page 0 and tab 1 shows page 2.
                showPage(PAGES[tab.getPosition()]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Registered with this activity as owner and enabled from the start, so every back press
        // goes through onBack.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBack();
            }
        });
        // The view model is scoped to this activity. Any page that asks the activity's
        // ViewModelProvider for it gets this instance with the imei already set.
        new ViewModelProvider(this).get(TrackerFriendViewModel.class).setImei(imei);

        if (savedInstanceState != null && savedInstanceState.containsKey("tracker")) {
            // The pages come back with the activity; they need both trackers.
            tracker = new Gson().fromJson(savedInstanceState.getString("tracker"), Tracker.class);
            loadedTracker = new Gson().fromJson(savedInstanceState.getString("loaded_tracker"), Tracker.class);
            tabs.setVisibility(View.VISIBLE);
            // The page under the selected tab is shown through the same PAGES mapping a tap uses.
            showPage(PAGES[tabs.getSelectedTabPosition()]);
        } else {
            // A fresh start loads the record from the server. So does a recreation before the
            // record arrived, because onSaveInstanceState writes nothing while loadedTracker is
            // null.
            loadTracker();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both copies are stored, so restored pages still see the edits and can compare them with
        // the server's version.
        if (loadedTracker != null) {
            outState.putString("tracker", new Gson().toJson(tracker));
            outState.putString("loaded_tracker", new Gson().toJson(loadedTracker));
        }
    }

    /**
     * Fetches the tracker's record, [{"result":1000,"data":{Tracker's fields}}], then adds the
     * pages. Without the record the screen closes.
     */
    private void loadTracker() {
        progressBar.setVisibility(View.VISIBLE);
        Handler handler = new Handler(Looper.getMainLooper());
        Map<String, String> params = Commons.accountParams(this, imei);
        new Thread(() -> {
            String reply = HttpTools.get_https_post_response(this, WebApi.getPhpPath(this, "tracker"), params);
            String record = null;
            try {
                JSONObject answer = new JSONArray(reply).getJSONObject(0);
                if (answer.getInt("result") == 1000) {
                    record = answer.getJSONObject("data").toString();
                }
            } catch (JSONException e) {
                record = null;
            }
            String data = record;
            handler.post(() -> {
                // The activity may have been closed while the request ran, and the rest would work
                // on its window and fragment manager.
                if (isDestroyed()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (data == null) {
                    CustomTools.ShowToast(this, getString(R.string.no_send_data_error));
                    finish();
                    return;
                }
                // Parsing the JSON twice gives two separate objects. Changes the pages make to
                // tracker therefore leave loadedTracker as the server sent it.
                loadedTracker = new Gson().fromJson(data, Tracker.class);
                tracker = new Gson().fromJson(data, Tracker.class);
                tabs.setVisibility(View.VISIBLE);
                // commitNow adds both pages before this block goes on, so showPage below can find
                // them by tag. The tags must be "page" plus the numbers in PAGES.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.pages, TrackerMainFragment.newInstance(imei), "page0")
                        .add(R.id.pages, TrackerFriendFragment.newInstance(imei), "page2")
                        .commitNow();
                showPage(PAGES[tabs.getSelectedTabPosition()]);
            });
        }).start();
    }

    private void showPage(int page) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Exactly one page is shown and the others are hidden rather than removed, so hidden pages
        // keep their views and entered values.
        for (int p : PAGES) {
            if (p == page) {
                transaction.show(fm.findFragmentByTag("page" + p));
            } else {
                transaction.hide(fm.findFragmentByTag("page" + p));
            }
        }
        transaction.commit();
    }

    /** The main page closes its open sheet or picker first; unsaved changes are asked about. */
    private void onBack() {
        TrackerMainFragment mainFragment = (TrackerMainFragment) getSupportFragmentManager().findFragmentByTag("page0");
        // The main page returns false when it used the press itself, and then nothing else
        // happens. True lets the unsaved check run.
        if (mainFragment != null && !mainFragment.onBack()) {
            return;
        }
        // A single page flagged true is enough for the leave-or-stay dialog. Only its positive
        // button finishes; cancel keeps the screen.
        for (int i = 0; i < updated.size(); i++) {
            if (updated.valueAt(i)) {
                new MaterialAlertDialogBuilder(this)
                        .setMessage(R.string.tracker_edit_unsaved)
                        .setPositiveButton(R.string.tracker_edit_leave, (dialog, which) -> finish())
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                return;
            }
        }
        // With no flags, or only false ones, the screen closes at once.
        finish();
    }

    /** The tracker as the pages edit it. */
    public Tracker getTracker() {
        return tracker;
    }

    /** The tracker as the server holds it. */
    public Tracker getLoadedTracker() {
        return loadedTracker;
    }

    /**
     * Pages pass their own number, 0 or 2, each time their unsaved state changes. A later call
     * overwrites the earlier flag.
     */
    public void setUpdated(int page, boolean changed) {
        updated.put(page, changed);
    }

    /**
     * Sends a page's edits: 1 the main page's fields of getTracker(), 3 the friends page's list.
     * The listener gets 0 when the server took them, on the main thread.
     */
    public void saveData(int what, OnDataSaveListener listener) {
        Map<String, String> params = Commons.accountParams(this, imei);
        String request;
        // Any value other than 1 takes the friends branch.
        if (what == 1) {
            request = "tracker_save";
            // All of these come from the edited copy, so what is sent is what the main page shows,
            // not loadedTracker.
            params.put("name", tracker.getTrackName());
            params.put("phone", tracker.getPhone());
            params.put("model", tracker.getModel());
            params.put("model_id", String.valueOf(tracker.getModelId()));
            params.put("icon", String.valueOf(tracker.getIconId()));
            params.put("group", String.valueOf(tracker.getParentId()));
            params.put("server", String.valueOf(tracker.getServerId()));
            params.put("friends", new JSONArray(tracker.getFriends()).toString());
        } else {
            request = "friends_save";
            // Maps each friend name to 1 for visible or 0 for hidden, sent as one JSON object. Two
            // friends with the same name collapse into the last one, and the HashMap keeps no
            // order.
            Map<String, Integer> friends = new HashMap<>();
            TrackerFriendFragment friendFragment = (TrackerFriendFragment) getSupportFragmentManager().findFragmentByTag("page2");
            for (TrackerFriendFragment.Friend friend : friendFragment.getFriends()) {
                friends.put(friend.getName(), friend.isVisible() ? 1 : 0);
            }
            params.put("friends", new JSONObject(friends).toString());
        }
        progressBar.setVisibility(View.VISIBLE);
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // 0 means the reply carried result 1000. 1 means anything else, including a reply that
            // is not the expected JSON array.
            int result = isDone(HttpTools.get_https_post_response(this, WebApi.getPhpPath(this, request), params)) ? 0 : 1;
            handler.post(() -> {
                progressBar.setVisibility(View.GONE);
                if (result != 0) {
                    CustomTools.ShowToast(this, getString(R.string.no_send_data_error));
                }
                // The listener is called on both outcomes, after the progress bar is hidden and
                // any error toast is shown.
                listener.onDataSaved(result);
            });
        }).start();
    }

    /** True for a reply [{"result":1000,...}]. */
    private static boolean isDone(String reply) {
        try {
            return new JSONArray(reply).getJSONObject(0).getInt("result") == 1000;
        } catch (JSONException e) {
            return false;
        }
    }

    public interface OnDataSaveListener {
        void onDataSaved(int result);
    }

    public interface OnRequestComplete {
        void onComplete(String result);
    }

    /**
     * Sets one parameter of the tracker on the server (e.g. "param_set_name" its name); the
     * listener gets the raw reply on the main thread.
     */
    public static class SetDeviceParamTask extends Thread {
        private final Context context;
        private final String imei;
        private final String param;
        private final String value;
        private final String locale;
        private final OnRequestComplete listener;

        public SetDeviceParamTask(Context context, String imei, String param, String value, String locale, OnRequestComplete listener) {
            // Only the application context is kept, so the thread holds no reference to the
            // calling activity.
            this.context = context.getApplicationContext();
            this.imei = imei;
            this.param = param;
            this.value = value;
            this.locale = locale;
            this.listener = listener;
        }

        @Override
        public void run() {
            Map<String, String> params = Commons.accountParams(context, imei);
            params.put("param", param);
            params.put("value", value);
            params.put("lang", locale);
            String reply = HttpTools.get_https_post_response(context, WebApi.getPhpPath(context, "device_param"), params);
            // The listener always runs on the main thread, so it may touch views.
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(reply));
        }
    }
}
