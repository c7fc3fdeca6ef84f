/*
 * Keeps the report list filter (sort type, date range, name search text and a set of tracker ids)
 * in memory, loading it from the default SharedPreferences in the constructor. Setters and
 * addTracker or removeTracker change only the in-memory copy until commit writes every value back.
 * clearFilters instead wipes the stored date, name and tracker values without touching the
 * in-memory fields or the sort type. equals and isTrackersChanged let a caller compare two filters
 * to see whether anything was edited.
 */
package com.app.rtt.reports;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;
import java.util.Set;

public class ReportFilter {

    private Context context;
    private int sortType;
    private String startDate;
    private String endDate;
    private String name;
    private Set<String> trackers;

    private SharedPreferences preferences;

    public ReportFilter(Context c){
        context = c;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        sortType = preferences.getInt("report_sort_type",0);
        startDate = preferences.getString("report_start_date","");
        endDate = preferences.getString("report_end_date","");
        name = preferences.getString("report_name_search","");

        // get list of trackers
        String json = preferences.getString("report_trackers", "");
        // Trackers are stored as a JSON array string, with an empty string meaning no trackers;
        // the null check below also covers JSON text that parses to null.
        if(json.isEmpty() == false)
            trackers = new Gson().fromJson(json, new TypeToken<Set<String>>(){}.getType());

        if(trackers == null)
            trackers = new HashSet<>();
    }

    public void commit(){
        // Each value is written in its own synchronous commit, so the store is fully updated when
        // this method returns.
        preferences.edit().putInt("report_sort_type", sortType).commit();
        preferences.edit().putString("report_start_date", startDate).commit();
        preferences.edit().putString("report_end_date", endDate).commit();
        preferences.edit().putString("report_name_search", name).commit();

        // set trackers
        if(trackers.size() != 0) {
            String json = new Gson().toJson(trackers);
            preferences.edit().putString("report_trackers", json).commit();
        }
        else
            preferences.edit().putString("report_trackers", "").commit();
    }

    public void clearFilters()
    {
        preferences.edit().putString("report_start_date", "").commit();
        preferences.edit().putString("report_end_date", "").commit();
        preferences.edit().putString("report_name_search", "").commit();
        preferences.edit().putString("report_trackers", "").commit();
    }

    public void addTracker(String id)
    {
        trackers.add(id);
    }

    public void removeTracker(String id){
        trackers.remove(id);
    }

    /**
     * Takes a ReportFilter parameter, so it overloads rather than overrides Object.equals and
     * applies only to direct calls; fields are compared in order and the tracker sets through
     * isTrackersChanged.
     */
    public boolean equals(ReportFilter filter){
        if(sortType != filter.sortType)
            return false;

        if(startDate.equals(filter.startDate) == false)
            return false;

        if(endDate.equals(filter.endDate) == false)
            return false;

        if(name.equals(filter.name) == false)
            return false;

        return (isTrackersChanged(filter.trackers) == false);

    }

    /**
     * Size check first, then each own id must be found in ids; equal size plus full containment
     * means the sets match, e.g. {"7"} against {"8"} counts as a change.
     */
    public boolean isTrackersChanged(Set<String> ids){
        if(trackers.size() != ids.size()){
            return true;
        }

        for(String assigned_id: trackers){
            boolean find = false;
            for(String id: ids){
                if(assigned_id.equals(id)){
                    find = true;
                }
            }

            if(find == false)
                return true;

        }

        return false;
    }

    public int getTrackersCount(){
        return trackers.size();
    }

    public boolean isTrackerAssigned(String trackerId){
        return trackers.contains(trackerId);
    }

    // getter
    public String getEndDate() {
        return endDate;
    }

    public String getName() {
        return name;
    }

    public int getSortType() {
        return sortType;
    }

    public String getStartDate() {
        return startDate;
    }

    public Set<String> getTrackers() {
        return trackers;
    }

    // setter
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setTrackers(Set<String> trackers) {
        this.trackers = trackers;
    }

}
