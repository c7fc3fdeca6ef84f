/*
 * Robolectric tests for two list adapters, driven through a ListScreen harness that shows an
 * adapter and returns views by row position and view id. TileRecycleAdapter gets the fixed six-row
 * tile list from tiles(), and its marked tile comes from the day or night preference written in
 * setUp. Every item, clear and popup callback is appended to the shared clicks list as
 * "name@position", so the last assertion of each test checks both the order of the calls and the
 * adapter positions reported at click time. OperatorAdapter is fed operators parsed from JSON with
 * Gson, and its link text uses the server address stored in preferences.
 */
package com.app.rtt.deivcefragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.app.rtt.viewer.ListScreen;
import com.app.rtt.viewer.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.retrofits.Operator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

    private SharedPreferences prefs;
    /**
     * JUnit builds a new test instance for each test, so this list starts empty in every test and
     * holds only the callbacks fired within that test.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // By day the tile with id 5 (Topo, row 5) is marked, and by night the tile with id 2
        // (Cycle, row 2) is marked, as the tests below check; commit writes synchronously so the
        // adapter reads these values at once.
        prefs.edit().putInt("map_param", 5).putInt("map_param_night", 2).commit();
    }

    /** Rows: 0 Online, 1 Mapnik (1), 2 Cycle (2), 3 Offline, 4 Files (12), 5 Topo (5). */
    private static ArrayList<Tile> tiles() {
        ArrayList<Tile> tiles = new ArrayList<>();
        tiles.add(new Tile(100, "Online", "", new ArrayList<>(), Tile.ItemType.GROUP, true, 0));
        tiles.add(new Tile(1, "Mapnik", "OpenStreetMap", new ArrayList<>(), Tile.ItemType.ITEM, true, 100));
        tiles.add(new Tile(2, "Cycle", "OpenCycleMap", new ArrayList<>(), Tile.ItemType.ITEM, true, 100));
        tiles.add(new Tile(200, "Offline", "", new ArrayList<>(), Tile.ItemType.GROUP, true, 0));
        tiles.add(new Tile(12, "Files", "Offline files", new ArrayList<>(), Tile.ItemType.ITEM, true, 200));
        tiles.add(new Tile(5, "Topo", "OpenTopoMap", new ArrayList<>(), Tile.ItemType.ITEM, true, 200));
        return tiles;
    }

    /**
     * The dialog flag selects the mode: true gives single-choice marking with clear buttons, false
     * gives multi-select with map icons. Clear callbacks are prefixed "clear" so they can be told
     * apart from row clicks in the clicks list.
     */
    private TileRecycleAdapter tileList(ListScreen screen, boolean dialog) {
        TileRecycleAdapter adapter = new TileRecycleAdapter(screen.activity, tiles(), screen.list, dialog);
        adapter.setOnItemClickListener((tile, position) -> clicks.add(tile.getName() + "@" + position));
        adapter.setOnClearClickListener((tile, position) -> clicks.add("clear " + tile.getName() + "@" + position));
        screen.show(adapter);
        return adapter;
    }

    private static String text(ListScreen screen, int position, int id) {
        return screen.<TextView>view(position, id).getText().toString();
    }

    @Test
    public void tilesOpenCloseMarkTheChosenOneAndReportClicks() {
        ListScreen screen = new ListScreen();
        TileRecycleAdapter adapter = tileList(screen, true);
        // Groups start expanded, so the row order matches tiles(): Offline is the group at row 3
        // and Topo sits at row 5 with its description in the model text.
        assertEquals("Offline", text(screen, 3, R.id.group_name_text));
        assertEquals("OpenTopoMap", text(screen, 5, R.id.model_text));
        assertEquals(screen.color(R.color.md_theme_primaryContainer), screen.cardColor(5, R.id.tracker_recycle));
        assertEquals(View.VISIBLE, screen.view(5, R.id.clear_button).getVisibility());
        assertEquals(screen.color(R.color.colorNavCards), screen.cardColor(1, R.id.tracker_recycle));
        assertEquals(View.GONE, screen.view(1, R.id.clear_button).getVisibility());
        // An expanded group shows the up arrow, and the check on row 0 after collapsing expects
        // the down arrow.
        assertTrue(ListScreen.shows(screen.view(3, R.id.dropdown_button), R.drawable.ic_arrow_drop_up));

        // Collapsing Online hides its two items, so 6 rows drop to 4 (Online, Offline, Files,
        // Topo) and Topo moves from row 5 to row 3.
        screen.view(0, R.id.group_title_card).performClick();
        screen.settle();
        assertEquals(4, adapter.getItemCount());
        assertTrue(ListScreen.shows(screen.view(0, R.id.dropdown_button), R.drawable.ic_arrow_drop_down));
        // This click is recorded as "clear Topo@3", which shows that reported positions are the
        // current adapter positions and not the original indices.
        screen.view(3, R.id.clear_button).performClick();
        screen.view(0, R.id.group_title_card).performClick();
        screen.settle();
        // Reopening Online restores six rows, so row 2 is Cycle again and row 5 is Topo again.
        screen.view(2, R.id.tracker_recycle).performClick();
        screen.view(5, R.id.clear_button).performClick();
        assertEquals(List.of("clear Topo@3", "Cycle@2", "clear Topo@5"), clicks);
    }

    @Test
    public void tilesAreMultiSelectedOutsideDialogMode() {
        ListScreen screen = new ListScreen();
        TileRecycleAdapter adapter = tileList(screen, false);
        assertTrue(ListScreen.shows(screen.view(5, R.id.icon_image), R.drawable.ic_map));
        assertEquals(screen.color(R.color.colorNavCards), screen.cardColor(5, R.id.tracker_recycle));
        // A long click starts selection on Mapnik, and the next click adds Cycle. Clicking Mapnik
        // again removes it, so its card goes back to the plain color and no item callback fires
        // for any of these clicks.
        screen.view(1, R.id.tracker_recycle).performLongClick();
        screen.view(2, R.id.tracker_recycle).performClick();
        screen.view(1, R.id.tracker_recycle).performClick();
        assertEquals(screen.color(R.color.colorNavCards), screen.cardColor(1, R.id.tracker_recycle));
        // The Cycle card only shows the selected color after a rebind, so the adapter is refreshed
        // and the looper is settled before that check.
        adapter.notifyDataSetChanged();
        screen.settle();
        assertEquals(screen.color(R.color.md_theme_primaryContainer), screen.cardColor(2, R.id.tracker_recycle));
        assertEquals(1, adapter.getSelectedItems().size());
        // Selected items are keyed by adapter position: 2 is Cycle.
        assertTrue(adapter.getSelectedItems().get(2));
        // Clicking the last selected row clears the selection, so the next click on row 4 reaches
        // the item listener as an ordinary click and is the only entry recorded in this test.
        screen.view(2, R.id.tracker_recycle).performClick();
        screen.view(4, R.id.tracker_recycle).performClick();
        assertEquals(List.of("Files@4"), clicks);
    }

    @Test
    public void theMarkedTileFollowsTheNightMode() {
        RuntimeEnvironment.setQualifiers("+night");
        ListScreen screen = new ListScreen();
        // Under the night qualifier the night preference (2) applies, so Cycle at row 2 is marked
        // and the day choice Topo at row 5 is not.
        tileList(screen, true);
        assertEquals(screen.color(R.color.md_theme_primaryContainer), screen.cardColor(2, R.id.tracker_recycle));
        assertEquals(screen.color(R.color.colorNavCards), screen.cardColor(5, R.id.tracker_recycle));

        // tiles 12 and 13 are marked without a clear button
        prefs.edit().putInt("map_param_night", 12).commit();
        // A new screen and a new adapter are built so that the changed preference is read again.
        screen = new ListScreen();
        tileList(screen, true);
        assertEquals(screen.color(R.color.md_theme_primaryContainer), screen.cardColor(4, R.id.tracker_recycle));
        assertEquals(View.GONE, screen.view(4, R.id.clear_button).getVisibility());
    }

    @Test
    public void operatorsShowTheirLinksAndDriveSelectionAndPopup() {
        // The operator link below is built from this stored address followed by "/op_", the
        // operator code and ".html".
        prefs.edit().putString("pref_server_address", "http://127.0.0.1:8088").commit();
        // The first operator has a password, the notrack and chat flags, and an all-zero stop
        // value. The second has a blank name, an all-zero start value and only chat 1. All-zero
        // dates leave out their Start or End line in the params text.
        List<Operator> operators = new Gson().fromJson("[{\"code\":\"op42\",\"name\":\"Dispatcher\",\"trackersCount\":3,"
                + "\"start\":\"2026-01-01\",\"stop\":\"0000-00-00 00:00:00\",\"passwordInstalled\":true,\"notrack\":1,\"chat\":2},"
                + "{\"code\":\"op7\",\"name\":\"\",\"trackersCount\":1,\"start\":\"0000-00-00\",\"stop\":\"2026-12-31\",\"chat\":1}]",
                new TypeToken<List<Operator>>() {}.getType());
        ListScreen screen = new ListScreen();
        OperatorAdapter adapter = new OperatorAdapter(screen.activity, operators);
        adapter.setOnItemClickListener(position -> clicks.add("open@" + position));
        adapter.setPopupListener((position, item) -> clicks.add(item.getItemId() + "@" + position));
        screen.show(adapter);

        // The title and icon ids come from the androidx.media R class, and the tests expect the
        // operator layout to use these ids.
        assertEquals("Dispatcher", text(screen, 0, androidx.media.R.id.title));
        assertEquals("http://127.0.0.1:8088/op_op42.html", text(screen, 0, R.id.link));
        assertEquals("Trackers: 3\nStart: 2026-01-01\nPassword set\nTrack access\nChat access / guest access", text(screen, 0, R.id.params));
        // The second operator's blank name makes its title show the code instead.
        assertEquals("op7", text(screen, 1, androidx.media.R.id.title));
        // Compared with the first operator's params, there are no password or track lines here,
        // and chat 1 gives plain chat access without the guest part.
        assertEquals("Trackers: 1\nEnd: 2026-12-31\nChat access", text(screen, 1, R.id.params));
        assertTrue(ListScreen.shows(screen.view(0, androidx.media.R.id.icon), R.drawable.ic_operator));

        // No selection is active, so this click is reported as "open@0". The long click on row 1
        // then starts selection, and the next click on row 0 adds it instead of opening it, which
        // gives a count of 2.
        screen.view(0, R.id.oper_card).performClick();
        screen.view(1, R.id.oper_card).performLongClick();
        screen.view(0, R.id.oper_card).performClick();
        assertEquals(2, adapter.getSelectedCount());
        assertTrue(ListScreen.shows(screen.view(0, androidx.media.R.id.icon), R.drawable.ic_checked));
        // A second click on a selected row deselects it and brings back the operator icon in place
        // of the check mark.
        screen.view(0, R.id.oper_card).performClick();
        assertTrue(ListScreen.shows(screen.view(0, androidx.media.R.id.icon), R.drawable.ic_operator));
        adapter.clearSelection();
        screen.settle();
        assertEquals(0, adapter.getSelectedCount());

        // The overflow button opens a four-item popup. The final "2@1" entry shows that the popup
        // listener got a menu item with id 2 for row 1.
        screen.view(1, R.id.more_button).performClick();
        List<MenuItem> items = ListScreen.popupItems(2);
        assertEquals(4, items.size());
        assertEquals("Share the link", items.get(0).getTitle().toString());
        assertEquals("QR code", items.get(3).getTitle().toString());
        assertEquals(List.of("open@0", "2@1"), clicks);
    }
}
