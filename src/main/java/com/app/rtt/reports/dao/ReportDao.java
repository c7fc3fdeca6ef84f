/*
 * Declares the template and generated-file operations of the report database: single-row writes
 * that return a row id or a changed-row count, and three reads, each ordered newest first. A file
 * record points to its template only through reportId, so removing a template leaves its files,
 * which then turn up in getReportFilesWithoutTemplates.
 */
package com.app.rtt.reports.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.app.rtt.reports.Report;
import com.app.rtt.reports.ReportFile;

import java.util.List;

/**
 * Room DAO of {@link ReportDb}: report templates (`Report`) and the records of generated report
 * files (`ReportFile`). Implemented by the checked-in {@link ReportDao_Impl}; room-compiler does
 * not run in this build, so both must be changed together.
 */
@Dao
public interface ReportDao {
    /**
     * Returns the row id. An id of 0 gets a fresh one; an id already in the table replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Report report);

    /** Returns the number of rows changed (0 or 1). */
    @Update
    int update(Report report);

    /** Returns the number of rows deleted (0 or 1). The template's file records stay. */
    @Delete
    int delete(Report report);

    /** Newest (highest id) first. */
    @Query("SELECT * FROM Report ORDER BY id DESC")
    List<Report> getAll();

    /** Returns the row id, as insert(Report). */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(ReportFile reportFile);

    /**
     * Deletes the row with this record's id, whatever its other fields hold; returns 0 when no row
     * has that id, otherwise 1.
     */
    @Delete
    int delete(ReportFile reportFile);

    /** Every template, newest first, with its files; an ArrayList (ReportViewModel adds to it). */
    @Transaction
    @Query("SELECT * FROM Report ORDER BY id DESC")
    List<ReportWithFile> getFilesWithReport();

    /** File records whose template no longer exists, newest first. */
    @Query("SELECT * FROM ReportFile WHERE reportId NOT IN (SELECT id FROM Report) ORDER BY id DESC")
    List<ReportFile> getReportFilesWithoutTemplates();
}
