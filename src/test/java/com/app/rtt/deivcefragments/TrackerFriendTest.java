/*
 * Robolectric tests that drive the friends tab end to end. openFriends builds the main activity,
 * which talks to the rule's stub server, and clicks a device row. It then starts
 * TrackerEditActivity from the intent that click produced, and showFriends selects the second tab
 * and waits for loading to end. rows, row, shown and click all read the page field that
 * showFriends sets, so they may only run after it. Results are checked against the server's
 * account state and against the copy kept in the default preferences under CAR + "_friends".
 */
package com.app.rtt.deivcefragments;

import static com.app.rtt.viewer.AppServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.rtt.viewer.Activity_Main;
import com.app.rtt.viewer.AppServerRule;
import com.app.rtt.viewer.App_Application;
import com.app.rtt.viewer.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The friends tab of the tracker edit screen, opened from the launcher's list. */
@RunWith(RobolectricTestRunner.class)
public class TrackerFriendTest {

    /**
     * Prefix of the preference key for the saved friends copy; the third test removes CAR +
     * "_friends" so that no copy is left.
     */
    private static final String CAR = "356938035643809";
    private App_Application app;
    private SharedPreferences prefs;
    @Rule
    public final AppServerRule server = new AppServerRule(true);
    /**
     * Controller of the edit screen opened last. recreate() rebuilds the activity, after which
     * showFriends must run again to refresh page.
     */
    private ActivityController<TrackerEditActivity> edit;
    /**
     * Root view of the fragment tagged "page2". It is replaced on every showFriends call, so views
     * taken from an earlier page are stale after a recreate.
     */
    private View page;

    @Before
    public void setUp() {
        app = (App_Application) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Starts the app, taps the device at position in its list and shows the edit screen's friends tab. */
    private void openFriends(int position) throws Exception {
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        ListView list = main.findViewById(R.id.devices_list);
        // The adapter is set only after the device list loads, so clicking earlier would hit no
        // row.
        waitFor(() -> list.getAdapter() != null);
        // The view argument is null and position doubles as the id. Robolectric records the
        // started activity instead of launching it.
        list.performItemClick(null, position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Building from the recorded intent passes the chosen device's extras to the edit screen.
        edit = Robolectric.buildActivity(TrackerEditActivity.class, intent).setup();
        showFriends();
    }

    private void showFriends() throws Exception {
        // The "page2" fragment is added asynchronously; waiting first keeps the lookups below from
        // returning null.
        waitFor(() -> edit.get().getSupportFragmentManager().findFragmentByTag("page2") != null);
        ((TabLayout) edit.get().findViewById(R.id.tabs)).getTabAt(1).select();
        // Idling the main looper lets the tab selection switch pages before isShown is checked.
        shadowOf(Looper.getMainLooper()).idle();
        page = edit.get().getSupportFragmentManager().findFragmentByTag("page2").requireView();
        assertTrue(page.isShown());
        // A gone progress view means loading has ended, whether with rows, the no-friends text or
        // an error.
        waitFor(() -> page.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    private boolean shown(int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The list's rows as "name:1" (shown) or "name:0". */
    private ArrayList<String> rows() {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Nothing lays the RecyclerView out in the test, so it is measured and laid out at 400x800
        // to bind its holders. Without this, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row's item view is a CheckBox whose text is the friend's name and whose checked
            // state is the visibility.
            CheckBox box = (CheckBox) list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(box.getText() + ":" + (box.isChecked() ? 1 : 0));
        }
        return rows;
    }

    private CheckBox row(int position) {
        // Called only for its layout side effect, so that the holder at position is bound.
        rows();
        return (CheckBox) ((RecyclerView) page.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(int id) {
        page.findViewById(id).performClick();
        // Idling applies work posted by the click handler before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int friend(String name) {
        // Server threads change this state, so it is read under the same lock. For example, bob's
        // value on device a1b2c3 of account demo is 1 after the save below.
        synchronized (server.getState()) {
            return server.getState().accounts.get("demo").device("a1b2c3").getAsJsonObject("friends").get(name).getAsInt();
        }
    }

    @Test
    public void listsTheFriendsWithTheirVisibilityOrSaysThereAreNone() throws Exception {
        // The device at position 0 has two friends; the one at position 1 has none.
        openFriends(0);
        assertEquals(List.of("alice:1", "bob:0"), rows());
        assertFalse(shown(R.id.no_friend_text) || shown(R.id.no_params_text) || shown(R.id.refresh_button));
        // Save stays disabled until a row is toggled.
        assertFalse(page.findViewById(R.id.save_button).isEnabled());

        openFriends(1);
        assertTrue(rows().isEmpty());
        assertTrue(shown(R.id.no_friend_text));
        assertEquals(app.getString(R.string.no_friends), ((TextView) page.findViewById(R.id.no_friend_text)).getText().toString());
    }

    @Test
    public void togglesSavesAndCancels() throws Exception {
        openFriends(0);
        // Toggling both rows inverts them: alice goes from 1 to 0 and bob from 0 to 1.
        row(1).performClick();
        row(0).performClick();
        assertEquals(List.of("alice:0", "bob:1"), rows());
        assertTrue(page.findViewById(R.id.save_button).isEnabled() && page.findViewById(R.id.cancel_button).isEnabled());
        click(R.id.cancel_button);
        assertEquals(List.of("alice:1", "bob:0"), rows());
        // Cancel restores the loaded values, which shows the clear_hint toast.
        assertEquals(app.getString(R.string.clear_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(page.findViewById(R.id.save_button).isEnabled() || page.findViewById(R.id.cancel_button).isEnabled());
        // nothing is left unsaved, so leaving asks nothing
        edit.get().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(edit.get().isFinishing());

        openFriends(0);
        // Only bob is toggled, so the save sends alice 1 and bob 1.
        row(1).performClick();
        click(R.id.save_button);
        // The save finishes off the main thread; the success toast is what signals it.
        waitFor(() -> app.getString(R.string.save_data_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.findViewById(R.id.save_button).isEnabled());
        assertEquals(1, friend("bob"));
        assertEquals(1, friend("alice"));
        // the screen opened again shows what was saved
        openFriends(0);
        assertEquals(List.of("alice:1", "bob:1"), rows());
    }

    @Test
    public void withoutTheServerShowsTheSavedCopyOrTheErrorAndReloads() throws Exception {
        openFriends(0);
        // the server goes away and the screen is turned: the friends load again
        server.stop();
        edit.recreate();
        showFriends();
        assertEquals(List.of("alice:1", "bob:0"), rows());
        assertFalse(shown(R.id.no_params_text) || shown(R.id.refresh_button));
        TextView offer = edit.get().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.data_buffer_read), offer.getText().toString());
        // a save that does not reach the server keeps the edit and Save
        row(1).performClick();
        click(R.id.save_button);
        // The failed save leaves the edit in place and Save still enabled.
        waitFor(() -> app.getString(R.string.no_send_data_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page.findViewById(R.id.save_button).isEnabled());
        assertEquals(List.of("alice:1", "bob:1"), rows());
        // Discards the unsaved toggle before reloading.
        click(R.id.cancel_button);
        // back online, the offer reloads from the server
        server.start();
        synchronized (server.getState()) {
            // Setting bob to 1 on the server makes the reloaded rows differ from the saved copy,
            // where bob is 0.
            server.getState().accounts.get("demo").device("a1b2c3").getAsJsonObject("friends").addProperty("bob", 1);
        }
        edit.get().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> rows().contains("bob:1") && page.findViewById(R.id.progress).getVisibility() == View.GONE);

        // with neither the server nor a saved copy: the error and the refresh button
        server.stop();
        // commit writes the removal at once, before the activity is recreated and reads
        // preferences.
        prefs.edit().remove(CAR + "_friends").commit();
        edit.recreate();
        showFriends();
        assertTrue(shown(R.id.refresh_button) && shown(R.id.no_params_text));
        // The error text is the two strings joined by a single space.
        assertEquals(app.getString(R.string.model_list_load_error) + " " + app.getString(R.string.no_internet),
                ((TextView) page.findViewById(R.id.no_params_text)).getText().toString());
        assertFalse(shown(R.id.no_friend_text));
        server.start();
        click(R.id.refresh_button);
        waitFor(() -> !shown(R.id.refresh_button));
        assertEquals(List.of("alice:1", "bob:0"), rows());
        assertFalse(shown(R.id.no_params_text));
    }

    @Test
    public void parseFriendsTakesOnlyAGoodAnswer() {
        ArrayList<TrackerFriendFragment.Friend> loaded = new ArrayList<>();
        ArrayList<TrackerFriendFragment.Friend> requested = new ArrayList<>();
        // A good answer has result 1000 and an object as data; each key becomes a Friend in both
        // lists, with 1 read as visible.
        assertEquals(TrackerFriendViewModel.RESULT_OK, TrackerFriendViewModel.parseFriends("[{\"result\":1000,\"data\":{\"alice\":1,\"bob\":0}}]", loaded, requested, "t"));
        assertEquals(List.of("alice", "bob"), List.of(requested.get(0).getName(), requested.get(1).getName()));
        assertTrue(requested.get(0).isVisible() && !requested.get(1).isVisible());
        // the snapshot holds its own copies
        requested.get(1).setVisible(true);
        // The two lists hold distinct Friend objects, so editing the shown list leaves the loaded
        // one as it was.
        assertFalse(loaded.get(1).isVisible());

        // The answers are: a result other than 1000, data as an empty array (OK with no friends),
        // truncated JSON, data as an array, an empty outer array and an empty string.
        String[] noFriends = {"[{\"result\":2,\"data\":{\"alice\":1}}]", "[{\"result\":1000,\"data\":[]}]",
                "[{\"result\":1000,\"data\":{\"alice\":1}", "[{\"result\":1000,\"data\":[\"alice\"]}]", "[]", ""};
        int[] results = {TrackerFriendViewModel.RESULT_ERROR, TrackerFriendViewModel.RESULT_OK, TrackerFriendViewModel.RESULT_ERROR,
                TrackerFriendViewModel.RESULT_ERROR, TrackerFriendViewModel.RESULT_ERROR, TrackerFriendViewModel.RESULT_EMPTY};
        for (int i = 0; i < noFriends.length; i++) {
            // The lists are cleared on each pass so that leftovers cannot hide an entry added by a
            // bad answer.
            loaded.clear();
            requested.clear();
            assertEquals(noFriends[i], results[i], TrackerFriendViewModel.parseFriends(noFriends[i], loaded, requested, "t"));
            assertTrue(noFriends[i], loaded.isEmpty() && requested.isEmpty());
        }
    }
}
