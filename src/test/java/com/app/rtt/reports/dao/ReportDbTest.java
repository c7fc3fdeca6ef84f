/*
 * Drives ReportDao through a Room database that is built fresh for every test and closed
 * afterwards. The first test inserts Report templates made by template() and ReportFile rows made
 * by file(), then checks their newest-first order, that typed fields survive a round trip, the
 * template-to-files join in getFilesWithReport, and which files count as having no template. The
 * second test creates the tables by raw SQL, marks the file as version 1 and opens Room over it,
 * so Room's check of the entity columns against those tables is exercised.
 */
package com.app.rtt.reports.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;

import com.app.rtt.reports.Report;
import com.app.rtt.reports.ReportFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until App_Application compiles
public class ReportDbTest {
    /**
     * Both fields are replaced in open() before each test, so no rows carry over from one test to
     * the next.
     */
    private ReportDb db;
    private ReportDao dao;

    @Before
    public void open() {
        // Room refuses queries on the main thread unless they are allowed, and these tests call
        // the DAO directly on the test thread.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ReportDb.class)
                .allowMainThreadQueries().build();
        dao = db.reportDao();
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Builds a template with two trackers, the XLS format and four fields of different Java types
     * (Boolean, Integer, a String holding a JSON array, Double), so the round trip can check each
     * type separately.
     */
    private static Report template(String name, Report.ReportType type) {
        Report report = new Report();
        report.setReportName(name);
        report.setReportType(type);
        report.addTracker("11");
        report.addTracker("12");
        report.setFileFormat(Report.REPORT_FORMAT_XLS);
        HashMap<String, Object> fields = new HashMap<>();
        fields.put(Report.PARAM_INCLUDE_RANGE, true);
        fields.put(Report.PARAM_GROUP_TYPE, 4);
        fields.put(Report.STAT_OBJECTS_ASSIGNED, "[\"5\",\"7\"]");
        fields.put(Report.STAT_RADIUS, 1.5);
        report.setFields(fields);
        return report;
    }

    /**
     * The reportId is stored as given and need not match a template, as the 999 row below shows;
     * every file gets the single tracker "11".
     */
    private static ReportFile file(long reportId, String path) {
        ReportFile file = new ReportFile();
        file.setReportId(reportId);
        file.setFilePath(path);
        file.setAssignedTrackers(new HashSet<>(Arrays.asList("11")));
        return file;
    }

    @Test
    public void templatesAndTheirFiles() {
        long first = dao.insert(template("first", Report.ReportType.PARAMS));
        long second = dao.insert(template("second", Report.ReportType.GEOZONE));
        // Generated ids rise with each insert, so the later template has the larger id.
        assertTrue(second > first);

        List<Report> all = dao.getAll();
        // getAll returns the newest template first, so "second" comes before "first".
        assertEquals(Arrays.asList("second", "first"), Arrays.asList(all.get(0).getReportName(), all.get(1).getReportName()));
        Report loaded = all.get(1);
        assertEquals(first, loaded.getId());
        assertEquals(Report.ReportType.PARAMS, loaded.getReportType());
        assertEquals(new HashSet<>(Arrays.asList("11", "12")), loaded.getAssignedTrackers());
        assertEquals(Report.REPORT_FORMAT_XLS, loaded.getFileFormat());
        // The fields keep their types, as ReportViewModel reads them.
        assertTrue((boolean) loaded.getFields().get(Report.PARAM_INCLUDE_RANGE));
        assertEquals(4, (int) loaded.getFields().get(Report.PARAM_GROUP_TYPE));
        // The group type must also survive a read through its string form.
        assertEquals(4, Integer.parseInt(String.valueOf(loaded.getFields().get(Report.PARAM_GROUP_TYPE))));
        assertEquals("[\"5\",\"7\"]", (String) loaded.getFields().get(Report.STAT_OBJECTS_ASSIGNED));
        assertEquals(1.5, (double) loaded.getFields().get(Report.STAT_RADIUS), 0);
        // The test expects isStatObjectsChanged to report no change for the stored ids given in
        // another order.
        assertTrue(loaded.isIgnoreLbs() == false && !loaded.isStatObjectsChanged(new HashSet<>(Arrays.asList("7", "5"))));

        loaded.setReportName("renamed");
        // update returns the number of rows it changed, which is 1 here.
        assertEquals(1, dao.update(loaded));
        assertEquals("renamed", dao.getAll().get(1).getReportName());

        long f1 = dao.insert(file(first, "/a.pdf"));
        long f2 = dao.insert(file(first, "/b.pdf"));
        // No template has id 999, so this file is one without a template from the start.
        dao.insert(file(999, "/orphan.pdf"));

        List<ReportWithFile> withFiles = dao.getFilesWithReport();
        // The join result is expected to be a concrete ArrayList.
        assertTrue(withFiles instanceof ArrayList);
        assertEquals(2, withFiles.size());
        // The same newest-first order holds here, and a template with no files still appears, with
        // an empty list.
        assertEquals(second, withFiles.get(0).getReport().getId());
        assertTrue(withFiles.get(0).getReportFiles().isEmpty());
        assertEquals(first, withFiles.get(1).getReport().getId());
        assertEquals(2, withFiles.get(1).getReportFiles().size());
        // Files within a template come back in insertion order, "/a.pdf" before "/b.pdf".
        assertEquals("/a.pdf", withFiles.get(1).getReportFiles().get(0).getFilePath());
        assertEquals(new HashSet<>(Arrays.asList("11")), withFiles.get(1).getReportFiles().get(0).getAssignedTrackers());
        assertEquals("/orphan.pdf", dao.getReportFilesWithoutTemplates().get(0).getFilePath());

        // Deleting a template leaves its files, which then count as files without a template.
        assertEquals(1, dao.delete(withFiles.get(1).getReport()));
        assertEquals(1, dao.getAll().size());
        List<ReportFile> orphans = dao.getReportFilesWithoutTemplates();
        // Once the template is deleted, its two files join the 999 file, which makes three rows
        // without a template.
        assertEquals(3, orphans.size());
        assertEquals(f2, orphans.get(1).getId()); // newest first: orphan, b, a

        assertEquals(1, dao.delete(orphans.get(2)));
        // A second delete of the same row finds nothing and returns 0.
        assertEquals(0, dao.delete(orphans.get(2)));
        assertEquals(f2, dao.getReportFilesWithoutTemplates().get(1).getId());
        assertTrue(f1 != f2);
        // A freshly constructed ReportWithFile holds no report.
        assertNull(new ReportWithFile().getReport());
    }

    @Test
    public void schemaValidatesAgainstExistingTables() {
        // A database without room_master_table is checked column by column (onValidateSchema).
        Context context = RuntimeEnvironment.getApplication();
        // The raw tables must match the entity columns in name, type and NOT NULL, or Room rejects
        // the database when it is opened.
        SQLiteDatabase raw = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("reports_test"), null);
        raw.execSQL("CREATE TABLE Report (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, reportName TEXT, reportType TEXT, assignedTrackers TEXT, fileFormat INTEGER NOT NULL, saveReportType INTEGER NOT NULL, fields TEXT)");
        raw.execSQL("CREATE TABLE ReportFile (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, reportId INTEGER NOT NULL, beginDate TEXT, endDate TEXT, reportName TEXT, filePath TEXT, assignedTrackers TEXT, dateCreated INTEGER NOT NULL)");
        raw.setVersion(1);
        raw.close();
        ReportDb fileDb = Room.databaseBuilder(context, ReportDb.class, "reports_test").allowMainThreadQueries().build();
        try {
            // Room opens the database lazily, so this first query is what triggers the schema
            // check.
            assertTrue(fileDb.reportDao().getAll().isEmpty());
        } finally {
            // Closing in finally releases the file database even when the assertion fails.
            fileDb.close();
        }
    }
}
