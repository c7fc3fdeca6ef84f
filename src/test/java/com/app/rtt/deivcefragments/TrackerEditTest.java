/*
 * Robolectric end-to-end tests of the tracker edit screen, run against the in-process server from
 * AppServerRule. Each test starts the launcher Activity_Main, waits for its device list, taps a
 * row and builds TrackerEditActivity from the intent that tap records. Further steps act on the
 * main tab fragment "page0" through the v, text, click, type and select helpers, which idle the
 * main looper so posted work runs before the asserts. Results are checked in three places: in the
 * UI, in preferences, and in the server's account state, read through device() under a lock on
 * that state.
 */
package com.app.rtt.deivcefragments;

import static com.app.rtt.viewer.AppServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.rtt.viewer.Activity_Main;
import com.app.rtt.viewer.AppServerRule;
import com.app.rtt.viewer.App_Application;
import com.app.rtt.viewer.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TrackerEditTest {

    /**
     * The IMEI of the device at launcher position 0 (code a1b2c3); copiesTheImei expects it on the
     * clipboard.
     */
    private static final String CAR = "356938035643809";
    private App_Application app;
    private SharedPreferences prefs;
    @Rule
    public final AppServerRule server = new AppServerRule(true);
    private Activity_Main main;
    private TrackerEditActivity edit;
    private View page;

    @Before
    public void setUp() {
        app = (App_Application) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The launcher as the app starts it, signed in, with its device list loaded. */
    private ListView startMain() throws Exception {
        // setup() runs the full activity lifecycle. The device list is filled in later from the
        // server, so the method polls until the adapter exists.
        main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        ListView list = main.findViewById(R.id.devices_list);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Taps the device at position in the launcher's list and opens the edit screen it starts. */
    private void open(ListView list, int position) throws Exception {
        // Robolectric records the intent instead of starting the activity, so the next line takes
        // that intent and builds the edit activity from it by hand.
        list.performItemClick(null, position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        edit = Robolectric.buildActivity(TrackerEditActivity.class, intent).setup().get();
        // The main tab fragment is added later and then loads its tracker, so two waits are
        // needed: one for the fragment and one for its progress view to be hidden, before any
        // field can be read.
        waitFor(() -> edit.getSupportFragmentManager().findFragmentByTag("page0") != null);
        page = edit.getSupportFragmentManager().findFragmentByTag("page0").requireView();
        waitFor(() -> v(R.id.progress).getVisibility() == View.GONE);
    }

    private void open(int position) throws Exception {
        open(startMain(), position);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T v(int id) {
        // Unchecked cast to whatever view type the caller assigns to; a wrong type fails with
        // ClassCastException where the result is used.
        return (T) page.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void click(int id) {
        v(id).performClick();
        // Idling the main looper runs listeners and updates posted by the click, so the asserts
        // that follow see the updated button states.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((TextView) v(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void select(int id, int position) {
        ((AdapterView<?>) v(id)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject device(String code) {
        // The server thread changes this state, so reads are done under a lock on it. The deep
        // copy gives asserts a fixed snapshot, and null means the device no longer exists on the
        // server.
        synchronized (server.getState()) {
            JsonObject dev = server.getState().accounts.get("demo").device(code);
            return dev == null ? null : dev.deepCopy();
        }
    }

    private void saveAndWait() throws Exception {
        // Checking that save is enabled first makes a test fail at once when its edits were not
        // seen as changes.
        assertTrue(v(R.id.save_button).isEnabled());
        click(R.id.save_button);
        // A finished save shows the success toast and disables the save button again. Waiting for
        // both keeps a stale toast from an earlier save from satisfying the wait.
        waitFor(() -> app.getString(R.string.save_data_ok).equals(ShadowToast.getTextOfLatestToast()) && !v(R.id.save_button).isEnabled());
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Depth-first search that returns the first view of the given type, or null. The delete
     * dialog's checkbox is found this way instead of by id.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void opensTheDeviceTappedInTheLauncher() throws Exception {
        open(1);
        assertEquals("Truck", text(R.id.name_edit));
        assertEquals("GT06", text(R.id.model_edit));
        assertEquals("356938035643810", text(R.id.imei_edit));
        assertEquals(app.getString(R.string.device_enable), text(R.id.status_edit));
        assertEquals("+15550100002", text(R.id.phone_edit));
        assertEquals(R.drawable.marker_icon_7, shadowOf(((android.widget.ImageView) v(R.id.icon_image)).getDrawable()).getCreatedFromResId());
        assertEquals("Fleet", ((TextView) ((AdapterView<?>) v(R.id.group_spinner)).getSelectedView()).getText().toString());
        assertEquals("Main", text(R.id.server_spinner));
        assertEquals("8088", text(R.id.port_edit));
        assertEquals("Truck", edit.getLoadedTracker().getTrackName());
        // With nothing changed since the load, save stays disabled.
        assertFalse(v(R.id.save_button).isEnabled());
    }

    @Test
    public void editsCancelsAndSavesTheMainFields() throws Exception {
        open(0);
        type(R.id.name_edit, "Blue car");
        type(R.id.phone_edit, "+15550199999");
        // Cancel puts back the loaded values and disables save again.
        click(R.id.cancel_button);
        assertEquals("Car", text(R.id.name_edit));
        assertEquals("+15550100001", text(R.id.phone_edit));
        assertFalse(v(R.id.save_button).isEnabled());

        type(R.id.name_edit, "Blue car");
        type(R.id.phone_edit, "+15550199999");
        saveAndWait();
        assertEquals("Blue car", device("a1b2c3").get("name").getAsString());
        assertEquals("+15550199999", device("a1b2c3").get("phone").getAsString());

        // Group position 1 is saved below as group 1, named Fleet.
        select(R.id.group_spinner, 1);
        click(R.id.model_edit);
        SearchModelFragment search = (SearchModelFragment) edit.getSupportFragmentManager().findFragmentByTag("page0").getChildFragmentManager().findFragmentByTag("search");
        ListView models = search.requireView().findViewById(R.id.model_list);
        // The model search lists 5 models. The filter "gt0" leaves 2, and the second of them is
        // GT06N, which the server stores as model 28.
        waitFor(() -> models.getAdapter() != null && models.getCount() == 5);
        ((TextView) search.requireView().findViewById(R.id.model_search_edit)).setText("gt0");
        assertEquals(2, models.getCount());
        models.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GT06N", text(R.id.model_edit));

        click(R.id.icon_image);
        IconSelectFragment icons = (IconSelectFragment) edit.getSupportFragmentManager().findFragmentByTag("page0").getChildFragmentManager().findFragmentByTag("icon");
        ((AdapterView<?>) icons.requireView().findViewById(R.id.icon_grid)).performItemClick(null, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.marker_icon_5, shadowOf(((android.widget.ImageView) v(R.id.icon_image)).getDrawable()).getCreatedFromResId());

        MaterialAutoCompleteTextView servers = v(R.id.server_spinner);
        // setText with filtering off leaves the dropdown closed. The item click listener is then
        // called directly with position 1, which the server stores as server 2.
        servers.setText("Reserve", false);
        servers.getOnItemClickListener().onItemClick(null, null, 1, 1);
        saveAndWait();
        JsonObject car = device("a1b2c3");
        assertEquals(1, car.get("group").getAsInt());
        assertEquals("Fleet", car.get("group_name").getAsString());
        assertEquals(28, car.get("model_id").getAsInt());
        assertEquals("GT06N", car.get("model").getAsString());
        assertEquals(5, car.get("icon").getAsInt());
        assertEquals(2, car.get("server").getAsInt());
        // the stored device list follows, so the icon shows again after leaving and coming back
        waitFor(() -> prefs.getString("pref_devices_list", "").contains("\"icon\":5"));
        // Cancel after the save restores the saved group
        type(R.id.name_edit, "Car");
        // The group spinner stays at the saved position 1 and does not return to the one first
        // loaded, so cancel restores the last saved state.
        click(R.id.cancel_button);
        assertEquals(1, ((AdapterView<?>) v(R.id.group_spinner)).getSelectedItemPosition());
        assertFalse(v(R.id.save_button).isEnabled());
    }

    @Test
    public void deletesOnlyOnceTheTermsAreTicked() throws Exception {
        ListView list = startMain();
        open(list, 2);
        click(R.id.delete_button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The delete button in the dialog stays disabled until its checkbox is ticked.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        find(dialog.getWindow().getDecorView(), CheckBox.class).setChecked(true);
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> edit.isFinishing());
        assertNull(device("g7h8i9"));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(app.getString(R.string.del_tacker_success), ShadowToast.getTextOfLatestToast());
        // back in the launcher the list no longer has it
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getCount() == 4);
    }

    @Test
    public void reloadsTheServerList() throws Exception {
        open(0);
        synchronized (server.getState()) {
            // The account gets a fourth server row on the server side, and the reload should pick
            // it up.
            server.getState().accounts.get("demo").data.getAsJsonArray("servers").add(JsonParser.parseString("[4,\"Backup\",\"h\",\"1\"]"));
        }
        click(R.id.reload_button);
        MaterialAutoCompleteTextView servers = v(R.id.server_spinner);
        waitFor(() -> servers.getAdapter().getCount() == 4 && v(R.id.progress).getVisibility() == View.GONE);
        assertEquals("Backup", servers.getAdapter().getItem(3));
        // After the reload the current choice is still Main.
        assertEquals("Main", text(R.id.server_spinner));
    }

    @Test
    public void choosesAnSmsSetAndMovesTheCollectionsThroughAFile() throws Exception {
        // Collections are stored per account under this key. Alarm is assigned to another device,
        // so device a1b2c3 starts at spinner position 0.
        prefs.edit().putString("sms_collection_demo", "[{\"id\":1,\"name\":\"Basic\",\"description\":\"\",\"assignedTrackers\":[],"
                + "\"smsList\":[{\"name\":\"Locate\",\"command\":\"where#\"}]},{\"id\":2,\"name\":\"Alarm\",\"description\":\"\","
                + "\"assignedTrackers\":[\"d4e5f6\"],\"smsList\":[]}]").commit();
        open(0);
        AdapterView<?> sms = v(R.id.sms_spinner);
        // The spinner holds one entry more than the two collections, and position 1 is Basic.
        assertEquals(3, sms.getCount());
        assertEquals(0, sms.getSelectedItemPosition());
        select(R.id.sms_spinner, 1);
        saveAndWait();
        ArrayList<SmsCollection> stored = new Gson().fromJson(prefs.getString("sms_collection_demo", ""), new TypeToken<ArrayList<SmsCollection>>() { }.getType());
        assertEquals(2, stored.size());
        // Saving assigned a1b2c3 to Basic and left its SMS command as it was.
        assertTrue(stored.get(0).isTrackerAssigned("a1b2c3"));
        assertEquals("where#", stored.get(0).getSmsList().get(0).getCommand());

        File file = new File(app.getFilesDir(), "sms.json");
        assertTrue(SmsCollection.exportToFile(stored, file.getPath()));
        // Export and import by path and through DocumentFile must both return an equal list.
        assertEquals(stored, SmsCollection.importFromFile(file.getPath()));
        assertEquals(stored, SmsCollection.importFromFile(app, DocumentFile.fromFile(file)));
        new RandomAccessFile(file, "rw").setLength(0);
        // An empty file is read as an empty list, not as null.
        assertTrue(SmsCollection.importFromFile(file.getPath()).isEmpty());
        // A file one byte past 20 MiB is refused, and both import paths return null.
        new RandomAccessFile(file, "rw").setLength(20 * 1024 * 1024 + 1);
        assertNull(SmsCollection.importFromFile(file.getPath()));
        assertNull(SmsCollection.importFromFile(app, DocumentFile.fromFile(file)));
    }

    @Test
    public void copiesTheImei() throws Exception {
        open(0);
        click(R.id.imei_edit);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(CAR, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.imei_copy_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changesAFriendInTheSheet() throws Exception {
        open(0);
        TrackerFriendViewModel model = new androidx.lifecycle.ViewModelProvider(edit).get(TrackerFriendViewModel.class);
        // The sheet uses the friends loaded into this view model, so the test waits for them
        // first.
        waitFor(() -> model.getFriendsData().getValue() != null);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(v(R.id.friends_bottom_sheet));
        // With no phone number the friend button only shows a toast and the sheet stays hidden.
        type(R.id.phone_edit, "");
        click(R.id.friend_button);
        assertEquals(app.getString(R.string.sms_enter_phone), ShadowToast.getTextOfLatestToast());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());

        type(R.id.phone_edit, "+15550100001");
        click(R.id.friend_button);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        RecyclerView friends = v(R.id.friend_recycle);
        // Without a measure and layout pass the RecyclerView creates no view holders, so
        // findViewHolderForAdapterPosition would return null.
        friends.measure(0, 0);
        friends.layout(0, 0, 400, 400);
        // Row 1 is the second friend, who starts unticked. Ticking him counts as an unsaved
        // change.
        CheckBox bob = (CheckBox) friends.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("bob", bob.getText().toString());
        assertFalse(bob.isChecked());
        bob.performClick();
        assertTrue(v(R.id.save_button).isEnabled());
        // Back first closes the open sheet and does not leave the screen. Idling for a second lets
        // the sheet reach the hidden state.
        edit.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        assertFalse(edit.isFinishing());
        saveAndWait();
        // The save sends the friend ticked in the sheet as 1 and keeps the first friend at 1.
        assertEquals(1, device("a1b2c3").getAsJsonObject("friends").get("bob").getAsInt());
        assertEquals(1, device("a1b2c3").getAsJsonObject("friends").get("alice").getAsInt());
    }

    @Test
    public void cancelRestoresTheSmsSetAndTheFriendsChangedInTheSheet() throws Exception {
        prefs.edit().putString("sms_collection_demo", "[{\"id\":1,\"name\":\"Basic\",\"assignedTrackers\":[],\"smsList\":[]}]").commit();
        open(0);
        TrackerFriendViewModel model = new androidx.lifecycle.ViewModelProvider(edit).get(TrackerFriendViewModel.class);
        waitFor(() -> model.getFriendsData().getValue() != null);
        select(R.id.sms_spinner, 1);
        click(R.id.friend_button);
        RecyclerView sheet = v(R.id.friend_recycle);
        sheet.measure(0, 0);
        sheet.layout(0, 0, 400, 400);
        // The tick on the second friend is applied from the sheet, and then the whole edit is
        // cancelled.
        sheet.findViewHolderForAdapterPosition(1).itemView.performClick();
        click(R.id.friend_bottom_apply_button);
        click(R.id.cancel_button);
        assertEquals(0, ((AdapterView<?>) v(R.id.sms_spinner)).getSelectedItemPosition());
        assertFalse(model.getTracker().getValue().getFriends().contains("bob"));
        // Cancel undoes both the SMS choice and the applied friend change, and leaves nothing left
        // to save or cancel.
        assertFalse(v(R.id.save_button).isEnabled() || v(R.id.cancel_button).isEnabled());
    }

    @Test
    public void friendsSavedOnOneTabStayAfterASaveOnTheOther() throws Exception {
        open(0);
        TrackerFriendViewModel model = new androidx.lifecycle.ViewModelProvider(edit).get(TrackerFriendViewModel.class);
        waitFor(() -> model.getFriendsData().getValue() != null);
        // the main tab's sheet shows the tracker to bob too
        click(R.id.friend_button);
        RecyclerView sheet = v(R.id.friend_recycle);
        sheet.measure(0, 0);
        sheet.layout(0, 0, 400, 400);
        sheet.findViewHolderForAdapterPosition(1).itemView.performClick();
        saveAndWait();
        // the friends tab shows bob, and its save keeps him while hiding the tracker from alice
        ((TabLayout) edit.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        View friendsPage = edit.getSupportFragmentManager().findFragmentByTag("page2").requireView();
        RecyclerView friends = friendsPage.findViewById(R.id.recycler_view);
        // The friends tab fills its list later, so measure, layout and the checkbox check are
        // repeated until the second friend shows as ticked.
        waitFor(() -> {
            friends.measure(0, 0);
            friends.layout(0, 0, 400, 400);
            return ((CheckBox) friends.findViewHolderForAdapterPosition(1).itemView).isChecked();
        });
        // Unticking row 0 hides the tracker from the first friend, and the tab's own save sends
        // the change.
        friends.findViewHolderForAdapterPosition(0).itemView.performClick();
        friendsPage.findViewById(R.id.save_button).performClick();
        waitFor(() -> !friendsPage.findViewById(R.id.save_button).isEnabled());
        assertEquals(0, device("a1b2c3").getAsJsonObject("friends").get("alice").getAsInt());
        assertEquals(1, device("a1b2c3").getAsJsonObject("friends").get("bob").getAsInt());
        // a later save on the main tab sends the friends just saved
        ((TabLayout) edit.findViewById(R.id.tabs)).getTabAt(0).select();
        type(R.id.name_edit, "Blue car");
        // A save from the main tab must send the friends the other tab just saved. Otherwise the
        // first friend would go back to 1.
        saveAndWait();
        assertEquals(0, device("a1b2c3").getAsJsonObject("friends").get("alice").getAsInt());
        assertEquals(1, device("a1b2c3").getAsJsonObject("friends").get("bob").getAsInt());
    }

    @Test
    public void saveAndCancelFollowWhatDiffersFromTheLoadedTracker() throws Exception {
        open(0);
        int changed = app.getColor(R.color.colorChanged);
        type(R.id.name_edit, "Car 2");
        assertTrue(v(R.id.save_button).isEnabled() && v(R.id.cancel_button).isEnabled());
        // A field that differs from the loaded tracker is drawn in the changed color.
        assertEquals(changed, ((TextView) v(R.id.name_edit)).getCurrentTextColor());
        type(R.id.name_edit, "Car");
        // Typing the loaded name back makes the field equal again, so save and cancel are disabled
        // and the normal text color returns.
        assertFalse(v(R.id.save_button).isEnabled() || v(R.id.cancel_button).isEnabled());
        assertEquals(app.getColor(R.color.color_text), ((TextView) v(R.id.name_edit)).getCurrentTextColor());
        select(R.id.group_spinner, 1);
        assertTrue(v(R.id.save_button).isEnabled());
        select(R.id.group_spinner, 0);
        assertFalse(v(R.id.save_button).isEnabled());
        MaterialAutoCompleteTextView servers = v(R.id.server_spinner);
        servers.setText("Test", false);
        // Server position 2 differs from the loaded server, so its text also takes the changed
        // color.
        servers.getOnItemClickListener().onItemClick(null, null, 2, 2);
        assertEquals(changed, servers.getCurrentTextColor());
        // leaving with the change asks first
        edit.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.tracker_edit_unsaved), message(ShadowDialog.getLatestDialog()));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void anEmptyPhoneHidesTheTrackerFromAllFriends() throws Exception {
        open(0);
        // Saving with an empty phone stores the empty phone and sets every friend to 0.
        type(R.id.phone_edit, "");
        saveAndWait();
        JsonObject car = device("a1b2c3");
        assertEquals("", car.get("phone").getAsString());
        assertEquals(0, car.getAsJsonObject("friends").get("alice").getAsInt());
        assertEquals(0, car.getAsJsonObject("friends").get("bob").getAsInt());
    }

    @Test
    public void deleteIsRefusedWithAPinAndReportsAFailedRequest() throws Exception {
        synchronized (server.getState()) {
            // While the account's tariff has an apppass value, delete only shows a dialog saying
            // the option is not available, and the device stays.
            server.getState().accounts.get("demo").data.getAsJsonObject("tariff").addProperty("apppass", 1234);
        }
        open(0);
        click(R.id.delete_button);
        assertEquals(app.getString(R.string.option_not_available1), message(ShadowDialog.getLatestDialog()));
        assertNotNull(device("a1b2c3"));

        // without the PIN, a delete the server refuses keeps the screen
        synchronized (server.getState()) {
            // Adding null stores a JSON null for apppass, and reopening the screen makes it read
            // the tariff again.
            server.getState().accounts.get("demo").data.getAsJsonObject("tariff").add("apppass", null);
        }
        open(0);
        synchronized (server.getState()) {
            // The device is removed on the server only, so the screen still shows it but the
            // delete request fails.
            server.getState().accounts.get("demo").devices.remove("a1b2c3");
        }
        click(R.id.delete_button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), CheckBox.class).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> app.getString(R.string.del_tacker_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        // A failed delete shows the error toast, keeps the screen open and hides the progress
        // view.
        assertEquals(View.GONE, v(R.id.progress).getVisibility());
    }

    @Test
    public void withoutANetworkNothingIsSent() throws Exception {
        open(0);
        // With no active network the screen sends nothing: delete shows a dialog, and model search
        // and reload only show a toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.delete_button);
        assertEquals(app.getString(R.string.del_tacker_no_internet), message(ShadowDialog.getLatestDialog()));
        click(R.id.model_edit);
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(edit.getSupportFragmentManager().findFragmentByTag("page0").getChildFragmentManager().findFragmentByTag("search"));
        // Resetting the toasts makes the next check see the reload's own toast and not the one
        // left from the model click.
        ShadowToast.reset();
        click(R.id.reload_button);
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // The device is still on the server, so nothing was deleted.
        assertNotNull(device("a1b2c3"));
    }

    @Test
    public void noServersAndNoStoredLoginLeaveTheScreenUsable() throws Exception {
        ListView list = startMain();
        // The app's server list is emptied after the launcher has loaded and before the edit
        // screen opens, so the server field shows nothing.
        app.setServers("{\"servers\":[]}");
        open(list, 0);
        assertEquals("", text(R.id.server_spinner));
        // With the stored login removed, a reload must still end with the progress view hidden and
        // the screen usable.
        prefs.edit().remove("pref_lgt_login").commit();
        click(R.id.reload_button);
        assertEquals(View.GONE, v(R.id.progress).getVisibility());
    }
}
