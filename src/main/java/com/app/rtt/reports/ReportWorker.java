/*
 * Runs as a WorkManager job that reads the template and period from its input data and picks the
 * template's trackers. A private ReportViewModel loads and builds their rows, and each builder row
 * becomes plain cell texts. The cells are written as CSV, XLS or PDF, either one file for all
 * trackers or one per tracker, and each file is recorded as a ReportFile. A notification shows
 * progress, and the result code and file paths return as output data. A stop is noticed while
 * waiting on the view model and ends the run early.
 */
package com.app.rtt.reports;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.app.rtt.viewer.App_Application;
import com.app.rtt.viewer.Commons;
import com.app.rtt.viewer.R;
import com.google.gson.Gson;
import com.lib.logger.Logger;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Writes the files of one report template for a period (enqueued by
 * ReportViewModel.createReportToWorker). The rows come from a ReportViewModel of its own, through
 * the same loaders and builders the report screen uses; the worker waits for their LiveData on
 * its thread.
 */
public class ReportWorker extends Worker {

    /** Output keys: the result code and the paths of the written files. */
    public static final String RESULT = "result";
    /**
     * FILES holds the written paths in write order. It is empty on RESULT_NO_DATA and may still
     * hold the files finished before a RESULT_WRITE_ERROR.
     */
    public static final String FILES = "files";
    public static final int RESULT_OK = 0;
    public static final int RESULT_NO_DATA = 1;
    public static final int RESULT_WRITE_ERROR = 2;

    private static final String CHANNEL_ID = "reports";
    /**
     * One id serves the whole run, so the finished notification replaces the running one instead
     * of adding a second.
     */
    private static final int NOTIFICATION_ID = 1300;
    /** The event switches of a template; an event's code on the server is its place here, from 1. */
    private static final String[] EVENT_FIELDS = {Report.EVENT_RTT_WORK_CHANGE, Report.EVENT_RTT_CHECK,
            Report.EVENT_RTT_START, Report.EVENT_RTT_STOP, Report.EVENT_RTT_SCREEN, Report.EVENT_RTT_INTERNET,
            Report.EVENT_RTT_GPS_LOST, Report.EVENT_RTT_GPS_TURN, Report.EVENT_RTT_ACCELEROMETER,
            Report.EVENT_RTT_CHARGE, Report.EVENT_RTT_SETTINGS_CHANGE, Report.EVENT_RTT_CUSTOM,
            Report.EVENT_RTT_SOS, Report.EVENT_ENABLE_TRACKER, Report.EVENT_DISABLE_TRACKER};

    private final String Tag = getClass().getName();
    /**
     * Every LiveData observer is added and removed through this handler, on the main thread, as
     * LiveData requires.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private Report report;
    private ReportViewModel viewModel;
    // the activity state from App_Application's WorkerHandler, kept while the work runs
    private volatile int activityState;

    public ReportWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        context = getApplicationContext();
        // The template arrives as Gson JSON under "report". A missing period bound defaults to 0
        // milliseconds, the start of the epoch.
        report = new Gson().fromJson(getInputData().getString("report"), Report.class);
        // Built directly, not through a ViewModelProvider, so this run has its own instance rather
        // than the report screen's.
        viewModel = new ReportViewModel((Application) context);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(getInputData().getLong("startdate", 0));
        Calendar stop = Calendar.getInstance();
        stop.setTimeInMillis(getInputData().getLong("stopdate", 0));
        WorkerHandler workerHandler = App_Application.getInstance().getWorkerHandler();
        // Read once here, then kept current by the observer until the finally block removes it.
        // volatile makes the observer's writes visible to this thread.
        activityState = workerHandler.getState();
        workerHandler.observe(state -> activityState = state);
        notify(context.getString(R.string.report_worker_running), true);
        try {
            List<Commons.DeviceInfo> trackers = getTrackers();
            LinkedHashMap<Commons.DeviceInfo, List<String[]>> rows = buildRows(trackers, start, stop);
            // A stop after the rows were built still ends the run before any file is written.
            if (isStopped()) {
                throw new CancellationException();
            }
            // Trackers without rows are dropped, so they get no section and no file of their own.
            // If none is left, the result stays RESULT_NO_DATA.
            rows.values().removeIf(List::isEmpty);
            int result = RESULT_NO_DATA;
            List<String> paths = new ArrayList<>();
            if (!rows.isEmpty()) {
                result = RESULT_OK;
                try {
                    // In one-in-one mode each tracker gets its own file, with the tracker name in
                    // front of the dates. Otherwise all trackers share one file with an empty name
                    // part.
                    if (report.getSaveReportType() == Report.REPORT_SAVE_ONE_IN_ONE) {
                        for (Map.Entry<Commons.DeviceInfo, List<String[]>> entry : rows.entrySet()) {
                            LinkedHashMap<Commons.DeviceInfo, List<String[]>> one = new LinkedHashMap<>();
                            one.put(entry.getKey(), entry.getValue());
                            paths.add(writeFile(entry.getKey().GetDeviceName() + "_", one, start, stop));
                        }
                    } else {
                        paths.add(writeFile("", rows, start, stop));
                    }
                } catch (Exception e) {
                    Logger.e(Tag, "Report file not written", e, false);
                    result = RESULT_WRITE_ERROR;
                }
            }
            Logger.v(Tag, "Report done with result " + result + ", files " + paths, false);
            // With the activity on screen the result goes to the screen only.
            if (activityState == WorkerHandler.ACTIVITY_START || result == RESULT_WRITE_ERROR) {
                NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
            } else {
                // Otherwise the running notice is replaced by a dismissible one saying done or no
                // data.
                notify(context.getString(result == RESULT_OK ? R.string.report_worker_done : R.string.report_worker_no_data), false);
            }
            // No data finishes as success too, so the caller must read the outcome from RESULT
            // rather than from the work state.
            return Result.success(new Data.Builder().putInt(RESULT, result)
                    .putStringArray(FILES, paths.toArray(new String[0])).build());
        } catch (CancellationException | InterruptedException e) {
            NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
            return Result.failure();
        } finally {
            // Runs on every exit, so the activity-state observer never outlives the run.
            workerHandler.removeObserver();
        }
    }

    private void notify(String text, boolean running) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Android keeps one channel per id, so calling this before every notice adds no further
        // channels.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(context.getString(R.string.report_worker_channel)).build());
        // While running, the notice is ongoing with an indeterminate bar. The final one drops the
        // bar, can be swiped away and closes on tap.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(running ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(report.getReportName())
                .setContentText(text)
                .setOngoing(running)
                .setAutoCancel(!running)
                .setProgress(0, 0, running)
                .build());
    }

    /** The template's trackers, in the order of the device list stored at sign-in. */
    private List<Commons.DeviceInfo> getTrackers() {
        List<Commons.DeviceInfo> trackers = new ArrayList<>();
        try {
            // A JSONException leaves the list empty. With no trackers every row list is empty, and
            // the run ends with RESULT_NO_DATA.
            String list = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_devices_list", "");
            for (Commons.DeviceInfo tracker : Commons.ParseDevices(context, list, true)) {
                // Trackers are matched to the template by their hide code, not by imei.
                if (report.isTrackerAssigned(tracker.GetHideCode())) {
                    trackers.add(tracker);
                }
            }
        } catch (JSONException e) {
            Logger.e(Tag, "No stored device list", e, false);
        }
        return trackers;
    }

    /**
     * Runs start and waits for the next value of data, observed on the main thread. Throws
     * CancellationException once the work is stopped.
     */
    private <T> T await(LiveData<T> data, Runnable start) throws InterruptedException {
        // Checked before any observer is added, so a stop between two steps ends the run without
        // starting the next request.
        if (isStopped()) {
            throw new CancellationException();
        }
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<T> value = new AtomicReference<>();
        // The latch opens on the first delivery; a later delivery before the return just
        // overwrites value.
        Observer<T> observer = t -> {
            value.set(t);
            latch.countDown();
        };
        // observeForever has to run on the main thread, so it is posted there. start runs on this
        // worker thread right after the post is queued.
        mainHandler.post(() -> data.observeForever(observer));
        start.run();
        try {
            // Waking every 100 ms lets a stop end the wait within about that time, instead of
            // blocking until data arrives.
            while (!latch.await(100, TimeUnit.MILLISECONDS)) {
                if (isStopped()) {
                    throw new CancellationException();
                }
            }
        } finally {
            // Removal is posted on every exit, normal or thrown, so the observer never stays on
            // the view model's LiveData.
            mainHandler.post(() -> data.removeObserver(observer));
        }
        // May be null if the LiveData delivered null.
        return value.get();
    }

    private static String day(Calendar calendar) {
        // Locale.US keeps the digits ASCII whatever the device language. The same text goes into
        // the request, the file name and the header.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /** The rows of each tracker as cell texts, in the order of the trackers. */
    private LinkedHashMap<Commons.DeviceInfo, List<String[]>> buildRows(List<Commons.DeviceInfo> trackers, Calendar start, Calendar stop)
            throws InterruptedException {
        Map<Commons.DeviceInfo, ? extends List<?>> map;
        // Event templates ask the server for events directly. Every other kind first loads the
        // tracks and builds its rows from them.
        if (report.getReportType() == Report.ReportType.EVENTS) {
            List<String> types = new ArrayList<>();
            for (int i = 0; i < EVENT_FIELDS.length; i++) {
                // String.valueOf accepts a Boolean or a text switch, and a missing one becomes
                // "null", which parses as false. Codes are positions counted from 1: with only
                // EVENT_RTT_START and EVENT_RTT_SOS on, types is ["3", "13"].
                if (Boolean.parseBoolean(String.valueOf(report.getFields().get(EVENT_FIELDS[i])))) {
                    types.add(String.valueOf(i + 1));
                }
            }
            // One request covers all trackers, and the rows are split per tracker by imei below.
            List<ReportViewModel.EventRow> events = await(viewModel.getEventRows(), () -> viewModel.getTrackerEvents(report, trackers, 0,
                    types.toArray(new String[0]), Commons.getCurrentLocale(context), day(start), day(stop)));
            Map<Commons.DeviceInfo, List<ReportViewModel.EventRow>> byTracker = new LinkedHashMap<>();
            for (Commons.DeviceInfo tracker : trackers) {
                List<ReportViewModel.EventRow> list = new ArrayList<>();
                // A null result gives every tracker an empty list.
                for (ReportViewModel.EventRow event : (events != null) ? events : new ArrayList<ReportViewModel.EventRow>()) {
                    if (event.getImei().equals(tracker.getImei())) {
                        list.add(event);
                    }
                }
                byTracker.put(tracker, list);
            }
            map = byTracker;
        } else {
            List<ReportViewModel.TrackData> tracks = await(viewModel.getTrackData(), () -> viewModel.loadTracks(trackers, start, stop, ""));
            // Builders that publish through getReportResult only signal that they finished. Their
            // rows are then read from the kind's own LiveData with getValue.
            switch (report.getReportType()) {
                case OIL:
                    // Sensor-based fuel rows come from the oil sensor builder. Any other oil type
                    // reuses the movement builder, and addCells appends a fuel cell to those rows.
                    if (viewModel.getOilType(report) == Report.REPORT_OIL_TYPE_SENSOR) {
                        await(viewModel.getReportResult(), () -> viewModel.generateOilSensorReport(report, tracks));
                        map = viewModel.getOilSensorReport().getValue();
                    } else {
                        map = await(viewModel.getMoveReport(), () -> viewModel.generateMovementReport(report, tracks));
                    }
                    break;
                case MOTO_HOURS:
                    await(viewModel.getReportResult(), () -> viewModel.generateMotoReport(report, tracks));
                    map = viewModel.getMotoReport().getValue();
                    break;
                case GEOZONE:
                    // Zones must be loaded before the geozone builder runs, so the first wait ends
                    // before the second request starts.
                    await(viewModel.getTrackerZonesData(), () -> viewModel.loadGeoZones(trackers));
                    await(viewModel.getReportResult(), () -> viewModel.generateGeozoneReport(report, tracks));
                    map = viewModel.getGeoZoneReport().getValue();
                    break;
                case STATS:
                    // The stat objects are fetched first and passed into the builder.
                    StatObjects objects = await(viewModel.getStatObjectsData(), viewModel::getStatObjects);
                    await(viewModel.getReportResult(), () -> viewModel.generateStatReport(report, tracks, objects));
                    map = viewModel.getStatReport().getValue();
                    break;
                case PARAMS:
                    await(viewModel.getReportResult(), () -> viewModel.generateParamReport(report, tracks));
                    map = viewModel.getParamReport().getValue();
                    break;
                // Any other kind, movement included, uses the movement builder.
                default:
                    map = await(viewModel.getMoveReport(), () -> viewModel.generateMovementReport(report, tracks));
            }
        }
        LinkedHashMap<Commons.DeviceInfo, List<String[]>> rows = new LinkedHashMap<>();
        // Iterating trackers rather than the map keeps the trackers' order. It also gives each
        // tracker an entry, empty when the map is null or lacks it.
        for (Commons.DeviceInfo tracker : trackers) {
            List<String[]> cells = new ArrayList<>();
            if (map != null && map.get(tracker) != null) {
                for (Object row : map.get(tracker)) {
                    addCells(cells, row);
                }
            }
            rows.put(tracker, cells);
        }
        return rows;
    }

    /**
     * Two decimals in the device locale, so the separator follows the language: 3.14159 gives
     * "3.14" or "3,14".
     */
    private static String number(double value) {
        return String.format(Locale.getDefault(), "%.2f", value);
    }

    private String duration(long millis) {
        // Zero or negative durations leave the cell empty.
        return (millis > 0) ? Commons.getDurationBreakdown(context, millis) : "";
    }

    /** The column titles of the template's kind, in the order addCells fills them. */
    private String[] getTitles() {
        // Each array must have as many titles as addCells makes cells for that kind, in the same
        // order. CSV, XLS and PDF all line cells up under these titles.
        int[] ids;
        switch (report.getReportType()) {
            case OIL:
                // This check must agree with the one in buildRows. Sensor rows have 6 cells; oil
                // movement rows have 10, the nine movement cells plus fuel.
                ids = (viewModel.getOilType(report) == Report.REPORT_OIL_TYPE_SENSOR)
                        ? new int[]{R.string.report_col_date, R.string.report_col_event, R.string.report_col_volume,
                        R.string.report_col_change, R.string.report_col_distance, R.string.report_col_address}
                        : new int[]{R.string.report_col_event, R.string.report_col_begin, R.string.report_col_end,
                        R.string.report_col_duration, R.string.report_col_distance, R.string.report_col_avg_speed,
                        R.string.report_col_max_speed, R.string.report_col_address, R.string.report_col_link, R.string.report_col_fuel};
                break;
            case MOTO_HOURS:
                ids = new int[]{R.string.report_col_begin, R.string.report_col_end, R.string.report_col_engine_time,
                        R.string.report_col_move_time, R.string.report_col_distance, R.string.report_col_avg_speed,
                        R.string.report_col_max_speed, R.string.report_col_address};
                break;
            case GEOZONE:
                ids = new int[]{R.string.report_col_date, R.string.report_col_zone, R.string.report_col_event,
                        R.string.report_col_time_inside, R.string.report_col_address, R.string.report_col_link};
                break;
            case STATS:
                ids = new int[]{R.string.report_col_object, R.string.report_col_begin, R.string.report_col_end,
                        R.string.report_col_time_inside, R.string.report_col_address};
                break;
            case EVENTS:
                ids = new int[]{R.string.report_col_date, R.string.report_col_event, R.string.report_col_address, R.string.report_col_link};
                break;
            case PARAMS:
                ids = new int[]{R.string.report_col_date, R.string.report_col_param, R.string.report_col_value,
                        R.string.report_col_condition, R.string.report_col_address, R.string.report_col_link};
                break;
            // The default list is the movement columns, matching the nine cells of a MovementRow.
            default:
                ids = new int[]{R.string.report_col_event, R.string.report_col_begin, R.string.report_col_end,
                        R.string.report_col_duration, R.string.report_col_distance, R.string.report_col_avg_speed,
                        R.string.report_col_max_speed, R.string.report_col_address, R.string.report_col_link};
        }
        String[] titles = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            titles[i] = context.getString(ids[i]);
        }
        return titles;
    }

    /** Adds the cell texts of one builder row (a stat row gives one line per visit). */
    private void addCells(List<String[]> cells, Object item) {
        // Row kinds are told apart by class, and an object of any other class adds no line.
        if (item instanceof ReportViewModel.MovementRow) {
            ReportViewModel.MovementRow row = (ReportViewModel.MovementRow) item;
            String[] line = {context.getString(row.getEventType() == ReportViewModel.MovementRow.EVENT_STOP ? R.string.report_event_stop : R.string.report_event_move),
                    row.getBeginDate() + " " + row.getBeginTime(), row.getEndDate() + " " + row.getEndTime(), duration(row.getEventTime()),
                    number(row.getDistance() / 1000), number(row.getAvgSpeed()), number(row.getMaxSpeed()), row.getAddress().trim(), row.getMapLink()};
            // Oil templates on the movement builder get one more cell, the fuel rate, so the line
            // matches the ten oil titles.
            if (report.getReportType() == Report.ReportType.OIL) {
                line = Arrays.copyOf(line, line.length + 1);
                line[line.length - 1] = number(row.getOilRate());
            }
            cells.add(line);
        } else if (item instanceof ReportViewModel.OilSensorRow) {
            ReportViewModel.OilSensorRow row = (ReportViewModel.OilSensorRow) item;
            int event = (row.getEvent() == ReportViewModel.OilSensorRow.OIL_EVENT_FUEL) ? R.string.report_event_fuel
                    : (row.getEvent() == ReportViewModel.OilSensorRow.OIL_EVENT_DROP) ? R.string.report_event_drop : R.string.report_event_level;
            // Appending the metric and then trimming drops the trailing space when the metric is
            // empty. The change cell is empty when getEvent() is 0.
            cells.add(new String[]{row.getDate() + " " + row.getTime(), context.getString(event), (number(row.getVol()) + " " + row.getMetric()).trim(),
                    (row.getEvent() != 0) ? number(row.getEventVol()) : "", number(row.getDistance() / 1000), row.getAddress().trim()});
        } else if (item instanceof ReportViewModel.MotoRow) {
            ReportViewModel.MotoRow row = (ReportViewModel.MotoRow) item;
            cells.add(new String[]{row.getBeginDate() + " " + row.getBeginTime(), row.getEndDate() + " " + row.getEndTime(),
                    duration(row.getMotoTime()), duration(row.getMoveTime()), number(row.getDistance() / 1000),
                    number(row.getAvgSpeed()), number(row.getMaxSpeed()), row.getBeginAddress().trim()});
        } else if (item instanceof ReportViewModel.GeoRow) {
            ReportViewModel.GeoRow row = (ReportViewModel.GeoRow) item;
            // Rows not marked shown add nothing.
            if (row.isShown()) {
                int event = row.getEventType() == ReportViewModel.GeoRow.EVENT_INPUT ? R.string.report_event_input : R.string.report_event_output;
                cells.add(new String[]{row.getDate() + " " + row.getTime(), row.getZoneName(), context.getString(event),
                        duration(row.getTimeInside()), row.getAddress().trim(), row.getLink()});
            }
        } else if (item instanceof ReportViewModel.StatRow) {
            ReportViewModel.StatRow row = (ReportViewModel.StatRow) item;
            // One stat row becomes one line per visit, each repeating the object name, and an
            // object with no visits adds no line. The trimmed stop text leaves an empty cell for a
            // visit without a stop.
            for (ReportViewModel.StatEvent visit : row.getEventList()) {
                cells.add(new String[]{row.getName(), visit.getStartDate() + " " + visit.getStartTime(),
                        (visit.getStopDate() + " " + visit.getStopTime()).trim(), duration(visit.getTimeInside()), visit.getInputAddress().trim()});
            }
        } else if (item instanceof ReportViewModel.EventRow) {
            ReportViewModel.EventRow row = (ReportViewModel.EventRow) item;
            cells.add(new String[]{row.getDate() + " " + row.getTime(), row.getDescription(), row.getAddress().trim(), row.getLink()});
        } else if (item instanceof ReportViewModel.ParamRow) {
            ReportViewModel.ParamRow row = (ReportViewModel.ParamRow) item;
            cells.add(new String[]{row.getDate() + " " + row.getTime(), row.getParamName(), number(row.getParamValue()),
                    row.getUslovie(), row.getAddress().trim(), row.getLink()});
        }
    }

    /**
     * Writes one file of the template's format into the export folder, records it and returns its
     * path. The header names the report, the period and the trackers; each tracker's rows follow
     * under its name and the column titles. An earlier run's file stays: this run's name gets the
     * first number after it that is free.
     */
    private String writeFile(String namePart, LinkedHashMap<Commons.DeviceInfo, List<String[]>> rows, Calendar start, Calendar stop) throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // CSV and XLS have their own codes, and any other format value is written as PDF.
        String extension = (report.getFileFormat() == Report.REPORT_FORMAT_CSV) ? ".csv" : (report.getFileFormat() == Report.REPORT_FORMAT_XLS) ? ".xls" : ".pdf";
        // Characters that file systems reject, such as / : * ? " < > | and backslash, become
        // underscores. A report named "A/B" gives "A_B_", followed by the name part and the dates.
        String name = (report.getReportName() + "_" + namePart + ReportViewModel.getDatesForReportFile(day(start), day(stop))).replaceAll("[\\\\/:*?\"<>|]", "_");
        // The folder comes from the export-folder preference, or the app's path when that is
        // unset.
        File file = new File(preferences.getString("pref_export_folder", Commons.getAppPath(context)), name + extension);
        // With "R.csv" and "R_1.csv" present, the loop tries "R_1.csv" and then "R_2.csv", and
        // writes to the latter.
        for (int run = 1; file.exists(); run++) {
            file = new File(file.getParent(), name + "_" + run + extension);
        }

        List<String> names = new ArrayList<>();
        Set<String> codes = new HashSet<>();
        for (Commons.DeviceInfo tracker : rows.keySet()) {
            names.add(tracker.GetDeviceName());
            // The hide codes become the ReportFile's assigned trackers, and duplicates collapse in
            // the set.
            codes.add(tracker.GetHideCode());
        }
        String[] header = {report.getReportName(), context.getString(R.string.report_file_period, day(start), day(stop)),
                context.getString(R.string.report_file_trackers, String.join(", ", names))};
        String[] titles = getTitles();
        if (report.getFileFormat() == Report.REPORT_FORMAT_CSV) {
            writeCsv(file, header, titles, rows);
        } else if (report.getFileFormat() == Report.REPORT_FORMAT_XLS) {
            writeXls(file, header, titles, rows);
        } else {
            writePdf(file, header, titles, rows);
        }

        ReportFile reportFile = new ReportFile();
        reportFile.setReportId(report.getId());
        reportFile.setReportName(report.getReportName());
        reportFile.setBeginDate(day(start));
        reportFile.setEndDate(day(stop));
        reportFile.setFilePath(file.getPath());
        reportFile.setAssignedTrackers(codes);
        // Recorded only after the file was written in full. A write exception skips this and
        // reaches doWork.
        ReportViewModel.saveReportFile(reportFile, Tag);
        return file.getPath();
    }

    /**
     * Cells holding the ';' separator, a quote or a line break are quoted, with inner quotes
     * doubled: a;b becomes "a;b" and 5" becomes "5""".
     */
    private static String csvCell(String text) {
        if (text.contains(";") || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
            return "\"" + text.replace("\"", "\"\"") + "\"";
        }
        return text;
    }

    /** UTF-8 with a byte order mark, so that spreadsheet programs read non-Latin text; cells split by ';'. */
    private void writeCsv(File file, String[] header, String[] titles, LinkedHashMap<Commons.DeviceInfo, List<String[]>> rows) throws Exception {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write('\uFEFF');
            // Each header line is a one-cell row.
            for (String line : header) {
                writer.write(csvCell(line) + "\r\n");
            }
            for (Map.Entry<Commons.DeviceInfo, List<String[]>> entry : rows.entrySet()) {
                // A blank line and the tracker name open each tracker's block, followed by the
                // titles and its rows. Every line ends with CRLF.
                writer.write("\r\n" + csvCell(entry.getKey().GetDeviceName()) + "\r\n");
                List<String[]> lines = new ArrayList<>();
                lines.add(titles);
                lines.addAll(entry.getValue());
                for (String[] line : lines) {
                    List<String> cells = new ArrayList<>();
                    for (String cell : line) {
                        cells.add(csvCell(cell));
                    }
                    writer.write(String.join(";", cells) + "\r\n");
                }
            }
        }
    }

    private void writeXls(File file, String[] header, String[] titles, LinkedHashMap<Commons.DeviceInfo, List<String[]>> rows) throws Exception {
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        WritableSheet sheet = workbook.createSheet(report.getReportTypeToString(context), 0);
        // r is the next free row. The header takes rows 0 to 2; each tracker then gets a blank
        // row, its name, the titles and the data. With two data rows, the first block uses rows 4
        // to 7 and the next name lands on row 9.
        int r = 0;
        for (String line : header) {
            sheet.addCell(new Label(0, r++, line));
        }
        for (Map.Entry<Commons.DeviceInfo, List<String[]>> entry : rows.entrySet()) {
            sheet.addCell(new Label(0, ++r, entry.getKey().GetDeviceName()));
            List<String[]> lines = new ArrayList<>();
            lines.add(titles);
            lines.addAll(entry.getValue());
            for (String[] line : lines) {
                r++;
                for (int c = 0; c < line.length; c++) {
                    sheet.addCell(new Label(c, r, line[c]));
                }
            }
            r++;
        }
        // Nothing reaches the file until write, and close follows it to free the workbook.
        workbook.write();
        workbook.close();
    }

    /** A4 landscape; the text is set in the shipped DejaVu Sans, which has Cyrillic. */
    private void writePdf(File file, String[] header, String[] titles, LinkedHashMap<Commons.DeviceInfo, List<String[]>> rows) throws Exception {
        // createFont takes the font as bytes, so the resource is read whole into memory. read
        // returns -1 at the end, which stops the loop.
        ByteArrayOutputStream fontBytes = new ByteArrayOutputStream();
        try (InputStream in = context.getResources().openRawResource(R.font.dejavu_sans)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                fontBytes.write(buffer, 0, n);
            }
        }
        // IDENTITY_H encodes text as Unicode glyph ids, and EMBEDDED puts the font into the file,
        // so viewers without it show the same text.
        BaseFont baseFont = BaseFont.createFont("dejavu_sans.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED, true, fontBytes.toByteArray(), null);
        Font font = new Font(baseFont, 8);
        Font bold = new Font(baseFont, 9, Font.BOLD);
        Document document = new Document(PageSize.A4.rotate(), 20, 20, 20, 20);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The writer must be attached before open. document.close finishes the PDF before the
            // try block closes the stream.
            PdfWriter.getInstance(document, out);
            document.open();
            document.add(new Paragraph(header[0], new Font(baseFont, 14, Font.BOLD)));
            for (int i = 1; i < header.length; i++) {
                document.add(new Paragraph(header[i], font));
            }
            for (Map.Entry<Commons.DeviceInfo, List<String[]>> entry : rows.entrySet()) {
                Paragraph name = new Paragraph(entry.getKey().GetDeviceName(), bold);
                name.setSpacingBefore(10);
                name.setSpacingAfter(4);
                document.add(name);
                PdfPTable table = new PdfPTable(titles.length);
                table.setWidthPercentage(100);
                // The title row repeats at the top of every page the table spans. Cells fill the
                // table left to right, so each line must have exactly titles.length cells for its
                // row to line up.
                table.setHeaderRows(1);
                for (String title : titles) {
                    table.addCell(new Phrase(title, bold));
                }
                for (String[] line : entry.getValue()) {
                    for (String cell : line) {
                        table.addCell(new Phrase(cell, font));
                    }
                }
                document.add(table);
            }
            document.close();
        }
    }
}
