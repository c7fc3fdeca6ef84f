/*
 * Declares the reports database to Room: two entity tables at schema version 1, with
 * ReportConverters turning field types SQLite lacks into column values and back.
 */
package com.app.rtt.reports.dao;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.app.rtt.reports.Report;
import com.app.rtt.reports.ReportFile;

/**
 * Room database "reports" (App_Application builds it with Room.databaseBuilder). Room loads the
 * checked-in {@link ReportDb_Impl} by reflection; room-compiler does not run in this build, so a
 * change of the entities or the version must be made there by hand, identity hash included.
 */
@Database(entities = {Report.class, ReportFile.class}, version = 1, exportSchema = false)
@TypeConverters({ReportConverters.class})
public abstract class ReportDb extends RoomDatabase {
    // Returns the one DAO that ReportDb_Impl builds on first call and then reuses.
    public abstract ReportDao reportDao();
}
