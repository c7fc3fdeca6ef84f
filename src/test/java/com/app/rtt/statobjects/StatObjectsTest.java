/*
 * Runs StatObjectsViewModel and StatObjectAdapter under Robolectric against the local server that
 * AppServerRule provides. The ViewModel works asynchronously, so every call goes through await():
 * it clears a LiveData, starts the call and polls until a reply is posted. The tests compare
 * server replies with the local table table_stat_objects. They also cover icon files cached per
 * colour, how the adapter binds rows and handles clicks, selection and its popup menu, how icon
 * number and colour are read from an image path, and replies for different logins. Glide is torn
 * down after each test.
 */
package com.app.rtt.statobjects;

import static com.app.rtt.viewer.AppServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.app.rtt.statobjects.StatObjectsViewModel.StatObject;
import com.app.rtt.statobjects.StatObjectsViewModel.StatObjectsData;
import com.app.rtt.viewer.AppServerRule;
import com.app.rtt.viewer.Commons;
import com.app.rtt.viewer.ListScreen;
import com.app.rtt.viewer.R;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.customtools.retrofits.Operator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatObjectsTest {

    /**
     * The rule's shared state is read and changed under its own lock. Its stop() makes the server
     * unreachable for the rest of the test.
     */
    @Rule
    public final AppServerRule server = new AppServerRule(true);
    private SharedPreferences prefs;
    private StatObjectsViewModel model;

    @Before
    public void setUp() {
        // The ViewModel reads the login from these preferences, so changing pref_lgt_login or
        // pref_lgt_passwd here changes what later loads send.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        model = new StatObjectsViewModel(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Tearing Glide down stops image loads started by the adapter from carrying into the next
        // test.
        Glide.tearDown();
    }

    /**
     * The value is cleared first, so that a reply left by an earlier call cannot be taken as the
     * answer to this one. waitFor then polls until a non-null value is posted.
     */
    private static <T> T await(MutableLiveData<T> data, Runnable call) throws InterruptedException {
        data.setValue(null);
        call.run();
        waitFor(() -> data.getValue() != null);
        return data.getValue();
    }

    private StatObjectsData load(int getAll) throws InterruptedException {
        return await(model.getStatObjectsLiveData(), () -> model.loadStatObjects(getAll));
    }

    /**
     * Returns the first object with exactly this name, or null when none matches.
     */
    private static StatObject named(StatObjectsData data, String name) {
        return data.getStatObjects().stream().filter(o -> o.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * Counts the rows in the local table. The try-with-resources block closes the cursor.
     */
    private static int tableRows() {
        try (Cursor c = SQL_DataBaseManager.getInstance().openDatabase().rawQuery("SELECT stat_name FROM table_stat_objects", null)) {
            return c.getCount();
        }
    }

    /**
     * Decodes the saved icon file and samples its pixel at (12, 12).
     */
    private static int centre(File file) {
        return BitmapFactory.decodeFile(file.getPath()).getPixel(12, 12);
    }

    @Test
    public void objectsAreListedSavedDeletedAndIconsKeptInFiles() throws Exception {
        StatObjectsData data = load(StatObjectsViewModel.GET_STAT_OBJECTS_ALL);
        // The server account starts with three objects, and loading them also fills the local
        // table with three rows.
        assertEquals(1000, data.getResult());
        assertEquals(3, data.getObjectCount());
        assertEquals(3, tableRows());

        // The apostrophe in the name checks that quoting holds through both the save and the local
        // table.
        StatObject gate = new StatObject("Gate's", 2, "a1b2c3", StatObjectsViewModel.USE_TYPE_MAP, "", 55.7, 37.5, "");
        gate.setIconId(5);
        gate.setColor(StatObjectsViewModel.COLOR_GREEN);
        // false saves a new object; true, used further down, saves changes to an existing one.
        assertTrue(await(model.getSaveResultData(), () -> model.saveObject(gate, false)).contains("\"result\":1000"));
        StatObject saved = named(load(StatObjectsViewModel.GET_STAT_OBJECTS_ALL), "Gate's");
        assertEquals(5, saved.getIconId());
        // COLOR_GREEN comes back from the server as the colour string "green".
        assertEquals("green", saved.getColor());
        assertEquals(4, tableRows());

        saved.setName("Main gate");
        saved.setLatitude(55.71);
        await(model.getSaveResultData(), () -> model.saveObject(saved, true));
        StatObjectsData edited = load(StatObjectsViewModel.GET_STAT_OBJECTS_ALL);
        // An edit replaces the object instead of adding one, so the count stays at 4.
        assertEquals(4, edited.getObjectCount());
        assertEquals(55.71, named(edited, "Main gate").getLatitude(), 0);

        assertTrue(await(model.getDeleteResultData(), () -> model.deleteStatObject(named(edited, "Main gate"))).contains("\"result\":1000"));
        ArrayList<StatObject> two = new ArrayList<>(List.of(named(edited, "Warehouse"), named(edited, "Fuel station")));
        // The batch delete posts one reply string per object, in list order.
        List<String> replies = await(model.getDeleteResultsData(), () -> model.deleteStatObjects(two));
        assertEquals(2, replies.size());
        assertTrue(replies.get(1).contains("\"result\":1000"));
        assertEquals(1, load(StatObjectsViewModel.GET_STAT_OBJECTS_ALL).getStatObjects().size());
        // After the three deletions one object remains, and the local table stays in step with it.
        assertEquals(1, tableRows());

        // downloaded once per colour, then read from its file
        File red = await(model.getImageFileFromServer(), () -> model.loadImageFromServer(12, "red", 1)).file;
        File blue = await(model.getImageFileFromServer(), () -> model.loadImageFromServer(12, "blue", 2)).file;
        assertNotEquals(red, blue);
        // Each downloaded file has the colour requested for it at its centre.
        assertEquals(Color.rgb(0xE5, 0x39, 0x35), centre(red));
        assertEquals(Color.rgb(0x1E, 0x88, 0xE5), centre(blue));
        // The file's modification time is set to a known value and then the server is stopped. The
        // next request for red must be answered from the file, and the unchanged time shows that
        // the file was not rewritten.
        red.setLastModified(1000);
        server.stop();
        StatObjectsViewModel.LoadFileResult again = await(model.getImageFileFromServer(), () -> model.loadImageFromServer(12, "red", 1));
        assertEquals(red, again.file);
        assertEquals(1000, red.lastModified());
        // Green was never downloaded and the server is down, so no file is returned.
        assertNull(await(model.getImageFileFromServer(), () -> model.loadImageFromServer(12, "green", 3)).file);
    }

    @Test
    public void adapterShowsObjectsAndDrivesSelectionAndPopup() throws Exception {
        StatObjectsData data = load(StatObjectsViewModel.GET_STAT_OBJECTS_ALL);
        // The devices list is fetched straight from the server with the MD5 of the password and
        // passed to the adapter for the tracker names.
        Map<String, String> login = Map.of("login", "demo", "passmd", com.lib.customtools.CustomTools.getMD5String("demo123"));
        String devices = HttpTools.get_https_post_response(RuntimeEnvironment.getApplication(),
                WebApi.getPhpPath(RuntimeEnvironment.getApplication(), "devices"), login);
        ListScreen screen = new ListScreen();
        StatObjectAdapter adapter = new StatObjectAdapter(screen.activity, data,
                Commons.ParseDevices(screen.activity, devices, true));
        // Row 2 names its operator by looking up code op42 in this list, which gives "Dispatcher".
        adapter.setOperators(new Gson().fromJson("[{\"code\":\"op42\",\"name\":\"Dispatcher\"}]",
                new TypeToken<List<Operator>>() {}.getType()));
        List<Object> clicks = new ArrayList<>();
        // Row clicks are recorded as name@position and popup menu clicks as itemId@position, both
        // in the same list.
        adapter.setListener((item, position) -> clicks.add(item.getName() + "@" + position));
        adapter.setOnPopupMenuItemClickListener((item, position) -> clicks.add(item.getItemId() + "@" + position));
        screen.show(adapter);

        assertEquals("Warehouse", screen.<TextView>view(0, R.id.name_text).getText().toString());
        assertEquals("Coordinates: 55.7601; 37.6402", screen.<TextView>view(0, R.id.coord_text).getText().toString());
        assertEquals("Type: for all trackers", screen.<TextView>view(0, R.id.type_text).getText().toString());
        assertEquals("Use: map and geozone", screen.<TextView>view(0, R.id.dest_text).getText().toString());
        assertEquals("Type: for the tracker Truck", screen.<TextView>view(1, R.id.type_text).getText().toString());
        assertEquals("Use: map", screen.<TextView>view(1, R.id.dest_text).getText().toString());
        assertEquals("Type: for the operator Dispatcher", screen.<TextView>view(2, R.id.type_text).getText().toString());
        assertEquals("Use: geozone", screen.<TextView>view(2, R.id.dest_text).getText().toString());

        screen.view(0, R.id.tracker_recycle).performClick();
        screen.view(1, R.id.tracker_recycle).performLongClick();
        screen.view(2, R.id.tracker_recycle).performClick();
        screen.view(2, R.id.tracker_recycle).performClick();
        // Only the first plain click reaches the listener. After the long click on row 1, the two
        // clicks on row 2 are not passed to the listener, and the adapter ends up holding the
        // single selected id 2.
        assertEquals(List.of("Warehouse@0"), clicks);
        assertEquals(java.util.Set.of(2L), adapter.getSelectedItems());
        adapter.setSelected(1);
        // settle lets the rebound cards redraw before their colours are read.
        screen.settle();
        assertEquals(screen.color(R.color.md_theme_tertiaryContainer), screen.cardColor(0, R.id.tracker_recycle));
        assertEquals(screen.color(R.color.md_theme_primaryContainer), screen.cardColor(1, R.id.tracker_recycle));
        assertEquals(screen.color(R.color.colorNavCards), screen.cardColor(2, R.id.tracker_recycle));

        adapter.setSelectMode(true);
        screen.settle();
        // Select mode hides the more button and the type line on each card, and leaving it shows
        // the button again.
        assertEquals(View.GONE, screen.view(0, R.id.more_button).getVisibility());
        assertEquals(View.GONE, screen.view(0, R.id.type_text).getVisibility());
        adapter.setSelectMode(false);
        screen.settle();
        assertEquals(View.VISIBLE, screen.view(0, R.id.more_button).getVisibility());

        screen.view(2, R.id.more_button).performClick();
        List<MenuItem> items = ListScreen.popupItems(1);
        assertEquals("Show on the map", items.get(0).getTitle().toString());
        assertEquals("Delete", items.get(1).getTitle().toString());
        // Choosing from the popup of row 2 records menu item id 1 at position 2.
        assertEquals("1@2", clicks.get(1));

        // the icon of a recycled card: a loaded picture gives way to the default for an object without one
        ImageView icon = screen.view(0, R.id.icon_image);
        // Waits until Glide has put a loaded bitmap into the first row's icon.
        waitFor(() -> icon.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        List<StatObject> reversed = new ArrayList<>(data.getStatObjects());
        java.util.Collections.reverse(reversed);
        adapter.setStatObjectsData(new StatObjectsData(1000, 3, reversed));
        screen.settle();
        // After the list is reversed, row 0 reuses the card that held a bitmap. The test expects
        // it to show the default drawable instead of the earlier picture.
        assertTrue(ListScreen.shows(screen.view(0, R.id.icon_image), R.drawable.stat_obj_default));
    }

    @Test
    public void imagePathGivesIconNumberAndColour() throws Exception {
        synchronized (server.getState()) {
            // An image path whose file name holds no readable number is added under the lock
            // before loading.
            server.getState().accounts.get("demo").data.getAsJsonArray("stat_objects").add(JsonParser.parseString(
                    "{\"id\":9,\"name\":\"Odd\",\"type\":1,\"code\":\"\",\"tuse\":1,\"ident\":\"\",\"lat\":0,\"lon\":0,\"image\":\"icons/ik-green/x7.png\"}"));
        }
        StatObjectsData data = load(StatObjectsViewModel.GET_STAT_OBJECTS_ALL);
        // Icon number and colour are taken from each object's image path: Warehouse gives 12 and
        // red, Fuel station gives 3 and blue, and Office has icon 0.
        assertEquals(12, named(data, "Warehouse").getIconId());
        assertEquals("red", named(data, "Warehouse").getColor());
        assertEquals(3, named(data, "Fuel station").getIconId());
        assertEquals("blue", named(data, "Fuel station").getColor());
        assertEquals(0, named(data, "Office").getIconId());
        // an unreadable number leaves the object without an icon, in black
        assertEquals(0, named(data, "Odd").getIconId());
        assertEquals("black", named(data, "Odd").getColor());
    }

    @Test
    public void getallIsSentOnlyForLoginsWithoutStar() throws Exception {
        // For the plain login, the map-selected request returns 2 objects and the full request
        // returns all 3.
        assertEquals(2, load(StatObjectsViewModel.GET_STAT_OBJECTS_ONLY_MAP_SELECTED).getObjectCount());
        assertEquals(3, load(StatObjectsViewModel.GET_STAT_OBJECTS_ALL).getObjectCount());
        // a login with "*": a second login of the same account
        synchronized (server.getState()) {
            // The same account data is registered under a login containing "*", and for it even
            // the map-selected request returns all 3 objects.
            server.getState().accounts.put("demo*guest", server.getState().accounts.get("demo"));
        }
        prefs.edit().putString("pref_lgt_login", "demo*guest").commit();
        assertEquals(3, load(StatObjectsViewModel.GET_STAT_OBJECTS_ONLY_MAP_SELECTED).getObjectCount());

        prefs.edit().putString("pref_lgt_passwd", "wrong").commit();
        StatObjectsData refused = load(StatObjectsViewModel.GET_STAT_OBJECTS_ALL);
        // A wrong password gives result 10001 and an empty list, and the local table is emptied as
        // well.
        assertEquals(10001, refused.getResult());
        assertTrue(refused.getStatObjects().isEmpty());
        assertEquals(0, tableRows());
        server.stop();
        // With the server stopped, a load reports result -1.
        assertEquals(-1, load(StatObjectsViewModel.GET_STAT_OBJECTS_ALL).getResult());
    }
}
