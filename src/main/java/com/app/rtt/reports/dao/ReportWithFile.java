/*
 * Holds one Report row together with the ReportFile rows whose reportId equals its id, filled in
 * by Room from a query on Report.
 */
package com.app.rtt.reports.dao;

import androidx.room.Embedded;
import androidx.room.Relation;

import com.app.rtt.reports.Report;
import com.app.rtt.reports.ReportFile;

import java.util.List;

/**
 * A report template with the records of the files generated from it (ReportFile.reportId =
 * Report.id). ReportViewModel.loadFiles also builds one by hand with no report (null) for the
 * files whose template is gone.
 */
public class ReportWithFile {
    @Embedded
    private Report report;

    /**
     * Room fills this with a second query over ReportFile; a report with no files gets an empty
     * list.
     */
    @Relation(parentColumn = "id", entityColumn = "reportId")
    private List<ReportFile> reportFiles;

    /**
     * Room needs the no-argument constructor and the setters to build instances.
     */
    public ReportWithFile() {
    }

    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    public List<ReportFile> getReportFiles() {
        return reportFiles;
    }

    public void setReportFiles(List<ReportFile> reportFiles) {
        this.reportFiles = reportFiles;
    }
}
