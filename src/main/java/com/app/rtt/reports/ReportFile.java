/*
 * Room entity recording one generated report file: which Report it came from, the covered date
 * range as strings, a display name, where the file is stored and which trackers it covers, plus
 * its creation time.
 */
package com.app.rtt.reports;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.HashSet;
import java.util.Set;

// holds a few pieces of data about a created report file
@Entity
public class ReportFile {

    /**
     * Left at 0 by the constructor, so Room assigns the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    private long reportId; // id of the report
    private String beginDate;
    private String endDate;
    private String reportName;
    private String filePath;
    /**
     * Starts as an empty set; the setter stores the caller's set itself.
     */
    private Set<String> assignedTrackers;
    /**
     * Milliseconds since the epoch, taken from System.currentTimeMillis() when the object is built
     * unless setDateCreated overwrites it.
     */
    private long dateCreated;


    /**
     * Gives every field a non-null default so a new file record can be filled in piece by piece.
     */
    public ReportFile(){
        id = 0;
        reportId = 0;
        beginDate = "";
        endDate = "";
        reportName = "";
        filePath = "";
        assignedTrackers = new HashSet<>();
        dateCreated = System.currentTimeMillis();
    }

    public Set<String> getAssignedTrackers() {
        return assignedTrackers;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getId() {
        return id;
    }

    public long getReportId() {
        return reportId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setAssignedTrackers(Set<String> assignedTrackers) {
        this.assignedTrackers = assignedTrackers;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setReportId(long reportId) {
        this.reportId = reportId;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }
}
