/*
 * Drives ReportViewModel against the stub server from AppServerRule and the app's database. It
 * covers saving, listing, deleting and importing templates, report file records, track loading
 * with its result codes, the events report, stationary objects and geozones. Each ViewModel call
 * posts its result to a LiveData from another thread. Every helper therefore sets that LiveData to
 * null, starts the call and polls with waitFor until a value appears; without the reset, a value
 * left by an earlier call would end the wait at once. Trackers come from the stub server's devices
 * reply, keyed by code, and Documents and StreetGeocoder stand in for the content provider and the
 * geocoder that the import and events paths read from.
 */
package com.app.rtt.reports;

import static com.app.rtt.viewer.AppServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import com.app.rtt.reports.dao.ReportWithFile;
import com.app.rtt.viewer.AppServerRule;
import com.app.rtt.viewer.App_Application;
import com.app.rtt.viewer.Commons;
import com.app.rtt.viewer.DeviceModel;
import com.app.rtt.viewer.GeoZone;
import com.app.rtt.viewer.TrackPath;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.google.gson.Gson;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.Handler;

@RunWith(RobolectricTestRunner.class)
public class ReportViewModelTest {

    private App_Application app;
    /**
     * The rule serves stub replies per endpoint for each test; tests replace a handler to change
     * one reply, and stop() leaves later requests with no answer at all.
     */
    @Rule
    public final AppServerRule server = new AppServerRule(true);
    /**
     * A new ViewModel is built before every test, so no LiveData value carries over between tests.
     */
    private ReportViewModel vm;

    @Before
    public void setUp() {
        app = (App_Application) RuntimeEnvironment.getApplication();
        vm = new ReportViewModel(app);
    }

    /** The account's trackers as the app reads them from the devices reply, by code. */
    private Map<String, Commons.DeviceInfo> trackers() throws Exception {
        // The devices endpoint takes the login plus the MD5 of the password, the same form the app
        // sends.
        Map<String, String> params = new HashMap<>();
        params.put("login", "demo");
        params.put("passmd", CustomTools.getMD5String("demo123"));
        String reply = HttpTools.get_https_post_response(app, WebApi.getPhpPath(app, "devices"), params);
        Map<String, Commons.DeviceInfo> byCode = new HashMap<>();
        // Devices are keyed by GetHideCode so tests can pick them by code; two devices with one
        // code would leave only the last.
        for (Commons.DeviceInfo info : Commons.ParseDevices(app, reply, true)) byCode.put(info.GetHideCode(), info);
        return byCode;
    }

    private static Calendar day(int dayOfMonth) {
        // clear() wipes the time of day and milliseconds that getInstance carries, so every call
        // for a given day is equal and starts at midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2026, Calendar.DECEMBER, dayOfMonth);
        return calendar;
    }

    private static Report template(String name, Map<String, Object> fields) {
        // Every template here is of OIL type; the fields are copied into a HashMap, so the report
        // never holds the immutable map that Map.of returns.
        Report report = new Report();
        report.setReportName(name);
        report.setReportType(Report.ReportType.OIL);
        report.setFields(new HashMap<>(fields));
        return report;
    }

    private long save(Report report, int mode) throws InterruptedException {
        // Mode 1 inserts and posts the new id, and mode 2 updates and posts 1 for the one changed
        // row, as the first test shows.
        vm.getDatabaseResult().setValue(null);
        vm.setReport(report);
        vm.saveReport(mode);
        waitFor(() -> vm.getDatabaseResult().getValue() != null);
        return vm.getDatabaseResult().getValue();
    }

    private List<Report> reports() throws InterruptedException {
        // Reset so the wait ends only on the list this call loads.
        vm.getReportList().setValue(null);
        vm.loadReports();
        waitFor(() -> vm.getReportList().getValue() != null);
        return vm.getReportList().getValue();
    }

    private List<ReportViewModel.TrackData> loadTracks(List<Commons.DeviceInfo> trackers, String paramName) throws InterruptedException {
        vm.getTrackData().setValue(null);
        // The period is always day(12) to day(13); an empty paramName keeps every field, while a
        // sensor name or id keeps only that one field.
        vm.loadTracks(trackers, day(12), day(13), paramName);
        waitFor(() -> vm.getTrackData().getValue() != null);
        return vm.getTrackData().getValue();
    }

    private File write(String name, String text) throws IOException {
        // Written under the app's files directory so the import helpers get a real path; a file
        // with the same name is overwritten.
        File file = new File(app.getFilesDir(), name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    /** A documents provider for the import: "big" is over 20 MiB, "locked" has no type (unreadable). */
    public static class Documents extends ContentProvider {
        /**
         * Set by the test before any query; the "_size" column of ordinary documents reports this
         * file's length.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds a one-row cursor that answers exactly the columns asked for, as a metadata
            // query to a documents provider would be answered.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    // A null mime type is what makes the "locked" document unreadable to the
                    // importer.
                    case "mime_type": row[i] = uri.getPath().endsWith("locked") ? null : "application/json"; break;
                    // 21 MiB is 22,020,096 bytes, which is over the import limit, so "big" is
                    // rejected without its content being read.
                    case "_size": row[i] = uri.getPath().endsWith("big") ? 21L * 1024 * 1024 : file.length(); break;
                    // Any other column, such as the display name, gets the last path segment, for
                    // example "templates".
                    default: row[i] = uri.getLastPathSegment();
                }
            }
            cursor.addRow(row);
            return cursor;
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
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void templatesAreSavedListedDeletedAndImported() throws Exception {
        Report first = template("first", Map.of(Report.MOVEMENT_MIN_SPEED, "5"));
        long firstId = save(first, 1);
        long secondId = save(template("second", Map.of()), 1);
        // Ids rise with each insert, so the later template gets the larger one.
        assertTrue(secondId > firstId);
        first.setId(firstId);
        first.setReportName("first, changed");
        // In update mode the posted result is the number of changed rows, 1 here.
        assertEquals(1, save(first, 2));
        List<Report> list = reports();
        // The list comes newest first: second, then first.
        assertEquals(Arrays.asList(secondId, firstId), Arrays.asList(list.get(0).getId(), list.get(1).getId()));
        assertEquals("first, changed", list.get(1).getReportName());

        // deleteItem posts to getDatabaseResult too, so it is reset and awaited the same way as
        // save.
        vm.getDatabaseResult().setValue(null);
        vm.deleteItem(list.get(0));
        waitFor(() -> vm.getDatabaseResult().getValue() != null);
        assertEquals(1, reports().size());

        // Exported templates come back through a path and through a document.
        File export = write("templates.json", new Gson().toJson(Arrays.asList(template("a", Map.of()), template("b", Map.of()))));
        ArrayList<Report> byPath = ReportViewModel.importReportFromFile(export.getPath());
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(byPath.get(0).getReportName(), byPath.get(1).getReportName()));
        Documents.file = export;
        // Registers Documents under the authority "test.documents", so content URIs with that
        // authority reach it for their metadata.
        Robolectric.setupContentProvider(Documents.class, "test.documents");
        Uri document = Uri.parse("content://test.documents/document/templates");
        // The shadow resolver needs an explicit stream for openInputStream, because the provider
        // only answers query.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(document, () -> {
            try {
                return new FileInputStream(export);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        ArrayList<Report> byDocument = ReportViewModel.importReportFromDocumentFile(app, document);
        assertEquals("b", byDocument.get(1).getReportName());
        // importReports inserts the parsed templates and then posts getImportResult; the order
        // afterwards (b, a, then the older template) shows the imports are inserted in list order
        // and listed newest first.
        vm.importReports(byDocument);
        waitFor(() -> vm.getImportResult().getValue() != null);
        List<Report> imported = reports();
        assertEquals(Arrays.asList("b", "a", "first, changed"), Arrays.asList(imported.get(0).getReportName(),
                imported.get(1).getReportName(), imported.get(2).getReportName()));

        vm.getDatabaseResult().setValue(null);
        // Both imported templates are deleted in one call, leaving only the oldest.
        vm.deleteItems(imported.subList(0, 2));
        waitFor(() -> vm.getDatabaseResult().getValue() != null);
        assertEquals(firstId, reports().get(0).getId());

        // Too large, unreadable, missing or not JSON.
        try (RandomAccessFile big = new RandomAccessFile(new File(app.getFilesDir(), "big.json"), "rw")) {
            // One byte over 20 MiB (20,971,521 bytes) is enough for the path importer to return
            // null.
            big.setLength(20L * 1024 * 1024 + 1);
        }
        assertNull(ReportViewModel.importReportFromFile(new File(app.getFilesDir(), "big.json").getPath()));
        assertNull(ReportViewModel.importReportFromDocumentFile(app, Uri.parse("content://test.documents/document/big")));
        // An unreadable document and a missing file give an empty list rather than null, while an
        // oversized file and JSON that is not a list give null, so callers must handle both
        // outcomes.
        assertTrue(ReportViewModel.importReportFromDocumentFile(app, Uri.parse("content://test.documents/document/locked")).isEmpty());
        assertTrue(ReportViewModel.importReportFromFile(new File(app.getFilesDir(), "none.json").getPath()).isEmpty());
        assertNull(ReportViewModel.importReportFromFile(write("bad.json", "{\"not\":\"a list\"}").getPath()));
    }

    @Test
    public void anImportedTemplateIsAddedAndLeavesTheLocalOnes() throws Exception {
        long tripsId = save(template("Trips", Map.of()), 1);
        // A template exported from another install carries an id that is already used here.
        Report other = template("Zones", Map.of());
        // The clash makes the import choose between overwriting and adding; the asserts below
        // expect adding.
        other.setId(tripsId);
        vm.importReports(ReportViewModel.importReportFromFile(write("other.json", new Gson().toJson(Arrays.asList(other))).getPath()));
        waitFor(() -> vm.getImportResult().getValue() != null);
        List<Report> list = reports();
        // The import gets a new id and is listed first as the newest, while the local template
        // keeps tripsId.
        assertEquals(Arrays.asList("Zones", "Trips"), Arrays.asList(list.get(0).getReportName(), list.get(1).getReportName()));
        assertEquals(tripsId, list.get(1).getId());
    }

    @Test
    public void reportFilesAreGroupedByTemplateAndDeletedWithTheirFiles() throws Exception {
        long reportId = save(template("trips", Map.of()), 1);
        List<ReportFile> records = new ArrayList<>();
        // Two records belong to the saved template and one to id 999, which has no template, to
        // check how unowned files are grouped.
        for (long owner : new long[]{reportId, reportId, 999}) {
            ReportFile record = new ReportFile();
            record.setReportId(owner);
            record.setReportName("trips");
            // records.size() gives each record its own file, named report0 to report2.
            record.setFilePath(write("report" + records.size() + ".csv", "a;b").getPath());
            records.add(record);
        }
        // The instance method saves in the background and posts the new id, while the static
        // overload returns the id directly.
        vm.saveReportFile(records.get(0));
        waitFor(() -> vm.getReportFileResult().getValue() != null);
        records.get(0).setId(vm.getReportFileResult().getValue());
        records.get(1).setId(ReportViewModel.saveReportFile(records.get(1), "test"));
        records.get(2).setId(ReportViewModel.saveReportFile(records.get(2), "test"));

        vm.loadFiles();
        waitFor(() -> vm.getReportFiles().getValue() != null);
        ArrayList<ReportWithFile> groups = vm.getReportFiles().getValue();
        // Files are grouped by template: the saved template with its two files first, then a group
        // with a null report that holds the unowned record.
        assertEquals(2, groups.size());
        assertEquals(reportId, groups.get(0).getReport().getId());
        assertEquals(2, groups.get(0).getReportFiles().size());
        assertNull(groups.get(1).getReport());
        assertEquals(records.get(2).getFilePath(), groups.get(1).getReportFiles().get(0).getFilePath());

        vm.getReportFileResult().setValue(null);
        vm.deleteFileItems(records.subList(0, 2));
        waitFor(() -> vm.getReportFileResult().getValue() != null);
        vm.getReportFileResult().setValue(null);
        vm.deleteFileItem(records.get(2));
        waitFor(() -> vm.getReportFileResult().getValue() != null);
        // The single-record delete posts 1.
        assertEquals(1L, (long) vm.getReportFileResult().getValue());
        // Deleting a record also removes its file from disk.
        for (ReportFile record : records) assertFalse(new File(record.getFilePath()).exists());
        vm.getReportFiles().setValue(null);
        vm.loadFiles();
        waitFor(() -> vm.getReportFiles().getValue() != null);
        // The template's group stays with an empty file list, while the group of unowned files
        // disappears once it is empty.
        assertTrue(vm.getReportFiles().getValue().get(0).getReportFiles().isEmpty());
        assertEquals(1, vm.getReportFiles().getValue().size());
    }

    @Test
    public void tracksOfSeveralTrackersAreLoadedForThePeriod() throws Exception {
        Map<String, Commons.DeviceInfo> trackers = trackers();
        // One TrackData comes back per tracker, in the order the trackers were given.
        List<ReportViewModel.TrackData> tracks = loadTracks(Arrays.asList(trackers.get("a1b2c3"), trackers.get("d4e5f6")), "");
        assertEquals(2, tracks.size());
        assertEquals(trackers.get("a1b2c3"), tracks.get(0).getTracker());
        assertEquals(ReportViewModel.TrackData.RESULT_OK, tracks.get(0).getResult());
        // The car and the truck have 46 and 29 points in the stub data for this period.
        assertEquals(46, tracks.get(0).getTrackPoints().size());
        assertEquals(29, tracks.get(1).getTrackPoints().size());

        DeviceModel first = tracks.get(0).getTrackPoints().get(0);
        // Date and time come as separate strings and are joined here to compare them in one step.
        assertEquals("2026-12-12 07:40:00", first.getDate() + " " + first.getTime());
        assertEquals(55.74, first.getLatitude(), 0);
        assertEquals(37.6, first.getLongitude(), 0);
        assertEquals("A", first.getGpslbs());
        // Diff fields keep their parsed types: the digital input as an Integer, the temperature as
        // a Double, and the sensor as BigData, which is the same object listed first in
        // getBigData.
        assertEquals(0, first.getDiffFields().get("in1"));
        assertEquals(12.0, first.getDiffFields().get("temp"));
        DeviceModel.BigData fuel = (DeviceModel.BigData) first.getDiffFields().get("fuel");
        assertEquals(Arrays.asList("5", "fuel", "18.0", "l"), Arrays.asList(fuel.getId(), fuel.getName(), fuel.getValue(), fuel.getPrefix()));
        assertEquals(fuel, first.getBigData().get(0));
        DeviceModel moving = tracks.get(0).getTrackPoints().get(6);
        assertEquals(42.0, moving.getSpeed(), 0);
        assertEquals(1, moving.getDiffFields().get("in1"));

        // With a parameter name only that field is kept; the sensor is found by its id too.
        DeviceModel fuelOnly = loadTracks(Arrays.asList(trackers.get("a1b2c3")), "5").get(0).getTrackPoints().get(0);
        assertEquals(Arrays.asList("fuel"), new ArrayList<>(fuelOnly.getDiffFields().keySet()));

        // The request asks for days and, on each of them, hours.
        TrackPath.TrackParams params = new TrackPath.TrackParams();
        params.setPeriod(1);
        params.setTimeFrom("08:00");
        params.setTimeTo("08:15");
        params.setDate(new ArrayList<>(Arrays.asList(day(12), day(13))));
        List<DeviceModel> morning = DeviceModel.fromGson(app, TrackPath.loadTracks(app, "a1b2c3", params));
        assertEquals(Arrays.asList("2026-12-12 08:00:00", "2026-12-12 08:10:00", "2026-12-12 08:15:00",
                        "2026-12-13 08:00:00", "2026-12-13 08:10:00", "2026-12-13 08:12:00", "2026-12-13 08:15:00"),
                morning.stream().map(p -> p.getDate() + " " + p.getTime()).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void trackResultCodesTellWhatWentWrong() throws Exception {
        Map<String, Commons.DeviceInfo> trackers = trackers();
        List<Commons.DeviceInfo> three = Arrays.asList(trackers.get("a1b2c3"), trackers.get("g7h8i9"), trackers.get("d4e5f6"));
        List<ReportViewModel.TrackData> tracks = loadTracks(three, "");
        // The bike has points on another day only.
        assertEquals(Arrays.asList(-1, 3, -1), Arrays.asList(tracks.get(0).getResult(), tracks.get(1).getResult(), tracks.get(2).getResult()));
        assertTrue(tracks.get(1).getTrackPoints().isEmpty());

        // One point without a fix is no track.
        server.getHandlers().put("track", (req, state) -> Handler.Reply.text(200,
                "[{\"result\":1000},{\"n\":1},[{\"d\":\"2026-12-12\",\"t\":\"08:00:00\",\"lat\":0,\"lon\":0}]]"));
        assertEquals(ReportViewModel.TrackData.RESULT_NO_TRACK, loadTracks(three.subList(0, 1), "").get(0).getResult());

        // A reply that is not the server's (a portal page) means no network: every tracker is still posted.
        server.getHandlers().put("track", (req, state) -> Handler.Reply.text(200, "<html>Sign in to the network</html>"));
        tracks = loadTracks(three, "");
        // Every tracker still gets an entry, so the list size matches the request even when the
        // request fails.
        assertEquals(3, tracks.size());
        for (ReportViewModel.TrackData track : tracks) assertEquals(ReportViewModel.TrackData.RESULT_NO_INTERNET, track.getResult());

        // No answer at all.
        server.stop();
        tracks = loadTracks(three, "fuel");
        for (ReportViewModel.TrackData track : tracks) assertEquals(ReportViewModel.TrackData.RESULT_NO_END_DATA, track.getResult());
    }

    /** A geocoder that knows one street for every place. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * The coordinates and max are ignored, so every lookup returns the same single address
         * line without any network.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 Depot street");
            return Arrays.asList(address);
        }
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void eventsReportGivesSortedRowsWithAddressAndMapLink() throws Exception {
        Map<String, Commons.DeviceInfo> trackers = trackers();
        Report report = template("events", Map.of());
        // The trackers are passed truck first, but the rows come back sorted by device name and
        // then by date and time.
        vm.getTrackerEvents(report, Arrays.asList(trackers.get("d4e5f6"), trackers.get("a1b2c3")), 0,
                new String[]{"4", "3"}, "en", "2026-12-12", "2026-12-13");
        waitFor(() -> vm.getEventRows().getValue() != null);

        List<ReportViewModel.EventRow> rows = vm.getEventRows().getValue();
        List<String> order = new ArrayList<>();
        for (ReportViewModel.EventRow row : rows) order.add(row.getDeviceName() + " " + row.getDate() + " " + row.getTime() + " " + row.getEvent());
        assertEquals(Arrays.asList("Car 12-12-2026 08:15:04 3", "Car 12-12-2026 09:54:06 4", "Car 13-12-2026 08:10:03 3",
                "Car 13-12-2026 09:50:05 4", "Truck 12-12-2026 11:00:02 3", "Truck 12-12-2026 12:45:03 4"), order);
        ReportViewModel.EventRow row = rows.get(0);
        assertEquals("Tracking started", row.getDescription());
        // getEventTime is a separate value from the row's time: 08:15:00 here against 08:15:04 in
        // the row.
        assertEquals("08:15:00", row.getEventTime());
        // Each address line is followed by a newline, so a single line still ends with one.
        assertEquals("1 Depot street\n", row.getAddress());
        // The map link is built from the server base URL with the point's latitude and longitude,
        // zoom 13 and the "osm" map type.
        assertEquals(server.getBaseUrl() + "/default.php?ch=maps&coo=55.74,37.6&z=13&t=osm", row.getLink());
        // "0,0" is no position.
        assertEquals("", rows.get(3).getLink());
        // Success is also posted to getReportResult, next to the rows.
        assertTrue(vm.getReportResult().getValue() instanceof ReportViewModel.EventReportSuccess);
    }

    private int eventsFailure(Commons.DeviceInfo tracker, String startDate) throws InterruptedException {
        vm.getReportResult().setValue(null);
        // Rows are set non-null first, so the null check after the call proves the failure path
        // cleared them.
        vm.getEventRows().setValue(new ArrayList<>());
        vm.getTrackerEvents(template("events", Map.of()), Arrays.asList(tracker), 0, new String[]{"3"}, "en", startDate, "2026-12-13");
        waitFor(() -> vm.getReportResult().getValue() != null);
        assertTrue(vm.getReportResult().getValue() instanceof ReportViewModel.EventReportFailure);
        assertNull(vm.getEventRows().getValue());
        return vm.getReportResult().getValue().result;
    }

    @Test
    public void eventsFailurePostsItsCodeAndNoRows() throws Exception {
        Commons.DeviceInfo car = trackers().get("a1b2c3");
        // A start date in the dotted form yields 10003.
        assertEquals(10003, eventsFailure(car, "12.12.2026"));
        server.getHandlers().put("events", (req, state) -> Handler.Reply.text(200, "<html>"));
        // An HTML body in place of JSON gives EVENT_REPORT_JSON_ERROR, while no answer at all
        // gives EVENT_REPORT_FAILURE.
        assertEquals(ReportViewModel.EVENT_REPORT_JSON_ERROR, eventsFailure(car, "2026-12-12"));
        server.stop();
        assertEquals(ReportViewModel.EVENT_REPORT_FAILURE, eventsFailure(car, "2026-12-12"));
    }

    @Test
    public void statObjectsComeFromTheTableOrElseFromTheServer() throws Exception {
        // The local table starts empty, so the objects are fetched from the server.
        vm.getStatObjects();
        waitFor(() -> vm.getStatObjectsData().getValue() != null);
        StatObjects fromServer = vm.getStatObjectsData().getValue();
        assertEquals(StatObjects.RESULT_OK, fromServer.getResult());
        assertEquals(3, fromServer.getObjectsCount());
        StatObject warehouse = fromServer.getStatObject(0);
        assertEquals(Arrays.asList(1L, "Warehouse", 55.7601, 37.6402),
                Arrays.asList(warehouse.getId(), warehouse.getName(), warehouse.getLat(), warehouse.getLon()));

        // Once the table has a row, getStatObjects reads it instead of the server and reports 1000
        // with only that object; the text id '7' comes back as the long 7.
        SQL_DataBaseWrapper.ExecuteQuery("INSERT INTO table_stat_objects (stat_id, stat_type, stat_code, stat_name, stat_pic, stat_lat, stat_lon)"
                + " VALUES ('7', 1, 'G7', 'Garage', '', '55.71', '37.52')");
        vm.getStatObjectsData().setValue(null);
        vm.getStatObjects();
        waitFor(() -> vm.getStatObjectsData().getValue() != null);
        StatObjects local = vm.getStatObjectsData().getValue();
        assertEquals(Arrays.asList(1000, 1, 7L, "Garage", 55.71), Arrays.asList(local.getResult(), local.getObjectsCount(),
                local.getStatObject(0).getId(), local.getStatObject(0).getName(), local.getStatObject(0).getLat()));
    }

    @Test
    public void geozonesOfEachTrackerWithTheirResultCode() throws Exception {
        Map<String, Commons.DeviceInfo> trackers = trackers();
        // A tracker with GeoZone.robotCode is parsed by hand to cover the code that gets result 3.
        Commons.DeviceInfo robot = Commons.ParseDevices(app, "[{\"result\":1000},{\"code\":\"" + GeoZone.robotCode + "\",\"imei\":\"1\"}]", true).get(0);
        vm.loadGeoZones(Arrays.asList(trackers.get("a1b2c3"), trackers.get("d4e5f6"), trackers.get("g7h8i9"), robot));
        waitFor(() -> vm.getTrackerZonesData().getValue() != null);
        List<ReportViewModel.TrackerZones> zones = vm.getTrackerZonesData().getValue();
        // Result 1 covers trackers whose zones were loaded, including the bike, whose first zone
        // is not available; the robot gets 3.
        assertEquals(Arrays.asList(1, 1, 1, 3), Arrays.asList(zones.get(0).getResult(), zones.get(1).getResult(),
                zones.get(2).getResult(), zones.get(3).getResult()));
        GeoZone car = zones.get(0).getZones();
        assertEquals(trackers.get("a1b2c3"), zones.get(0).getTracker());
        // The zone's left and right hold latitudes and its top and bottom hold longitudes, as the
        // expected values show.
        assertEquals(Arrays.asList("Center", "Home", 55.758, 37.615, 55.752, 37.625), Arrays.asList(car.getZoneName1(), car.getZoneName2(),
                car.getZone1().getLeft(), car.getZone1().getTop(), car.getZone1().getRight(), car.getZone1().getBottom()));
        // A zone slot with no data reports itself as not available.
        assertFalse(car.getZone3().isAvailabe());
        assertEquals("Yard", zones.get(1).getZones().getZoneName1());
        assertFalse(zones.get(2).getZones().getZone1().isAvailabe());

        server.stop();
        vm.getTrackerZonesData().setValue(null);
        vm.loadGeoZones(Arrays.asList(trackers.get("a1b2c3")));
        waitFor(() -> vm.getTrackerZonesData().getValue() != null);
        // With no answer from the server, the result is 4.
        assertEquals(4, vm.getTrackerZonesData().getValue().get(0).getResult());
    }

    @Test
    public void templateFieldsKeepTheirTypesThroughTheDatabaseAndGson() throws Exception {
        Map<String, Object> fields = new HashMap<>();
        // One field of each kind: an Integer, a Double, a Boolean and two Strings, one of them a
        // JSON array.
        fields.put(Report.OIL_REPORT_TYPE, 1);
        fields.put(Report.OIL_MAX_RATE, 12.5);
        fields.put(Report.OIL_IGNORE_LBS, true);
        fields.put(Report.STAT_OBJECTS_ASSIGNED, "[\"1\",\"2\"]");
        fields.put(Report.PARAM_NAME_LIST, "7");
        save(template("typed", fields), 1);
        Report stored = reports().get(0);
        // The map read back equals the one saved, so the database round trip keeps every value
        // type.
        assertEquals(fields, stored.getFields());

        File export = write("typed.json", new Gson().toJson(Arrays.asList(stored)));
        Report imported = ReportViewModel.importReportFromFile(export.getPath()).get(0);
        assertEquals(fields, imported.getFields());
        // Gson parses numbers in an Object map as Double by default, so this checks that the
        // importer restores the Integer.
        assertEquals(Integer.class, imported.getFields().get(Report.OIL_REPORT_TYPE).getClass());
        // getOilType reads the restored Integer 1.
        assertEquals(1, vm.getOilType(imported));
        assertTrue(imported.isIgnoreLbs());
        // The stored JSON array is compared as a set, so the order of the ids does not matter.
        assertFalse(imported.isStatObjectsChanged(new HashSet<>(Arrays.asList("2", "1"))));
    }
}
