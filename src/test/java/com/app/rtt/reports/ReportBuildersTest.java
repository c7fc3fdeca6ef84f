/*
 * Runs each report builder of ReportViewModel under Robolectric and checks its rows. The tracks
 * come either from the AppServerRule server, through seeded(), or from compact point specs,
 * through track() and pt(). Each test starts a generate* method through build(). build() clears
 * the builder's row LiveData and the shared report result, then polls until the builder has
 * posted. The per-row formatters (movement, moto, oil, geo, param, stat) turn rows into short
 * strings, so whole reports can be compared as lists. PlaceGeocoder makes every geocoded address
 * equal its coordinates, which keeps the address and end-address assertions fixed.
 */
package com.app.rtt.reports;

import static com.app.rtt.reports.Report.*;
import static com.app.rtt.reports.Report.ReportType.*;
import static com.app.rtt.reports.ReportViewModel.*;
import static com.app.rtt.viewer.AppServerRule.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.app.rtt.viewer.AppServerRule;
import com.app.rtt.viewer.App_Application;
import com.app.rtt.viewer.Commons;
import com.app.rtt.viewer.Commons.DeviceInfo;
import com.app.rtt.viewer.DeviceModel;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Robolectric's Config installs PlaceGeocoder as the shadow of Geocoder. Every reverse geocode
 * made inside the builders therefore returns the coordinates as text instead of doing a real
 * lookup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReportBuildersTest.PlaceGeocoder.class)
public class ReportBuildersTest {

    /**
     * The application from RuntimeEnvironment. It is passed to the view model, to device parsing
     * and to DeviceModel.fromGson.
     */
    private App_Application app;
    /**
     * Its getBaseUrl() is the prefix expected in every map link asserted here. Its static waitFor
     * is the polling helper used for every asynchronous result.
     */
    @Rule
    public final AppServerRule server = new AppServerRule(true);
    /**
     * A new view model is made in setUp for each test. Within one test, all builders share it and
     * its LiveData, so build() and failsOnly() clear old values before every run.
     */
    private ReportViewModel vm;
    /**
     * These are resolved by hide code in setUp. A code that is missing from the server response
     * leaves its field null, and later map lookups keyed by it would fail.
     */
    private DeviceInfo car, truck, bike;

    /** A geocoder whose address of a place is its coordinates. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, latitude + "," + longitude);
            return asList(address);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = (App_Application) RuntimeEnvironment.getApplication();
        vm = new ReportViewModel(app);
        // Posts the demo login with the MD5 of its password to the devices endpoint and parses the
        // reply into DeviceInfo objects. It then indexes them by GetHideCode; Collectors.toMap
        // throws IllegalStateException if two devices share a hide code.
        Map<String, DeviceInfo> byCode = Commons.ParseDevices(app, HttpTools.get_https_post_response(app, WebApi.getPhpPath(app,
                "devices"), Map.of("login", "demo", "passmd", CustomTools.getMD5String("demo123"))), true).stream()
                .collect(Collectors.toMap(DeviceInfo::GetHideCode, info -> info));
        car = byCode.get("a1b2c3");
        truck = byCode.get("d4e5f6");
        bike = byCode.get("g7h8i9");
    }

    /**
     * calendar.clear() resets every field first. The result is therefore exactly midnight of that
     * December 2026 day in the default time zone. Without it, the current time of day and
     * milliseconds would leak into the report ranges.
     */
    private static Calendar day(int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2026, Calendar.DECEMBER, dayOfMonth);
        return calendar;
    }

    /** The seeded tracks of the car and the truck for 12 and 13 December, from the server. */
    private List<TrackData> seeded() throws InterruptedException {
        // Loads the car and the truck for 12 to 13 December; the last argument is empty. Tests
        // later take tracks.subList(0, 1) as the car's track, so they rely on the car's data
        // coming first in the posted list.
        vm.loadTracks(asList(car, truck), day(12), day(13), "");
        waitFor(() -> vm.getTrackData().getValue() != null);
        return vm.getTrackData().getValue();
    }

    /** A track as the server would give it, of points written as pt reads them. */
    private TrackData track(DeviceInfo tracker, String... points) {
        // The track's range is fixed at 12 to 13 December whatever its points say.
        TrackData data = new TrackData(day(12), day(13));
        data.setTracker(tracker);
        // Wraps the points in the array shape DeviceModel.fromGson reads: an object with result
        // 1000, an object with n 0, then the array of point objects joined by commas.
        data.setTrackPoints(DeviceModel.fromGson(app, "[{\"result\":1000},{\"n\":0},["
                + Arrays.stream(points).map(ReportBuildersTest::pt).collect(Collectors.joining(",")) + "]]"));
        return data;
    }

    /** "[dd/]HH:mm lat lon speed [name=value | name=sensorId:value]..." as a point of December 2026 (day 12 unless given). */
    private static String pt(String spec) {
        // Tokens are split on single spaces. The first four are always the time, latitude,
        // longitude and speed, so a spec with fewer than four tokens throws.
        String[] t = spec.split(" ");
        // "13/08:00" gives day 13 at 08:00, while a bare "08:00" is taken as day 12.
        String[] when = t[0].contains("/") ? t[0].split("/") : new String[]{"12", t[0]};
        StringBuilder params = new StringBuilder();
        // From token 4 on, each name=value becomes an entry in params. Without a colon the value
        // is written raw as a JSON number, so temp=10.0 gives "temp":10.0. With a colon,
        // fuel=5:40.0 becomes the object {"id":"5","value":"40.0","prefix":"l"}.
        for (int i = 4; i < t.length; i++) {
            String[] kv = t[i].split("=");
            String[] sensor = kv[1].split(":");
            params.append(params.length() == 0 ? "" : ",").append('"').append(kv[0]).append("\":").append(sensor.length == 1 ? kv[1]
                    : "{\"id\":\"" + sensor[0] + "\",\"value\":\"" + sensor[1] + "\",\"prefix\":\"l\"}");
        }
        // Seconds are always ":00" and gpslbs is always "A", so every built point carries the same
        // fix marker. For example, "08:10 55.75 37.6 40 in1=1" becomes d 2026-12-12, t 08:10:00,
        // lat 55.75, lon 37.6, speed 40, params {"in1":1}.
        return "{\"d\":\"2026-12-" + when[0] + "\",\"t\":\"" + when[1] + ":00\",\"lat\":" + t[1] + ",\"lon\":" + t[2]
                + ",\"speed\":" + t[3] + ",\"gpslbs\":\"A\",\"params\":{" + params + "}}";
    }

    /** A template of the kind with its fields, as the report screen sets them. */
    private static Report template(ReportType type, Object... fields) {
        // Fields come as alternating key and value. An odd count throws
        // ArrayIndexOutOfBoundsException at fields[i + 1], and a non-String key throws
        // ClassCastException. A key that is not passed is simply absent from the map, which is how
        // missingFieldsTakeTheirDefaults leaves fields unset.
        Report report = new Report();
        report.setReportType(type);
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) map.put((String) fields[i], fields[i + 1]);
        report.setFields(map);
        return report;
    }

    /** Starts a builder and waits for its result (the movement builder posts only rows); returns its rows. */
    private <T> HashMap<DeviceInfo, List<T>> build(MutableLiveData<HashMap<DeviceInfo, List<T>>> rows, Runnable start)
            throws InterruptedException {
        // Both values are cleared first so the wait below cannot succeed on a value left by an
        // earlier build in the same test.
        rows.setValue(null);
        vm.getReportResult().setValue(null);
        start.run();
        // The (Object) cast lets the two LiveData references of different generic types be
        // compared by identity. For the movement builder the wait is on its rows; for the others
        // it is on the report result. Returning rows right after that relies on rows being posted
        // no later than the result.
        waitFor(() -> (rows == (Object) vm.getMoveReport() ? rows.getValue() : vm.getReportResult().getValue()) != null);
        return rows.getValue();
    }

    private static <T> List<String> list(List<T> rows, Function<T, String> text) {
        return rows.stream().map(text).collect(Collectors.toList());
    }

    /**
     * Locale.US keeps a dot as the decimal separator whatever the default locale is.
     */
    private static String f(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    /**
     * The date is taken from index 8, and the time is cut to five characters. So "2026-12-12" and
     * "08:20:00" give "12 08:20". An empty date gives "", which is how an open-ended stat visit
     * prints as "12 08:12- 0".
     */
    private static String at(String date, String time) {
        return date.isEmpty() ? "" : date.substring(8) + " " + time.substring(0, 5);
    }

    /**
     * The expected map link is the server base URL plus the coordinates, with z=13 and t=osm fixed
     * in the query.
     */
    private String link(String place) {
        return server.getBaseUrl() + "/default.php?ch=maps&coo=" + place + "&z=13&t=osm";
    }

    /**
     * The fields are event type, begin and end, duration in whole minutes (milliseconds
     * integer-divided by 60000), distance, average and max speed. For example, "0 12 08:20-12
     * 08:32 12 3425 34.67 47" is a 12-minute move row.
     */
    private String movement(MovementRow r) {
        return f("%d %s-%s %d %.0f %.2f %.0f", r.getEventType(), at(r.getBeginDate(), r.getBeginTime()), at(r.getEndDate(), r.getEndTime()),
                r.getEventTime() / 60000, r.getDistance(), r.getAvgSpeed(), r.getMaxSpeed());
    }

    /**
     * The end shows only its time. The engine, move and stop minutes come next; in the seeded
     * car's first row 15 = 10 + 5. The range after max speed is the running engine-minute total at
     * start and stop, then the minutes since the previous row ended. For example, 09:40 - 08:30 =
     * 70.
     */
    private String moto(MotoRow r) {
        return f("%s-%s %d %d %d %.0f %.1f %.0f %d-%d %d %s", at(r.getBeginDate(), r.getBeginTime()), r.getEndTime().substring(0, 5),
                r.getMotoTime() / 60000, r.getMoveTime() / 60000, r.getStopTime() / 60000, r.getDistance(), r.getAvgSpeed(),
                r.getMaxSpeed(), r.getStartMotoTime() / 60000, r.getStopMotoTime() / 60000, r.getTimeBetween() / 60000, r.getEndAddress().trim());
    }

    /**
     * Event 0 prints only the reading. Otherwise the row is tagged fill when the event equals
     * OIL_EVENT_FUEL and drain for any other event, followed by the event volume and before>after.
     * For example, "fill 40.6 17.1>57.7" has 57.7 - 17.1 = 40.6.
     */
    private String oil(OilSensorRow r) {
        return f("%s %.1f %s,%s", at(r.getDate(), r.getTime()), r.getVol(), r.getLatitude(), r.getLongitude()) + (r.getEvent() == 0 ? ""
                : f(" %s %.1f %.1f>%.1f", r.getEvent() == OilSensorRow.OIL_EVENT_FUEL ? "fill" : "drain", r.getEventVol(), r.getBeforeVol(), r.getAfterVol()));
    }

    /**
     * The event comment is printed as an integer, and the time inside in whole minutes.
     */
    private String geo(GeoRow r) {
        return f("%d %s %s %d %d", r.getEventType(), r.getZoneName(), at(r.getDate(), r.getTime()), r.getEventComment(),
                r.getTimeInside() / 60000);
    }

    /**
     * " from x" is appended only when a previous value exists, and getUslovie() only when it is
     * non-empty. That is how filter rows read like "temp 8.00 Min < 9.00".
     */
    private String param(ParamRow r) {
        return f("%s %s %.2f", at(r.getDate(), r.getTime()), r.getParamName(), r.getParamValue())
                + (r.getPrevValue() != null ? f(" from %.2f", r.getPrevValue()) : "") + (r.getUslovie().isEmpty() ? "" : " " + r.getUslovie());
    }

    /**
     * The visit list is concatenated through List.toString, giving "[a, b]" or "[]" when the
     * object has no visits. The radius is printed as its own string form, such as 0.5.
     */
    private String stat(StatRow r) {
        return r.getName() + " " + r.getRadius() + list(r.getEventList(), e -> at(e.getStartDate(), e.getStartTime())
                + "-" + at(e.getStopDate(), e.getStopTime()) + " " + e.getTimeInside() / 60000);
    }

    /**
     * getStatObjects() starts the load; its return value is not used. The wait then polls
     * getStatObjectsData().
     */
    private StatObjects statObjects() throws InterruptedException {
        vm.getStatObjects();
        waitFor(() -> vm.getStatObjectsData().getValue() != null);
        return vm.getStatObjectsData().getValue();
    }

    private ReportResult result() {
        return vm.getReportResult().getValue();
    }

    /**
     * The list holds the failure class, the result code and the result's list. Tests compare that
     * list with the tracks of the trackers that failed.
     */
    private List<Object> outcome() {
        return asList(result().getClass(), result().result, result().list);
    }

    @Test
    public void movementReportGivesStopAndMoveRowsPerDay() throws Exception {
        var tracks = seeded();
        // The minimum speed is 3 and LBS points are not ignored.
        var rows = build(vm.getMoveReport(), () -> vm.generateMovementReport(
                template(MOVEMENT, MOVEMENT_MIN_SPEED, "3", MOVEMENT_IGNORE_LBS, false), tracks));
        // Rows alternate by event type and are split per day. On the 12th the car has stops 1 and
        // moves 0 from 07:40 to 10:40, and a new stop row opens the 13th at 08:00.
        assertEquals(asList("1 12 07:40-12 08:20 40 0 0.00 0", "0 12 08:20-12 08:32 12 3425 34.67 47",
                "1 12 08:32-12 09:42 70 0 0.00 0", "0 12 09:42-12 09:50 8 3162 51.50 63",
                "1 12 09:50-12 10:40 50 0 0.00 0", "1 13 08:00-13 08:12 12 0 0.00 0", "0 13 08:12-13 08:30 18 4395 42.20 52",
                "1 13 08:30-13 09:33 63 0 0.00 0", "0 13 09:33-13 09:47 14 4553 45.60 61",
                "1 13 09:47-13 10:20 33 0 0.00 0"), list(rows.get(car), this::movement));
        MovementRow move = rows.get(car).get(1), stop = rows.get(car).get(2);
        // Addresses come from PlaceGeocoder with a newline added. In this report the move row has
        // an empty map link and the stop row has one.
        assertEquals(asList("55.743,37.604\n", "", "55.7601,37.6402\n", link("55.7601,37.6402")),
                asList(move.getAddress(), move.getMapLink(), stop.getAddress(), stop.getMapLink()));
        assertEquals("0 12 11:05-12 11:25 20 2492 35.50 51", movement(rows.get(truck).get(1)));
    }

    @Test
    public void oilByDistanceGivesFuelFromTheTemplateRates() throws Exception {
        var tracks = seeded();
        // OIL_REPORT_TYPE 0 sends the fuel template through the movement builder. The rows are
        // therefore movement rows carrying an oil rate, and build() waits on the move report.
        var rows = build(vm.getMoveReport(), () -> vm.generateMovementReport(template(OIL,
                OIL_REPORT_TYPE, 0, OIL_MAX_RATE, "12", OIL_MIN_RATE, "8", OIL_IGNORE_LBS, true), tracks));
        // Over 20 km/h the min rate applies, km x 8 / 100; the LBS point at 08:21 is left out.
        assertEquals(asList("1 0.00 0.0000", "0 34.67 0.2740", "1 0.00 0.0000", "0 51.50 0.2530", "1 0.00 0.0000", "1 0.00 0.0000",
                "0 44.00 0.3511", "1 0.00 0.0000", "0 45.60 0.3642", "1 0.00 0.0000"),
                list(rows.get(car), r -> f("%d %.2f %.4f", r.getEventType(), r.getAvgSpeed(), r.getOilRate())));
        // The truck's slowest trip, at 07:50 (44 and 10 km/h), averages 27 km/h: 1.278 km x 8 / 100.
        MovementRow slow = rows.get(truck).get(6);
        // The car's first move gives 3425 × 8 / 100000 = 0.0274 × 10 = 0.2740. Its 13th-day trip
        // averages 44.00 here against 42.20 in the movement report, because the LBS point is
        // dropped.
        assertEquals("07:50:00 1278 27.0 0.1022", f("%s %.0f %.1f %.4f", slow.getBeginTime(), slow.getDistance(), slow.getAvgSpeed(), slow.getOilRate()));
    }

    @Test
    public void oilSensorReportGivesFirstReadingFillsDrainsAndClosingReading() throws Exception {
        var tracks = seeded();
        // OIL_REPORT_TYPE 1 reads the sensor named "fuel" and treats changes of at least 10 as
        // events.
        var rows = build(vm.getOilSensorReport(), () -> vm.generateOilSensorReport(template(
                OIL, OIL_REPORT_TYPE, 1, OIL_INPUT_NAME, "fuel", OIL_INPUT_CHANGE_VALUE, "10"), tracks));
        assertTrue(result() instanceof OilReportSuccess);
        // Fill and drain rows are placed where the stop began and dated when it was left.
        assertEquals(asList("12 07:40 18.0 55.74,37.6", "12 09:42 57.7 55.7601,37.6402 fill 40.6 17.1>57.7",
                "13 09:33 40.0 55.77,37.65 drain 15.9 55.9>40.0", "13 10:20 39.4 55.74,37.6"),
                list(rows.get(car), this::oil));
        // The metric of the fill row is "l". Distance accumulates along the car's track: 3008 at
        // the fill and 12098 at the closing reading.
        assertEquals(asList("l", "55.7601,37.6402\n", 3008L, 12098L), asList(rows.get(car).get(1).getMetric(),
                rows.get(car).get(1).getAddress(), Math.round(rows.get(car).get(1).getDistance()), Math.round(rows.get(car).get(3).getDistance())));
        assertEquals(asList("12 10:30 120.0 55.78,37.66", "12 11:05 188.2 55.78,37.66 fill 68.2 120.0>188.2",
                "13 08:55 130.6 55.77,37.6501 drain 52.5 183.1>130.6", "13 09:40 130.2 55.78,37.66"),
                list(rows.get(truck), this::oil));
    }

    @Test
    public void engineHoursReportGivesEngineRowsWithRunningTotals() throws Exception {
        var tracks = seeded();
        // The engine state is read from in1, with 1 as on and 0 as off. MOTO_MORE_VALUE is empty
        // and the minimum speed is 3.
        var rows = build(vm.getMotoReport(), () -> vm.generateMotoReport(template(MOTO_HOURS,
                MOTO_PARAM_NAME, "in1", MOTO_ENGINE_ON, "1", MOTO_ENGINE_OFF, "0", MOTO_MORE_VALUE, "", MOVEMENT_MIN_SPEED, "3"), tracks));
        assertTrue(result() instanceof MotoReportSuccess);
        // The running totals chain from row to row: 0-15, then 15-25, then 25-55, then 55-72. Each
        // row's start equals the previous row's stop. The 1340 minutes between rows span the night
        // from 12 09:50 to 13 08:10.
        assertEquals(asList("12 08:15-08:30 15 10 5 3425 34.7 47 0-15 0 55.7598,37.6395",
                "12 09:40-09:50 10 6 4 3162 51.5 63 15-25 70 55.74,37.6",
                "13 08:10-08:40 30 15 15 4395 42.2 52 25-55 1340 55.77,37.65",
                "13 09:30-09:47 17 12 5 4583 45.6 61 55-72 50 55.74,37.6"), list(rows.get(car), this::moto));
        // The truck's totals start again at 0 rather than continuing from the car's 72.
        assertEquals("12 11:00-11:25 25 15 10 2492 35.5 51 0-25 0 55.7602,37.6403", moto(rows.get(truck).get(0)));
    }

    @Test
    public void geozoneReportGivesEntriesAndExitsPerZoneSortedByDateOrZone() throws Exception {
        var tracks = seeded();
        vm.loadGeoZones(asList(car, truck));
        waitFor(() -> vm.getTrackerZonesData().getValue() != null);
        // The rows carry both event types, 1 and 2. The time calculation is on, which gives exits
        // a time inside, such as 40 minutes from 07:40 to 08:20 at Home.
        var rows = build(vm.getGeoZoneReport(), () -> vm.generateGeozoneReport(template(GEOZONE,
                GEO_FORM_TYPE, "0", GEO_SORT_TYPE, "0", GEO_EVENT_TYPE, "2", GEO_TIME_CALC, "true"), tracks));
        assertTrue(result() instanceof GeoReportSuccess);
        // The car starts at home: its first exit tells it was turned on inside.
        assertEquals(asList("2 Home 12 08:20 1 40", "1 Center 12 08:24 0 0", "2 Center 12 08:28 0 4",
                "1 Home 12 09:50 0 0", "2 Home 13 08:12 0 1342", "1 Center 13 08:15 0 0", "2 Center 13 08:18 0 3",
                "1 Center 13 09:36 0 0", "2 Center 13 09:42 0 6", "1 Home 13 09:45 0 0"), list(rows.get(car), this::geo));
        assertEquals(asList("2 Yard 12 11:05 1 35", "1 Yard 12 12:35 0 0", "2 Yard 13 07:50 0 1155", "1 Yard 13 09:00 0 0"),
                list(rows.get(truck), this::geo));

        // Sort type 1 orders the same events by zone number first and date second. All zone 1
        // (Center) rows therefore come before zone 2 (Home) rows.
        rows = build(vm.getGeoZoneReport(), () -> vm.generateGeozoneReport(template(GEOZONE,
                GEO_FORM_TYPE, "0", GEO_SORT_TYPE, "1", GEO_EVENT_TYPE, "2"), tracks));
        assertEquals(asList("1 12 08:24", "1 12 08:28", "1 13 08:15", "1 13 08:18", "1 13 09:36", "1 13 09:42",
                "2 12 08:20", "2 12 09:50", "2 13 08:12", "2 13 09:45"),
                list(rows.get(car), r -> r.getZoneNum() + " " + at(r.getDate(), r.getTime())));
    }

    @Test
    public void statReportGivesVisitsPerObjectOrPerTracker() throws Exception {
        var tracks = seeded();
        var objects = statObjects();
        // Type 0 lists visits per object within radius 0.5. Here every object is listed, including
        // Office with no visits.
        var rows = build(vm.getStatReport(), () -> vm.generateStatReport(template(STATS,
                STAT_REPORT_TYPE, "0", STAT_CALC_TYPE, "1", STAT_RADIUS, "0.5", STAT_OBJECTS_ASSIGNED, "[]"), tracks, objects));
        assertEquals(StatReportSuccess.class, result().getClass());
        // A visit's minutes are its span, for example 08:30 to 09:42 = 72.
        assertEquals(asList("Warehouse 0.5[12 08:30-12 09:42 72, 13 08:18-13 08:27 9, 13 09:33-13 09:36 3]",
                "Fuel station 0.5[13 08:27-13 09:33 66]", "Office 0.5[]"), list(rows.get(car), this::stat));
        assertEquals(link("55.756,37.633"), rows.get(car).get(0).getEventList().get(0).getOutputLink());

        // Type 1 lists visits per tracker, with only object "2" assigned. The asserted radius is
        // 1.0, not the template's 0.5.
        rows = build(vm.getStatReport(), () -> vm.generateStatReport(template(STATS,
                STAT_REPORT_TYPE, "1", STAT_CALC_TYPE, "0", STAT_RADIUS, "0.5", STAT_OBJECTS_ASSIGNED, "[\"2\"]"), tracks, objects));
        assertEquals(asList("Truck 1.0[12 11:10-12 11:15 5, 12 12:30-12 12:35 5, 13 07:55-13 08:55 60]"),
                list(rows.get(truck), this::stat));
        assertEquals(asList("Car 1.0[13 08:27-13 09:33 66]"), list(rows.get(car), this::stat));
    }

    private Map<DeviceInfo, List<ParamRow>> params(List<TrackData> tracks, Object... fields) throws InterruptedException {
        return build(vm.getParamReport(), () -> vm.generateParamReport(template(PARAMS, fields), tracks));
    }

    /**
     * Builds a type 0 filter template. An empty min, max or deviation string leaves that limit out
     * of the asserted rows.
     */
    private Map<DeviceInfo, List<ParamRow>> filter(List<TrackData> tracks, String field, boolean range, String min, String max,
            String deviation) throws InterruptedException {
        return params(tracks, PARAM_REPORT_TYPE, "0", PARAM_FIELD_NAME, field, PARAM_INCLUDE_RANGE, range,
                PARAM_MIN_VALUE, min, PARAM_MAX_VALUE, max, PARAM_DEVIATION, deviation);
    }

    @Test
    public void paramsReportGivesFilterRowsAndGroupedValues() throws Exception {
        var tracks = seeded();
        // Only values below the minimum 9 are kept, so the car's 8.00 on the 13th is the single
        // row and the truck has none.
        var rows = filter(tracks, "temp", false, "9", "", "");
        assertEquals(asList("13 08:00 temp 8.00 Min < 9.00"), list(rows.get(car), this::param));
        assertTrue(rows.get(truck).isEmpty());
        assertEquals(asList("12 08:26 temp 101.00 Max > 95.50", "12 08:28 temp 98.00 Max > 95.50"),
                list(filter(tracks, "temp", false, "", "95.5", "").get(car), this::param));
        // With the range flag the condition is inside 99 to 101. Of the car's values above 95.5,
        // only 101 remains.
        assertEquals(asList("12 08:26 temp 101.00 99.00 < V < 101.00"),
                list(filter(tracks, "temp", true, "99", "101", "").get(car), this::param));
        // A deviation of 100 flags jumps of at least 100% from the previous value. For example, 10
        // to 25 is +150% and 20 to 45 is +125%.
        rows = filter(tracks, "temp", false, "", "", "100");
        assertEquals(asList("12 08:15 temp 25.00 from 10.00 +/-100.00%", "13 08:10 temp 20.00 from 8.00 +/-100.00%",
                "13 08:12 temp 45.00 from 20.00 +/-100.00%"), list(rows.get(car), this::param));
        assertEquals(asList("13 07:45 temp 25.00 from 10.00 +/-100.00%", "13 07:50 temp 55.00 from 25.00 +/-100.00%"),
                list(rows.get(truck), this::param));
        assertTrue(result() instanceof ParamReportSuccess);

        // Hourly averages of the car's temperature and fuel sensor; a day's last hour closes at its last point.
        rows = params(tracks.subList(0, 1), PARAM_REPORT_TYPE, "1", PARAM_NAME_LIST, "[\"temp\",\"fuel\"]",
                PARAM_AVG_CHECK, true, PARAM_GROUP_TYPE, "4");
        // Each group yields one row per listed name, in list order, at the group's time.
        assertEquals(asList("12 07:40 temp 12.00", "12 07:40 fuel 18.00", "12 08:45 temp 58.83", "12 08:45 fuel 17.62",
                "12 09:46 temp 60.50", "12 09:46 fuel 57.70", "12 10:40 temp 71.20", "12 10:40 fuel 57.20",
                "13 08:00 temp 8.00", "13 08:00 fuel 56.80", "13 09:00 temp 73.40", "13 09:00 fuel 54.62",
                "13 10:20 temp 74.00", "13 10:20 fuel 39.70"), list(rows.get(car), this::param));
    }

    /** Starts a builder that must post only its failure: no rows, nothing after it. */
    private void failsOnly(MutableLiveData<?> rows, Runnable start, Class<?> kind, int code) throws InterruptedException {
        // Clearing both values first means a stale row or result cannot satisfy the checks below.
        rows.setValue(null);
        vm.getReportResult().setValue(null);
        start.run();
        waitFor(() -> result() != null);
        // The sleep and the main-looper idle let any late posting of rows be delivered. That gives
        // the null check teeth, since it proves no rows were posted after the failure.
        Thread.sleep(250);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(rows.getValue());
        assertEquals(kind, result().getClass());
        assertEquals(code, result().result);
    }

    @Test
    public void templateOfAnotherTypeOrWithoutPortPostsOnlyItsFailure() throws Exception {
        // One small track that has in1, temp and fuel, so only the template decides the outcome.
        var tracks = asList(track(car, "08:00 55.74 37.6 0 in1=1 temp=10.0 fuel=5:10.0",
                "08:10 55.75 37.6 40 in1=1 temp=20.0 fuel=5:20.0"));
        // A MOVEMENT template handed to each other builder must yield that builder's own failure
        // class and code.
        Report other = template(MOVEMENT);
        failsOnly(vm.getGeoZoneReport(), () -> vm.generateGeozoneReport(other, tracks), GeoReportFailure.class, GEO_REPORT_FAILURE);
        failsOnly(vm.getStatReport(), () -> vm.generateStatReport(other, tracks, null), StatReportFailure.class, STAT_REPORT_FAILURE);
        failsOnly(vm.getParamReport(), () -> vm.generateParamReport(other, tracks), ParamReportFailure.class, PARAM_REPORT_FAILURE);
        failsOnly(vm.getMotoReport(), () -> vm.generateMotoReport(other, tracks), MotoReportFailure.class, MOTO_REPORT_FAILURE);
        failsOnly(vm.getOilSensorReport(), () -> vm.generateOilSensorReport(other, tracks), OilReportFailure.class, OIL_REPORT_FAILURE);
        // A template without its port field names no port.
        failsOnly(vm.getMotoReport(), () -> vm.generateMotoReport(template(MOTO_HOURS), tracks),
                MotoReportFailure.class, MOTO_PORT_NAME_IS_EMPTY);
        // An OIL type 1 template without OIL_INPUT_NAME fails with OIL_PORT_NAME_IS_EMPTY.
        failsOnly(vm.getOilSensorReport(), () -> vm.generateOilSensorReport(template(OIL, OIL_REPORT_TYPE, 1), tracks),
                OilReportFailure.class, OIL_PORT_NAME_IS_EMPTY);
    }

    @Test
    public void movementLookAheadStartsAtThePointAndFirstRowHasMapLink() throws Exception {
        // The fast point without a fix right before the stop at 08:04 is not looked at again.
        var tracks = asList(track(car, "23:50 55.74 37.6 0", "13/08:00 55.75 37.61 40",
                "13/08:02 55.755 37.615 40", "13/08:03 0 0 40", "13/08:04 55.76 37.62 0", "13/08:20 55.76 37.62 0"));
        var rows = build(vm.getMoveReport(), () -> vm.generateMovementReport(template(MOVEMENT, MOVEMENT_MIN_SPEED, "3"),
                tracks)).get(car);
        // The lone point at 23:50 is a stop row that begins and ends at 23:50 on the 12th. The
        // move row from 08:00 to 08:04 carries an empty map link, while stop rows link to their
        // place.
        assertEquals(asList("1 12 23:50-12 23:50 " + link("55.74,37.6"), "0 13 08:00-13 08:04 ",
                "1 13 08:04-13 08:20 " + link("55.76,37.62")), list(rows, r -> r.getEventType() + " " + at(r.getBeginDate(), r.getBeginTime())
                + "-" + at(r.getEndDate(), r.getEndTime()) + " " + r.getMapLink()));
    }

    @Test
    public void engineRowsAverageTheirOwnSpeedsKeepAnOpenEndAndStartAfreshPerTracker() throws Exception {
        var tracks = asList(track(car, "08:00 55.74 37.6 0 in1=1", "08:05 55.75 37.6 50 in1=1",
                        "08:10 55.76 37.6 30 in1=1", "08:15 55.77 37.6 0 in1=0", "08:30 55.77 37.6 0 in1=1", "08:35 55.78 37.6 20 in1=1"),
                track(truck, "09:00 55.70 37.6 40 in1=1", "09:10 55.71 37.6 40 in1=1", "09:20 55.71 37.6 0 in1=0"));
        // No minimum speed is given here.
        var rows = build(vm.getMotoReport(), () -> vm.generateMotoReport(template(MOTO_HOURS,
                MOTO_PARAM_NAME, "in1", MOTO_ENGINE_ON, "1", MOTO_ENGINE_OFF, "0", MOTO_MORE_VALUE, ""), tracks));
        // The end is the last point with the engine on; the engine is still on when the car's track ends.
        assertEquals(asList("12 08:00-08:10 10 5 5 2227 40.0 50 0-10 0 55.76,37.6",
                "12 08:30-08:35 5 0 5 1113 20.0 20 10-15 20 55.78,37.6"), list(rows.get(car), this::moto));
        // 0.01 degree of latitude is about 1113 metres, so the car's first row, 55.74 to 55.76,
        // covers 2227. Its second row is 20 minutes after 08:10. The truck's totals begin at 0-10
        // of their own.
        assertEquals(asList("12 09:00-09:10 10 10 0 1113 40.0 40 0-10 0 55.71,37.6"), list(rows.get(truck), this::moto));
    }

    @Test
    public void oilSensorStateStartsAfreshPerTracker() throws Exception {
        // The car ends parked; the truck drives off at once; the bike's sensor reads nothing on a shorter track.
        var tracks = asList(track(car, "08:00 55.74 37.6 30 fuel=5:50.0", "08:10 55.75 37.6 0 fuel=5:40.0",
                        "08:20 55.75 37.6 0 fuel=5:40.0"),
                track(truck, "09:00 55.70 37.6 40 fuel=5:100.0", "09:10 55.71 37.6 40 fuel=5:99.0", "09:20 55.72 37.6 40 fuel=5:98.0"),
                track(bike, "10:00 55.70 37.6 0 fuel=5:0.0", "10:10 55.70 37.6 0 fuel=5:0.0"));
        // The fuel sensor uses the same template as the seeded test, with a change of 10 counting
        // as an event.
        var rows = build(vm.getOilSensorReport(), () -> vm.generateOilSensorReport(template(
                OIL, OIL_REPORT_TYPE, 1, OIL_INPUT_NAME, "fuel", OIL_INPUT_CHANGE_VALUE, "10"), tracks));
        assertEquals(asList("12 08:00 50.0 55.74,37.6", "12 08:20 40.0 55.75,37.6"),
                list(rows.get(car), this::oil));
        assertEquals(asList("12 09:00 100.0 55.7,37.6", "12 09:20 98.0 55.72,37.6"),
                list(rows.get(truck), this::oil));
        // The bike still appears as a key, but its zero readings give no rows.
        assertTrue(rows.get(bike).isEmpty());
        assertTrue(result() instanceof OilReportSuccess);
    }

    @Test
    public void oilStopLastsWhileTheSpeedStaysAtThreeOrBelow() throws Exception {
        // Parked at 2 and 1 km/h while filled from 20 to 40; the fill shows where the stop began.
        var tracks = asList(track(car, "08:00 55.74 37.6 30 fuel=5:20.0", "08:10 55.75 37.6 2 fuel=5:20.0",
                "08:20 55.75 37.6 1 fuel=5:40.0", "08:30 55.76 37.6 40 fuel=5:40.0"));
        var rows = build(vm.getOilSensorReport(), () -> vm.generateOilSensorReport(template(
                OIL, OIL_REPORT_TYPE, 1, OIL_INPUT_NAME, "fuel", OIL_INPUT_CHANGE_VALUE, "10"), tracks));
        // Both stopped points have speeds of 2 and 1, at most 3, so they belong to one stop. The
        // fill is placed at the stop's start coordinates and dated 08:30, when the car drove off.
        assertEquals(asList("12 08:00 20.0 55.74,37.6", "12 08:30 40.0 55.75,37.6 fill 20.0 20.0>40.0", "12 08:30 40.0 55.76,37.6"),
                list(rows.get(car), this::oil));
    }

    @Test
    public void trackerWithoutThePortIsReportedAndLaterTrackersStillGetRows() throws Exception {
        var tracks = asList(track(car, "08:00 55.74 37.6 0 temp=1.0", "08:10 55.75 37.6 40 temp=2.0"),
                track(truck, "09:00 55.78 37.66 0 in1=1 fuel=5:100.0", "09:10 55.77 37.65 40 in1=1 fuel=5:99.0",
                        "09:20 55.77 37.65 0 in1=0 fuel=5:99.0"));
        // The car's points have no in1, so only the truck can produce engine rows.
        var moto = build(vm.getMotoReport(), () -> vm.generateMotoReport(template(MOTO_HOURS,
                MOTO_PARAM_NAME, "in1", MOTO_ENGINE_ON, "1", MOTO_ENGINE_OFF, "0"), tracks));
        assertEquals(Set.of(truck), moto.keySet());
        assertEquals("12 09:00-09:10 10 0 10 1278 40.0 40 0-10 0 55.77,37.65", moto(moto.get(truck).get(0)));
        // The failure is posted after the truck's rows, naming the car's track as the one lacking
        // the engine value.
        assertEquals(asList(MotoReportFailure.class, MOTO_ENGINE_VALUE_ABSENT, tracks.subList(0, 1)),
                outcome());

        var oil = build(vm.getOilSensorReport(), () -> vm.generateOilSensorReport(template(
                OIL, OIL_REPORT_TYPE, 1, OIL_INPUT_NAME, "fuel", OIL_INPUT_CHANGE_VALUE, "10"), tracks));
        assertEquals(Set.of(truck), oil.keySet());
        assertEquals(asList("12 09:00 100.0 55.78,37.66", "12 09:20 99.0 55.77,37.65"),
                list(oil.get(truck), this::oil));
        // The car has no fuel sensor, so the oil builder fails for it with OIL_PORT_NAME_IS_ABSENT
        // and still reports the truck.
        assertEquals(asList(OilReportFailure.class, OIL_PORT_NAME_IS_ABSENT, tracks.subList(0, 1)),
                outcome());
    }

    @Test
    public void paramValuesAreConvertedAndGroupAveragesTakeEachValueOnce() throws Exception {
        // Every 5 minutes; the name has a space around it; the step to the 13th closes the 12th at 08:09.
        var tracks = asList(track(car, "08:00 55.74 37.6 0 temp=10.0", "08:02 55.74 37.6 0 temp=20.0",
                "08:04 55.74 37.6 0 temp=30.0", "08:06 55.74 37.6 0 temp=40.0", "08:08 55.74 37.6 0 temp=50.0",
                "08:09 55.74 37.6 0 temp=60.0", "13/08:00 55.74 37.6 0 temp=100.0", "13/08:02 55.74 37.6 0 temp=110.0",
                "13/08:04 55.74 37.6 0 temp=120.0"));
        // The name list keeps the leading space, so the expected rows show two spaces before temp.
        var rows = params(tracks, PARAM_REPORT_TYPE, "1", PARAM_NAME_LIST, "[\" temp\"]",
                PARAM_AVG_CHECK, true, PARAM_GROUP_TYPE, "0");
        assertEquals(asList("12 08:00  temp 10.00", "12 08:06  temp 30.00", "12 08:09  temp 55.00", "13 08:00  temp 100.00",
                "13 08:04  temp 115.00"), list(rows.get(car), this::param));

        // Whole numbers and sensor readings are converted; limits may have decimals.
        tracks = asList(track(car, "08:00 55.74 37.6 0 temp=2 fuel=5:40.0", "08:10 55.75 37.6 0 temp=5 fuel=5:60.0",
                "08:20 55.76 37.6 0 temp=7.5 fuel=5:45.0", "08:30 55.77 37.6 0 temp=8 fuel=5:45.0"));
        // 5 and 7.5 fall within 2.5 to 7.5, while 2 and 8 do not. The upper bound 7.5 is therefore
        // included, and integer readings such as 5 are read as decimals.
        assertEquals(asList("12 08:10 temp 5.00 2.50 < V < 7.50", "12 08:20 temp 7.50 2.50 < V < 7.50"),
                list(filter(tracks, "temp", true, "2.5", "7.5", "").get(car), this::param));
        // 40 to 60 is +50%, above 30.5, and is reported. 60 to 45 is -25% and is not.
        assertEquals(asList("12 08:10 fuel 60.00 from 40.00 +/-30.50%"),
                list(filter(tracks, "fuel", false, "", "", "30.5").get(car), this::param));
    }

    @Test
    public void missingFieldsTakeTheirDefaults() throws Exception {
        var tracks = asList(track(car, "08:00 55.74 37.6 0 temp=10.0", "08:06 55.745 37.61 30 temp=20.0",
                "08:12 55.7601 37.6402 0 temp=30.0"));
        vm.loadGeoZones(asList(car));
        waitFor(() -> vm.getTrackerZonesData().getValue() != null);
        // A GEOZONE template with no fields still reports the exit from Home at 08:06. Its event
        // mode is TURN_OFF_INSIDE and its time calculation is off, yet 6 minutes inside are
        // printed.
        var exit = build(vm.getGeoZoneReport(), () -> vm.generateGeozoneReport(template(GEOZONE), tracks)).get(car).get(0);
        assertEquals(asList("2 Home 12 08:06 1 6", GeoRow.TURN_OFF_INSIDE, false),
                asList(geo(exit), exit.getReportEventMode(), exit.isCalcTime()));
        // Type 0 (per object), selected objects, radius 1 km.
        var objects = statObjects();
        // Without a radius the row shows 1.0. The visit entered at 08:12 never ends, so its stop
        // is empty and its minutes are 0.
        assertEquals(asList("Warehouse 1.0[12 08:12- 0]"), list(build(vm.getStatReport(), () -> vm.generateStatReport(
                template(STATS, STAT_OBJECTS_ASSIGNED, "[\"1\"]"), tracks, objects)).get(car), this::stat));
        // Type 0 (filter), and for type 1 groups of 5 minutes.
        assertEquals(asList("12 08:06 temp 20.00 Max > 15.00", "12 08:12 temp 30.00 Max > 15.00"), list(params(tracks,
                PARAM_FIELD_NAME, "temp", PARAM_MIN_VALUE, "", PARAM_MAX_VALUE, "15", PARAM_DEVIATION, "").get(car), this::param));
        // Type 1 with no group type makes one row per point here, 6 minutes apart, each with its
        // own value.
        assertEquals(asList("12 08:00 temp 10.00", "12 08:06 temp 20.00", "12 08:12 temp 30.00"), list(params(tracks,
                PARAM_REPORT_TYPE, "1", PARAM_NAME_LIST, "[\"temp\"]").get(car), this::param));
    }

    @Test
    public void geozonesAreThoseOfEachTrackerAndATrackerWithoutZonesIsSkipped() throws Exception {
        // Zones are loaded for all three trackers, but the bike gets none in this data.
        vm.loadGeoZones(asList(car, bike, truck));
        waitFor(() -> vm.getTrackerZonesData().getValue() != null);
        var tracks = asList(track(car, "08:00 55.70 37.6 0", "08:02 55.74 37.6 0", "08:04 55.70 37.6 0"),
                track(bike, "09:00 55.70 37.6 0", "09:02 55.74 37.6 0", "09:04 55.70 37.6 0"));
        // Only the car and the bike have tracks, so the truck, whose zones are loaded, yields no
        // rows.
        var rows = build(vm.getGeoZoneReport(), () -> vm.generateGeozoneReport(template(GEOZONE, GEO_EVENT_TYPE, "2"), tracks));
        assertEquals(Set.of(car), rows.keySet());
        assertEquals(asList("1 Home 12 08:02 0 0", "2 Home 12 08:04 0 2"), list(rows.get(car), this::geo));
        // The bike's track is reported in the failure, and the car still gets its rows.
        assertEquals(asList(GeoReportFailure.class, GEO_ZONES_IS_ABSENT, tracks.subList(1, 2)),
                outcome());
    }

    @Test
    public void entryRowOfOneTrackerIsNotUsedForTheNext() throws Exception {
        vm.loadGeoZones(asList(car, truck));
        waitFor(() -> vm.getTrackerZonesData().getValue() != null);
        // The car's track ends at home; the truck is turned on in its yard and seen outside 18 minutes later.
        var tracks = asList(track(car, "08:00 55.70 37.6 0", "08:02 55.74 37.6 0"),
                track(truck, "09:00 55.78 37.66 0", "09:02 55.78 37.66 0", "09:20 55.77 37.65 0"));
        var rows = build(vm.getGeoZoneReport(), () -> vm.generateGeozoneReport(template(GEOZONE, GEO_EVENT_TYPE, "2"), tracks));
        assertEquals(asList("1 Home 12 08:02 0 0"), list(rows.get(car), this::geo));
        // The truck's exit has comment 1, meaning it was turned on inside, and 20 minutes inside,
        // from 09:00 to 09:20. No entry state comes from the car's last row at Home.
        assertEquals(asList("2 Yard 12 09:20 1 20"), list(rows.get(truck), this::geo));
    }

    @Test
    public void twoTrackersEachHaveTheirOwnPreviousPointAndDistance() throws Exception {
        // The truck's first flagged reading goes from 15 to 30, which is +100%, above 65.
        var tracks = seeded();
        // The truck's first point is not measured against the car's last (temp 50).
        assertEquals("12 11:00 temp 30.00 from 15.00 +/-65.00%", param(filter(tracks, "temp", false, "", "", "65").get(truck).get(0)));
        // Both tracks lie within 3.5 km of the warehouse: the car's ends inside, the truck's visit is its own.
        var objects = statObjects();
        assertEquals(asList("Warehouse 3.5[12 10:30- 0]"), list(build(vm.getStatReport(), () -> vm.generateStatReport(template(STATS,
                STAT_RADIUS, "3.5", STAT_OBJECTS_ASSIGNED, "[\"1\"]"), tracks, objects)).get(truck), this::stat));
        // The truck's distance starts at 0: none at its fill before it moved.
        var oil = build(vm.getOilSensorReport(), () -> vm.generateOilSensorReport(template(
                OIL, OIL_REPORT_TYPE, 1, OIL_INPUT_NAME, "fuel", OIL_INPUT_CHANGE_VALUE, "10"), tracks)).get(truck);
        // The distance is 0 on the truck's first two rows. It rises only once the truck has moved,
        // reaching 4154 by the 13th.
        assertEquals(asList("12 10:30 0", "12 11:05 0", "13 08:55 4154", "13 09:40 4154"),
                list(oil, r -> f("%s %.0f", at(r.getDate(), r.getTime()), r.getDistance())));
    }

    @Test
    public void rowsEndWithTheirDayAndAverageTheirOwnPoints() throws Exception {
        var tracks = seeded();
        // The truck's stop over midnight is a row on each day; a trip averages the speeds of its own points.
        var moves = build(vm.getMoveReport(), () -> vm.generateMovementReport(template(MOVEMENT, MOVEMENT_MIN_SPEED, "3"), tracks));
        // The two stop rows of 12 12:38-13:30 and 13 07:30 belong to one stop over midnight, cut
        // at the end of the 12th and resumed on the 13th. The 5-minute trip at 08:55 shows
        // distance 0 with its one speed, 47, as both average and maximum.
        assertEquals(asList("1 12 12:38-12 13:30 52 0 0.00 0", "1 13 07:30-13 07:50 20 0 0.00 0", "0 13 07:50-13 08:00 10 1278 27.00 44",
                "1 13 08:00-13 08:55 55 0 0.00 0", "0 13 08:55-13 09:00 5 0 47.00 47"), list(moves.get(truck).subList(4, 9), this::movement));
        // Half-hourly averages: the car's last point of the 12th closed its interval, so no row closes the day.
        var carTrack = tracks.subList(0, 1);
        // Group type 3 is half-hourly. Rows 5 and 6 of the car jump straight from 12 10:40 to 13
        // 08:00, with no extra closing row.
        assertEquals(asList("12 10:40 temp 58.33", "13 08:00 temp 8.00"), list(params(carTrack, PARAM_REPORT_TYPE, "1",
                PARAM_NAME_LIST, "[\"temp\"]", PARAM_AVG_CHECK, true, PARAM_GROUP_TYPE, "3").get(car).subList(5, 7), this::param));
        // Hourly readings: the row closing the 12th shows the reading at its time.
        assertEquals("12 10:40 temp 30.00", param(params(carTrack, PARAM_REPORT_TYPE, "1", PARAM_NAME_LIST, "[\"temp\"]",
                PARAM_AVG_CHECK, false, PARAM_GROUP_TYPE, "4").get(car).get(3)));
    }
}
