/*
 * Checks Report and ReportFilter on their own, without the server. It covers how report type
 * indexes map to localized names, the tracker set helpers and the stat-object comparison against a
 * JSON string kept in the fields map. It also checks that a committed ReportFilter is read back by
 * a new filter built on the same Application.
 */
package com.app.rtt.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)

public class ReportTest {

    @Test
    public void reportTypeNamesComeFromThePackagedArray() {
        // Robolectric's application supplies the packaged resources that getReportTypeToString
        // reads its names from.
        Context context = RuntimeEnvironment.getApplication();
        String[] names = {"Movement", "Fuel", "Engine hours", "Geozones", "Stationary objects", "Events", "Parameters"};
        Report report = new Report();
        for (int i = 0; i < names.length; i++) {
            // Index i sets the type, and getReportIntValue must give i back, so the string array
            // and the type order must line up; for example, index 2 gives "Engine hours".
            report.setReportTypeByIntValue(i);
            assertEquals(i, Report.getReportIntValue(report.getReportType()));
            assertEquals(names[i], report.getReportTypeToString(context));
        }
    }

    @Test
    public void trackerSetHelpers() {
        Report report = new Report();
        report.addTracker("1");
        // The count of 2 after adding "1", null and "2" shows that a null tracker is not kept.
        report.addTracker(null);
        report.addTracker("2");
        assertTrue(report.isTrackerAssigned("2"));
        assertEquals(2, report.getTrackersCount());
        // The comparison is by set membership: the same members in another order count as
        // unchanged, while a differing member or a smaller set counts as changed.
        assertFalse(report.isTrackersChanged(new HashSet<>(Arrays.asList("2", "1"))));
        assertTrue(report.isTrackersChanged(new HashSet<>(Arrays.asList("1", "3"))));
        assertTrue(report.isTrackersChanged(new HashSet<>(Arrays.asList("1"))));
        report.removeTracker("1");
        assertFalse(report.isTrackerAssigned("1"));
    }

    @Test
    public void statObjectsChangeComparesTheStoredIds() {
        Report report = new Report();
        assertTrue(report.isStatObjectsChanged(new HashSet<>(Arrays.asList("5"))));
        ((java.util.HashMap<String, Object>) report.getFields()).put(Report.STAT_OBJECTS_ASSIGNED, "[\"5\",\"7\"]");
        assertFalse(report.isStatObjectsChanged(new HashSet<>(Arrays.asList("7", "5"))));
        assertTrue(report.isStatObjectsChanged(new HashSet<>(Arrays.asList("5", "8"))));
    }

    @Test
    public void filterKeepsItsValuesAndClearsThem() {
        Application app = RuntimeEnvironment.getApplication();
        ReportFilter filter = new ReportFilter(app);
        filter.setStartDate("2026-01-01");
        filter.setEndDate("2026-01-02");
        filter.setName("trip");
        filter.setSortType(1);
        filter.addTracker("9");
        filter.commit();

        // A fresh filter on the same app reads back what commit wrote, so equality here means the
        // values were persisted and not only held in memory.
        ReportFilter stored = new ReportFilter(app);
        assertTrue(stored.equals(filter));
        assertTrue(stored.isTrackerAssigned("9"));

        // clearFilters also clears what is stored, because a filter built afterwards sees an empty
        // start date and no trackers while the sort type reads 1.
        stored.clearFilters();
        ReportFilter cleared = new ReportFilter(app);
        assertEquals("", cleared.getStartDate());
        assertEquals(0, cleared.getTrackersCount());
        assertEquals(1, cleared.getSortType());
        assertFalse(cleared.equals(filter));
    }
}
