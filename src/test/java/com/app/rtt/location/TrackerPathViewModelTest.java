/*
 * Robolectric tests for TrackerPathViewModel: loading routes from a routing server,
 * checkPointMoved's tolerance rules for moved pins, cache sizes read through either a document
 * tree or the legacy folder, and seeding and reordering of the top-sheet parameters. Each result
 * arrives on one of the model's LiveData from background work, so tests observe it or poll it with
 * waitFor. FolderProvider serves a real directory as a document tree so that DocumentFile can walk
 * it.
 */
package com.app.rtt.location;

import static com.app.rtt.viewer.AppServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import androidx.preference.PreferenceManager;

import com.app.rtt.settings.dao.TopSheetParam;
import com.app.rtt.viewer.AppServerRule;
import com.app.rtt.viewer.App_Application;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import stubserver.Routing;

@RunWith(RobolectricTestRunner.class)
public class TrackerPathViewModelTest {

    private App_Application app;
    private SharedPreferences prefs;
    private TrackerPathViewModel model;
    @Rule
    public final AppServerRule server = new AppServerRule(false);

    @Before
    public void setUp() {
        app = (App_Application) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A new model per test keeps observers and LiveData values from carrying over.
        model = new TrackerPathViewModel(app);
    }

    /** The point metres north of p (1e-5 degrees of latitude is about 1.11 m). */
    private static GeoPoint north(GeoPoint p, double metres) {
        // 111195 m per degree of latitude, so 100 m north adds 100 / 111195 ≈ 0.000899 degrees.
        // Longitude is unchanged, so the whole distance runs north.
        return new GeoPoint(p.getLatitude() + metres / 111195.0, p.getLongitude());
    }

    @Test
    public void routeIsLoadedKeptWhileNearAndReloadedPastTheTolerance() throws Exception {
        List<Road> posted = new ArrayList<>();
        // observeForever needs no lifecycle owner and records every post in order, repeats of the
        // same Road included.
        model.getRoadData().observeForever(posted::add);
        GeoPoint start = new GeoPoint(55.7500, 37.6000);
        GeoPoint stop = new GeoPoint(55.7600, 37.6200);

        model.getOsmPath(start, stop);
        waitFor(() -> posted.size() == 1);
        Road road = posted.get(0);
        assertEquals(Road.STATUS_OK, road.mStatus);
        assertTrue(road.mRouteHigh.size() > 2);
        // The route ends at the stop pin to within 1e-5 degrees, about a metre.
        assertEquals(stop.getLatitude(), road.mRouteHigh.get(road.mRouteHigh.size() - 1).getLatitude(), 1e-5);

        // checkPointMoved's three results for the stop pin (tolerance 100 m)
        assertEquals(TrackerPathViewModel.PATH_NOT_CHANGED, model.checkPointMoved(stop, north(stop, 10), TrackerPathViewModel.POINT_STOP));
        assertEquals(TrackerPathViewModel.POINT_MOVED, model.checkPointMoved(stop, north(stop, 60), TrackerPathViewModel.POINT_STOP));
        assertEquals(TrackerPathViewModel.PATH_NEED_RELOAD, model.checkPointMoved(stop, north(stop, 150), TrackerPathViewModel.POINT_STOP));

        // within the tolerance nothing is loaded or posted
        model.getOsmPath(start, north(stop, 60));
        // There is no event to wait for when nothing should be loaded, so the test sleeps and
        // drains the looper before checking that no second Road was posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, posted.size());

        // past it the route is loaded again
        GeoPoint farStop = north(stop, 400);
        model.getOsmPath(start, farStop);
        waitFor(() -> posted.size() == 2);
        Road second = posted.get(1);
        // A reload posts a new Road object rather than the old one.
        assertNotSame(road, second);
        assertEquals(farStop.getLatitude(), second.mRouteHigh.get(second.mRouteHigh.size() - 1).getLatitude(), 1e-5);

        // without a network the current road is posted again
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the model treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        model.getOsmPath(start, north(stop, 2000));
        // No network request is made, so idling the main looper is enough for the current road to
        // be posted again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, posted.size());
        assertSame(second, posted.get(2));
    }

    @Test
    public void aLaterRouteRequestIsPostedLast() throws Exception {
        GeoPoint start = new GeoPoint(55.7500, 37.6000);
        GeoPoint stop = new GeoPoint(55.7600, 37.6200);
        GeoPoint farStop = north(stop, 5000);
        // a routing server that answers the route to stop only after the one to farStop (or after 2 s)
        CountDownLatch farAnswered = new CountDownLatch(1);
        // Port 0 takes any free port; the later getPort call reads back which one it was.
        HttpServer routing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pooled executor lets the delayed stop handler block without holding back the farStop
        // request.
        routing.setExecutor(Executors.newCachedThreadPool());
        routing.createContext("/", ex -> {
            // The route to stop is recognised by stop's latitude written to six decimals in the
            // path. farStop lies about 0.045 degrees further north, so its path never matches.
            boolean toStop = ex.getRequestURI().getPath().contains("55.760000");
            try {
                if (toStop && farAnswered.await(2, TimeUnit.SECONDS)) Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            // Routing.route builds the answer from the request's path and query.
            byte[] out = Routing.route(ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery()).body().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
            // The countdown comes after close, so the farStop answer is fully sent before the stop
            // answer is released.
            if (!toStop) farAnswered.countDown();
        });
        routing.start();
        // Points the model at this server; commit writes it before getOsmPath reads it.
        prefs.edit().putString("pref_server_address", "http://127.0.0.1:" + routing.getAddress().getPort()).commit();
        try {
            List<Road> posted = new ArrayList<>();
            model.getRoadData().observeForever(posted::add);
            model.getOsmPath(start, stop);
            model.getOsmPath(start, farStop);
            // Both answers are posted, but the route of the later request must be the last one
            // posted.
            waitFor(() -> posted.size() == 2);
            Road last = posted.get(1);
            assertEquals(farStop.getLatitude(), last.mRouteHigh.get(last.mRouteHigh.size() - 1).getLatitude(), 1e-5);
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            routing.stop(0);
        }
    }

    @Test
    public void checkPointMovedBranches() {
        GeoPoint a = new GeoPoint(55.75, 37.60);
        // no pin, or no successful road: reload
        assertEquals(TrackerPathViewModel.PATH_NEED_RELOAD, model.checkPointMoved(null, a, TrackerPathViewModel.POINT_START));
        assertEquals(TrackerPathViewModel.PATH_NEED_RELOAD, model.checkPointMoved(a, a, TrackerPathViewModel.POINT_START));
        Road failed = new Road();
        failed.mStatus = Road.STATUS_TECHNICAL_ISSUE;
        model.getRoadData().setValue(failed);
        assertEquals(TrackerPathViewModel.PATH_NEED_RELOAD, model.checkPointMoved(a, a, TrackerPathViewModel.POINT_START));

        // an OK road without points: only the 20 m move counts
        Road empty = new Road();
        empty.mStatus = Road.STATUS_OK;
        model.getRoadData().setValue(empty);
        assertEquals(TrackerPathViewModel.PATH_NOT_CHANGED, model.checkPointMoved(a, north(a, 15), TrackerPathViewModel.POINT_START));
        assertEquals(TrackerPathViewModel.POINT_MOVED, model.checkPointMoved(a, north(a, 5000), TrackerPathViewModel.POINT_START));

        // the start pin's tolerance is the first segment (30 m) once the route has more than two points
        Road road = new Road();
        road.mStatus = Road.STATUS_OK;
        road.mRouteHigh.add(a);
        road.mRouteHigh.add(north(a, 30));
        model.getRoadData().setValue(road);
        assertEquals(TrackerPathViewModel.POINT_MOVED, model.checkPointMoved(a, north(a, -50), TrackerPathViewModel.POINT_START));
        road.mRouteHigh.add(north(a, 1000));
        assertEquals(TrackerPathViewModel.PATH_NEED_RELOAD, model.checkPointMoved(a, north(a, -50), TrackerPathViewModel.POINT_START));
        assertEquals(TrackerPathViewModel.POINT_MOVED, model.checkPointMoved(a, north(a, -25), TrackerPathViewModel.POINT_START));
        // the stop pin is measured from the last point
        assertEquals(TrackerPathViewModel.PATH_NOT_CHANGED, model.checkPointMoved(north(a, 1000), north(a, 1010), TrackerPathViewModel.POINT_STOP));
        // a lies 1000 m from the route's last point, so the road no longer fits the stop pin and
        // must be reloaded though the pin did not move.
        assertEquals(TrackerPathViewModel.PATH_NEED_RELOAD, model.checkPointMoved(a, a, TrackerPathViewModel.POINT_STOP));
    }

    private static void fill(File file, long bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its size without writing data; the size is all the cache
            // report reads.
            f.setLength(bytes);
        }
    }

    private TrackerPathViewModel.CacheInfo cacheInfo(String code) throws Exception {
        // Cleared first so that waitFor sees this call's result, not the last one.
        model.getCacheInfoData().setValue(null);
        model.loadCacheInfo(app, code);
        waitFor(() -> model.getCacheInfoData().getValue() != null);
        return model.getCacheInfoData().getValue();
    }

    @Test
    public void cacheInfoInKbAndMbPerDevice() throws Exception {
        File appFolder = new File(prefs.getString("pref_app_folder", ""));
        // The total is 6500 + 2097152 = 2103652 bytes, which is 2.006 MB and shows as "2.01 MB".
        // 6500 / 1024 = 6.35 KB for a1b2c3, and d4e5f6 alone shows as "2.0 MB".
        fill(new File(appFolder, "cache/a1b2c3/t1"), 6500);
        fill(new File(appFolder, "cache/d4e5f6/t1"), 2 * 1024 * 1024);

        // no folder tree chosen: nothing is known
        TrackerPathViewModel.CacheInfo none = cacheInfo("a1b2c3");
        assertEquals("-", none.getPath());
        assertEquals("-", none.getAllSize());
        assertEquals("-", none.getCurrentSize());

        // the chosen tree (SAF), through a documents provider over the app folder
        Robolectric.setupContentProvider(FolderProvider.class, FolderProvider.AUTHORITY).root = appFolder;
        prefs.edit().putString("app_folder_tree", DocumentsContract.buildTreeDocumentUri(FolderProvider.AUTHORITY, "root").toString()).commit();
        TrackerPathViewModel.CacheInfo tree = cacheInfo("a1b2c3");
        assertTrue(tree.getPath().endsWith("/cache"));
        assertEquals("2.01 MB", tree.getAllSize());
        assertEquals("6.35 KB", tree.getCurrentSize());
        // A device without a cache folder reports "-".
        assertEquals("-", cacheInfo("g7h8i9").getCurrentSize());

        // the legacy path: pref_app_folder + "/cache"
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT 29 makes the model read pref_app_folder + "/cache" directly. It is restored in
        // finally so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            TrackerPathViewModel.CacheInfo legacy = cacheInfo("d4e5f6");
            assertEquals(appFolder.getPath() + "/cache", legacy.getPath());
            assertEquals("2.01 MB", legacy.getAllSize());
            assertEquals("2.0 MB", legacy.getCurrentSize());
            assertEquals("-", cacheInfo("g7h8i9").getCurrentSize());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void topSheetParamsAreSeededOnceAndSavedInTheNewOrder() throws Exception {
        // The first load seeds all 19 parameters and sets first_init_top_param to false.
        model.getTopSheetParams(false);
        waitFor(() -> model.getTopSheetParamsData().getValue() != null);
        List<TopSheetParam> all = model.getTopSheetParamsData().getValue();
        assertEquals(19, all.size());
        assertFalse(prefs.getBoolean("first_init_top_param", true));

        List<String> codes = new ArrayList<>();
        for (TopSheetParam p : all) codes.add(p.getItemCode());
        ArrayList<TopSheetParam> reversed = new ArrayList<>(all);
        Collections.reverse(reversed);
        // codes is reversed in step with the list, so it holds the order that should read back.
        Collections.reverse(codes);
        model.saveParams(reversed, true);
        waitFor(() -> model.getUpdateParamsComplete().getValue() != null);

        model.getTopSheetParams(false);
        // Identity comparison: a new list must have been posted.
        waitFor(() -> model.getTopSheetParamsData().getValue() != all);
        List<TopSheetParam> saved = model.getTopSheetParamsData().getValue();
        assertEquals(19, saved.size());
        for (int i = 0; i < saved.size(); i++) {
            assertEquals(codes.get(i), saved.get(i).getItemCode());
            assertTrue(saved.get(i).isHeaderShow());
        }
        List<TopSheetParam> before = saved;
        // Passing true narrows the list to 6 entries.
        model.getTopSheetParams(true);
        waitFor(() -> model.getTopSheetParamsData().getValue() != before);
        assertEquals(6, model.getTopSheetParamsData().getValue().size());
    }

    /**
     * Answers DocumentFile's tree queries over a folder: .../tree/root/document/<id>[/children],
     * where ids are "root" and "root/<relative path>".
     */
    public static class FolderProvider extends ContentProvider {
        static final String AUTHORITY = "com.app.rtt.test.folders";
        File root;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Tree document paths are tree, root, document, <id> and then, optionally, children,
            // so segment 3 is the id. An id containing "/" is encoded and stays one segment.
            String id = uri.getPathSegments().get(3);
            // "root/" is five characters, so "root/cache/a1b2c3" maps to cache/a1b2c3 under root.
            File file = id.equals("root") ? root : new File(root, id.substring(5));
            MatrixCursor c = new MatrixCursor(projection);
            // A fifth segment asks for the folder's children instead of the document itself.
            boolean children = uri.getPathSegments().size() > 4;
            // For a single document, one empty name makes the loop emit one row for file, and a
            // missing file gives no rows. list() returns null for a non-folder, which the loop
            // treats as no children.
            String[] names = children ? file.list() : file.exists() ? new String[]{""} : new String[0];
            for (String name : names == null ? new String[0] : names) {
                File f = children ? new File(file, name) : file;
                // A child id is the parent id plus "/" and the name, so substring(5) maps it back
                // to the file.
                c.newRow().add(Document.COLUMN_DOCUMENT_ID, children ? id + "/" + name : id).add(Document.COLUMN_DISPLAY_NAME, f.getName())
                        .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                        .add(Document.COLUMN_SIZE, f.length()).add(Document.COLUMN_FLAGS, 0).add(Document.COLUMN_LAST_MODIFIED, f.lastModified());
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // There is nothing to set up here; root is assigned after registration.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
