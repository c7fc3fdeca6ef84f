/*
 * Runs ReportWorker through ReportViewModel.createReportToWorker and reads the written CSV, XLS
 * and PDF files back with a reader for each format. It checks file names, headers, rows,
 * addresses, notifications with and without an activity on screen, the ReportFile records and
 * cancellation. setUp stores the stub server's devices reply in "pref_devices_list" before any run
 * and takes the export folder from "pref_export_folder". The test class is itself the
 * LifecycleOwner passed to createReportToWorker, and it is held in RESUMED so that observers of
 * the worker's output stay active. The shadow geocoder gives a Cyrillic line, so every writer has
 * to handle non-ASCII text.
 */
package com.app.rtt.reports;

import static com.app.rtt.viewer.AppServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.app.rtt.viewer.Activity_Main;
import com.app.rtt.viewer.AppServerRule;
import com.app.rtt.viewer.App_Application;
import com.app.rtt.viewer.Commons;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jxl.Sheet;
import jxl.Workbook;
import stubserver.Handler;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReportWorkerTest.CyrillicGeocoder.class)
public class ReportWorkerTest implements LifecycleOwner {

    /** A geocoder that knows one Cyrillic street for every place. */
    @Implements(Geocoder.class)
    public static class CyrillicGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Every lookup, whatever the coordinates, returns one Russian-locale line.
            Address address = new Address(new Locale("ru"));
            address.setAddressLine(0, "ул. Тверская, 1");
            return Arrays.asList(address);
        }
    }

    /**
     * The codes of the stub server's car and truck, used as tracker ids in templates.
     */
    private static final String CAR = "a1b2c3";
    private static final String TRUCK = "d4e5f6";
    private App_Application app;
    @Rule
    public final AppServerRule server = new AppServerRule(true);
    private ReportViewModel vm;
    private File exportFolder;
    /**
     * The test drives this registry itself; LiveData delivers only to owners that are at least
     * STARTED, so setUp moves it to RESUMED.
     */
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Before
    public void setUp() {
        app = (App_Application) RuntimeEnvironment.getApplication();
        Map<String, String> params = new HashMap<>();
        params.put("login", "demo");
        params.put("passmd", CustomTools.getMD5String("demo123"));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_devices_list", HttpTools.get_https_post_response(app, WebApi.getPhpPath(app, "devices"), params)).commit();
        // The folder the worker writes into; expected paths and file counts are taken against it.
        exportFolder = new File(PreferenceManager.getDefaultSharedPreferences(app).getString("pref_export_folder", ""));
        lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        vm = new ReportViewModel(app);
    }

    private static Calendar day(int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2026, Calendar.DECEMBER, dayOfMonth);
        return calendar;
    }

    private static Report template(String name, Report.ReportType type, int format, Map<String, Object> fields, String... trackers) {
        Report report = new Report();
        report.setReportName(name);
        report.setReportType(type);
        report.setFileFormat(format);
        report.setFields(new HashMap<>(fields));
        // Trackers are added in argument order, which is the order the combined file lists them
        // in.
        for (String tracker : trackers) report.addTracker(tracker);
        return report;
    }

    /** Runs the worker through createReportToWorker and returns its output. */
    private Data run(Report report, int from, int to) throws InterruptedException {
        // Reset so the wait ends only on this run's output.
        vm.getWorkerResult().setValue(null);
        vm.createReportToWorker(this, report, day(from), day(to));
        waitFor(() -> vm.getWorkerResult().getValue() != null);
        return vm.getWorkerResult().getValue();
    }

    private String[] files(Data output) {
        // -1 is the default when the key is absent, so a missing result fails just like any result
        // other than RESULT_OK.
        assertEquals(ReportWorker.RESULT_OK, output.getInt(ReportWorker.RESULT, -1));
        return output.getStringArray(ReportWorker.FILES);
    }

    /** The file read back by a reader of its format: CSV lines and XLS rows with ';' between cells (no trailing empty ones), PDF text lines. */
    private static List<String> lines(String path) throws Exception {
        List<String> lines = new ArrayList<>();
        if (path.endsWith(".csv")) {
            for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) lines.add(line.replaceAll("^\uFEFF|;+$", ""));
        } else if (path.endsWith(".xls")) {
            Sheet sheet = Workbook.getWorkbook(new File(path)).getSheet(0);
            for (int r = 0; r < sheet.getRows(); r++) {
                List<String> cells = new ArrayList<>();
                for (jxl.Cell cell : sheet.getRow(r)) cells.add(cell.getContents());
                // Joining cells with ';' and dropping trailing empty ones gives rows the same
                // shape as CSV lines.
                lines.add(String.join(";", cells).replaceAll(";+$", ""));
            }
        } else {
            PdfReader reader = new PdfReader(path);
            for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                // Text is taken page by page, with blank lines dropped and lines trimmed; table
                // cells come out separated by spaces, as the "Event Begin End" check shows.
                for (String line : new PdfTextExtractor(reader).getTextFromPage(page).split("\n")) {
                    if (!line.isBlank()) lines.add(line.trim());
                }
            }
        }
        return lines;
    }

    private static String text(String path) throws Exception {
        return String.join("\n", lines(path));
    }

    private int notifications() {
        // Counts what the shadow NotificationManager currently shows, so a cancelled notification
        // is no longer counted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    @Test
    public void movementReportIsWrittenAsPdfCsvAndXls() throws Exception {
        Report report = template("Поездки", Report.ReportType.MOVEMENT, Report.REPORT_FORMAT_CSV, Map.of(Report.MOVEMENT_MIN_SPEED, "5"), CAR);
        // The rows of part 2 for the same period.
        Commons.DeviceInfo car = Commons.ParseDevices(app, PreferenceManager.getDefaultSharedPreferences(app).getString("pref_devices_list", ""), true).get(0);
        // The same period goes through loadTracks and generateMovementReport to get the rows the
        // file must contain.
        vm.loadTracks(Arrays.asList(car), day(12), day(13), "");
        waitFor(() -> vm.getTrackData().getValue() != null);
        vm.generateMovementReport(report, vm.getTrackData().getValue());
        waitFor(() -> vm.getMoveReport().getValue() != null);
        List<ReportViewModel.MovementRow> rows = vm.getMoveReport().getValue().get(car);
        assertTrue(rows.size() > 3);

        String[] csv = files(run(report, 12, 13));
        // The name is the template name, then the begin and end days joined with underscores, then
        // the extension.
        assertEquals(new File(exportFolder, "Поездки_2026_12_12_2026_12_13.csv").getPath(), csv[0]);
        List<String> lines = lines(csv[0]);
        // The first six lines are the title, period, trackers, a blank line, the tracker name and
        // the column header, so data rows start at index 6.
        assertEquals(Arrays.asList("Поездки", "Period: 2026-12-12 – 2026-12-13", "Trackers: Car", "", "Car",
                "Event;Begin;End;Duration;Distance, km;Average speed, km/h;Top speed, km/h;Address;Map"), lines.subList(0, 6));
        for (int i = 0; i < rows.size(); i++) {
            String[] cells = lines.get(6 + i).split(";");
            assertEquals(rows.get(i).getBeginDate() + " " + rows.get(i).getBeginTime(), cells[1]);
            assertEquals(rows.get(i).getEventType() == ReportViewModel.MovementRow.EVENT_STOP ? "Stop" : "Movement", cells[0]);
            assertEquals("ул. Тверская, 1", cells[7]);
        }
        // Nothing follows the data rows.
        assertEquals(6 + rows.size(), lines.size());
        // While no activity is on screen the notification tells that the file is ready.
        assertEquals(1, notifications());

        report.setFileFormat(Report.REPORT_FORMAT_XLS);
        List<String> xls = lines(files(run(report, 12, 13))[0]);
        // Index 3, the empty line of the CSV, is left out of the comparison; every other row
        // matches the XLS cell for cell.
        assertEquals(lines.subList(0, 3), xls.subList(0, 3));
        assertEquals(lines.subList(4, lines.size()), xls.subList(4, xls.size()));

        report.setFileFormat(Report.REPORT_FORMAT_PDF);
        String pdf = text(files(run(report, 12, 13))[0]);
        // Blank lines are dropped from the PDF text, so "Car" follows the trackers line directly.
        assertTrue(pdf.startsWith("Поездки\nPeriod: 2026-12-12 – 2026-12-13\nTrackers: Car\nCar\nEvent Begin End"));
        int at = 0;
        for (ReportViewModel.MovementRow row : rows) {
            // Each search starts at the previous match, which proves the rows appear in order.
            at = pdf.indexOf(row.getBeginDate() + " " + row.getBeginTime(), at);
            assertTrue(at > 0);
        }
        assertTrue(pdf.contains("ул. Тверская, 1"));
    }

    @Test
    public void oneFilePerTrackerOrOneForAllRecordedForTheFilesList() throws Exception {
        Report report = template("Trips", Report.ReportType.MOVEMENT, Report.REPORT_FORMAT_CSV, Map.of(Report.MOVEMENT_MIN_SPEED, "5"), CAR, TRUCK);
        vm.setReport(report);
        vm.saveReport(1);
        waitFor(() -> vm.getDatabaseResult().getValue() != null);
        report.setId(vm.getDatabaseResult().getValue());
        // The activity on screen: its state reaches the worker, which leaves the result to the screen.
        ActivityController<Activity_Main> activity = Robolectric.buildActivity(Activity_Main.class).setup();
        assertEquals(WorkerHandler.ACTIVITY_START, app.getWorkerHandler().getState());

        report.setSaveReportType(Report.REPORT_SAVE_ONE_IN_ONE);
        // One file per tracker, with the tracker name between the template name and the days.
        String[] perTracker = files(run(report, 12, 13));
        assertEquals(Arrays.asList(new File(exportFolder, "Trips_Car_2026_12_12_2026_12_13.csv").getPath(),
                new File(exportFolder, "Trips_Truck_2026_12_12_2026_12_13.csv").getPath()), Arrays.asList(perTracker));
        assertEquals("Trackers: Car", lines(perTracker[0]).get(2));
        assertFalse(text(perTracker[0]).contains("Truck"));
        assertEquals(Arrays.asList("Trackers: Truck", "", "Truck"), lines(perTracker[1]).subList(2, 5));
        assertEquals(0, notifications());

        // Stopping the activity moves the handler to ACTIVITY_STOP, so the next run notifies
        // again.
        activity.stop();
        assertEquals(WorkerHandler.ACTIVITY_STOP, app.getWorkerHandler().getState());
        report.setSaveReportType(Report.REPORT_SAVE_ALL_IN_ONE);
        String[] all = files(run(report, 12, 13));
        assertEquals(1, all.length);
        List<String> lines = lines(all[0]);
        assertEquals("Trackers: Car, Truck", lines.get(2));
        // In the combined file the car section comes before the truck section, matching the order
        // the trackers were added.
        assertTrue(lines.contains("Car") && lines.indexOf("Car") < lines.indexOf("Truck"));
        assertEquals(1, notifications());

        vm.loadFiles();
        waitFor(() -> vm.getReportFiles().getValue() != null);
        List<ReportFile> recorded = vm.getReportFiles().getValue().get(0).getReportFiles();
        // Three records: two from the per-tracker run and one from the combined run; the first has
        // the template id, name, days, path and only the car.
        assertEquals(3, recorded.size());
        ReportFile first = recorded.get(0);
        assertEquals(Arrays.asList(report.getId(), "Trips", "2026-12-12", "2026-12-13", perTracker[0], List.of(CAR)),
                Arrays.asList(first.getReportId(), first.getReportName(), first.getBeginDate(), first.getEndDate(),
                        first.getFilePath(), new ArrayList<>(first.getAssignedTrackers())));
    }

    @Test
    public void aRerunKeepsTheFirstFileAndEachRecordItsOwn() throws Exception {
        Report report = template("Trips", Report.ReportType.MOVEMENT, Report.REPORT_FORMAT_CSV, Map.of(Report.MOVEMENT_MIN_SPEED, "5"), CAR);
        vm.setReport(report);
        vm.saveReport(1);
        waitFor(() -> vm.getDatabaseResult().getValue() != null);
        report.setId(vm.getDatabaseResult().getValue());
        String first = files(run(report, 12, 13))[0];
        List<String> firstLines = lines(first);
        String second = files(run(report, 12, 13))[0];
        // A second run with the same name and period gets the suffix _1 instead of overwriting the
        // first file.
        assertEquals(new File(exportFolder, "Trips_2026_12_12_2026_12_13_1.csv").getPath(), second);
        assertEquals(firstLines, lines(first));

        vm.loadFiles();
        waitFor(() -> vm.getReportFiles().getValue() != null);
        List<ReportFile> recorded = vm.getReportFiles().getValue().get(0).getReportFiles();
        assertEquals(Arrays.asList(first, second), Arrays.asList(recorded.get(0).getFilePath(), recorded.get(1).getFilePath()));
        // Deleting the first record removes only its own file, and the second file keeps the same
        // content.
        vm.deleteFileItem(recorded.get(0));
        waitFor(() -> vm.getReportFileResult().getValue() != null);
        assertFalse(new File(first).exists());
        assertEquals(firstLines, lines(second));
    }

    @Test
    public void everyOtherReportKindIsWritten() throws Exception {
        // Each map holds one report kind's settings; the whole text is the assertion message, so a
        // failure shows what was written.
        Map<String, Object> oil = Map.of(Report.OIL_REPORT_TYPE, Report.REPORT_OIL_TYPE_SENSOR, Report.OIL_INPUT_NAME, "fuel",
                Report.OIL_INPUT_CHANGE_VALUE, "10");
        String text = text(files(run(template("Fuel", Report.ReportType.OIL, Report.REPORT_FORMAT_XLS, oil, CAR), 12, 13))[0]);
        assertTrue(text, text.contains("Date;Event;Volume;Change;Distance, km;Address") && text.contains(";Fuelling;"));

        Map<String, Object> moto = Map.of(Report.MOTO_PARAM_NAME, "in1", Report.MOTO_ENGINE_ON, "1", Report.MOTO_ENGINE_OFF, "0",
                Report.MOTO_MORE_VALUE, "", Report.MOVEMENT_MIN_SPEED, "5");
        text = text(files(run(template("Engine", Report.ReportType.MOTO_HOURS, Report.REPORT_FORMAT_CSV, moto, CAR), 12, 13))[0]);
        assertTrue(text, text.contains("Begin;End;Engine time;Moving time;") && text.contains("\n2026-12-12 "));

        Map<String, Object> geo = Map.of(Report.GEO_FORM_TYPE, "0", Report.GEO_SORT_TYPE, "0", Report.GEO_EVENT_TYPE, "2",
                Report.GEO_TIME_CALC, true);
        text = text(files(run(template("Zones", Report.ReportType.GEOZONE, Report.REPORT_FORMAT_CSV, geo, CAR), 12, 13))[0]);
        assertTrue(text, text.contains("Date;Zone;Event;Time inside;Address;Map") && text.contains(";Home;Exit;"));

        Map<String, Object> stats = Map.of(Report.STAT_REPORT_TYPE, "0", Report.STAT_CALC_TYPE, "1", Report.STAT_RADIUS, "3",
                Report.STAT_OBJECTS_ASSIGNED, "[]");
        text = text(files(run(template("Visits", Report.ReportType.STATS, Report.REPORT_FORMAT_PDF, stats, CAR), 12, 13))[0]);
        // In the extracted PDF text, table cells are separated by spaces rather than semicolons.
        assertTrue(text, text.contains("Object Begin End Time inside") && text.contains("Warehouse 2026-12-12 08:20:00"));

        Map<String, Object> events = Map.of(Report.EVENT_RTT_START, true, Report.EVENT_RTT_SOS, true);
        text = text(files(run(template("Events", Report.ReportType.EVENTS, Report.REPORT_FORMAT_CSV, events, CAR), 12, 13))[0]);
        assertTrue(text, text.contains("Date;Event;Address;Map\n12-12-2026 08:15:04;Tracking started;ул. Тверская, 1;")
                && text.contains("13-12-2026 09:00:12;SOS button;"));

        Map<String, Object> param = Map.of(Report.PARAM_REPORT_TYPE, "0", Report.PARAM_FIELD_NAME, "temp", Report.PARAM_INCLUDE_RANGE, false,
                Report.PARAM_MIN_VALUE, "", Report.PARAM_MAX_VALUE, "40", Report.PARAM_DEVIATION, "");
        text = text(files(run(template("Heat", Report.ReportType.PARAMS, Report.REPORT_FORMAT_XLS, param, CAR), 12, 13))[0]);
        assertTrue(text, text.contains("Date;Parameter;Value;Condition;Address;Map") && text.contains(";temp;"));
    }

    @Test
    public void noDataGivesNoFileAndStopWorkerCancelsARunningReport() throws Exception {
        // Counting the folder's entries before and after shows that an empty period leaves no file
        // behind.
        int before = exportFolder.list().length;
        Report report = template("Trips", Report.ReportType.MOVEMENT, Report.REPORT_FORMAT_PDF, Map.of(Report.MOVEMENT_MIN_SPEED, "5"), CAR);
        // Days 1 and 2 have no points, which gives RESULT_NO_DATA and an empty FILES array.
        Data output = run(report, 1, 2);
        assertEquals(ReportWorker.RESULT_NO_DATA, output.getInt(ReportWorker.RESULT, -1));
        assertEquals(0, output.getStringArray(ReportWorker.FILES).length);
        assertEquals(before, exportFolder.list().length);

        // The latch holds the track request open, so the worker is still running when stopWorker
        // is called.
        CountDownLatch release = new CountDownLatch(1);
        server.getHandlers().put("track", (req, state) -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return Handler.Reply.text(200, "[{\"result\":1000},{\"n\":0},[]]");
        });
        vm.getWorkerResult().setValue(null);
        vm.createReportToWorker(this, report, day(12), day(13));
        // Waits until the worker is running and its progress notification is shown.
        waitFor(() -> vm.isReportWorkerRunning() && notifications() == 1);
        // stopWorker removes the notification at once and cancels the work tagged "reporttask".
        vm.stopWorker();
        assertEquals(0, notifications());
        waitFor(() -> {
            try {
                List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosByTag("reporttask").get();
                return infos.stream().anyMatch(info -> info.getState() == WorkInfo.State.CANCELLED);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The blocked request is released only after cancellation; the sleep and the looper idle
        // let any late result arrive, and none may appear as a value, a notification or a file.
        release.countDown();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(vm.getWorkerResult().getValue());
        assertEquals(0, notifications());
        assertEquals(before, exportFolder.list().length);
    }
}
