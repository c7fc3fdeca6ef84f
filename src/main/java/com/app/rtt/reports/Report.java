/*
 * Room entity describing one configured report: a type from ReportType, a name, the set of tracker
 * ids it covers, an output file format, a save mode and a free-form map of type-specific options
 * keyed by the string constants declared here. Report types map to the numbers 0 to 6 in
 * declaration order through getReportTypeIntValue, getReportIntValue and setReportTypeByIntValue.
 * That same number indexes the report_types string array for display. The helpers
 * isTrackersChanged and isStatObjectsChanged tell a caller whether a newly chosen id set differs
 * from what the report holds; the second reads its ids from a JSON string stored in the options
 * map.
 */
package com.app.rtt.reports;

import android.content.Context;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.app.rtt.reports.dao.ReportConverters;
import com.app.rtt.viewer.R;
import com.google.gson.Gson;
import com.google.gson.annotations.JsonAdapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

@Entity
public class Report {

    /**
     * Declaration order matters: the int conversions below map MOVEMENT to 0 through PARAMS to 6
     * in this order, and getReportTypeToString uses that number as an array index.
     */
    public enum ReportType {
        MOVEMENT,
        OIL,
        MOTO_HOURS,
        GEOZONE,
        STATS,
        EVENTS,
        PARAMS
    }

    public static final int REPORT_OIL_TYPE_DISTANCE = 0;
    public static final int REPORT_OIL_TYPE_SENSOR = 1;

    public static final int REPORT_GEO_FULL_FORMAT = 0;
    public static final int REPORT_GEO_COMPACT_FORMAT = 1;

    /**
     * Codes held in fileFormat, which starts as REPORT_FORMAT_PDF.
     */
    public static final int REPORT_FORMAT_PDF = 0;
    public static final int REPORT_FORMAT_CSV = 1;
    public static final int REPORT_FORMAT_XLS = 2;

    /**
     * Codes held in saveReportType, which starts as REPORT_SAVE_ALL_IN_ONE.
     */
    public static final int REPORT_SAVE_ALL_IN_ONE = 0;
    public static final int REPORT_SAVE_ONE_IN_ONE = 1;

    public static final int REPORT_GEO_TYPE_STANDART = 0;
    public static final int REPORT_GEO_TYPE_NEAR = 1;

    public static final int REPORT_PARAM_TYPE_FILTER = 0;
    public static final int REPORT_PARAM_TYPE_VALUES = 1;

    public static final int REPORT_PARAM_CALC_MIN = 0;
    public static final int REPORT_PARAM_CALC_MAX = 1;
    public static final int REPORT_PARAM_CALC_MINMAX = 2;
    public static final int REPORT_PARAM_CALC_DEVIATION = 3;

    public static final int REPORT_PARAM_GROUP_5M = 0;
    public static final int REPORT_PARAM_GROUP_10M = 1;
    public static final int REPORT_PARAM_GROUP_15M = 2;
    public static final int REPORT_PARAM_GROUP_30M = 3;
    public static final int REPORT_PARAM_GROUP_1H = 4;
    public static final int REPORT_PARAM_GROUP_3H = 5;
    public static final int REPORT_PARAM_GROUP_5H = 6;


    public static final int REPORT_STAT_FORM_TRACKER = 0;
    public static final int REPORT_STAT_FORM_OBJECT = 1;

    public static final int REPORT_STAT_CALC_SELECTED = 0;
    public static final int REPORT_STAT_CALC_ALL = 1;

    public static final int REPORT_GEO_EVENT_INPUT = 0;
    public static final int REPORT_GEO_EVENT_OUTPUT = 1;
    public static final int REPORT_GEO_EVENT_INPUT_OUTPUT = 2;

    public static final int REPORT_GEO_FORM_ALL_OR_TRACKER = 0;
    public static final int REPORT_GEO_FORM_SELECT_OR_ZONE = 1;

    public static final int REPORT_GEO_SORT_DATE = 0;
    public static final int REPORT_GEO_SORT_ZONE = 1;

    // fields names

    public static final String MOVEMENT_MIN_SPEED = "move_min_speed";
    public static final String OIL_REPORT_TYPE = "oil_report_type";
    public static final String OIL_MAX_RATE = "oil_max_rate";
    public static final String OIL_MIN_RATE = "oil_min_rate";
    public static final String OIL_MIN_SPEED = "oil_min_speed";

    public static final String PARAM_REPORT_TYPE = "param_report_type";  // filter or values
    public static final String PARAM_INCLUDE_RANGE = "param_include_range";  // include selected range on or off
    public static final String PARAM_FIELD_NAME = "param_field_name";
    public static final String PARAM_NAME_LIST = "param_report_name_list";
    public static final String PARAM_AVG_CHECK = "param_report_avg_check";
    public static final String PARAM_GROUP_TYPE = "param_report_group_type";
    public static final String PARAM_MIN_VALUE = "param_min_value";
    public static final String PARAM_MAX_VALUE = "param_max_value";
    public static final String PARAM_FLAPPING = "param_flapping";
    public static final String PARAM_DEVIATION = "param_deviation";

    public static final String STAT_REPORT_TYPE = "stat_report_type";
    public static final String STAT_CALC_TYPE = "stat_calc_type";
    /**
     * Key under which the fields map keeps a JSON array of object ids as a String;
     * isStatObjectsChanged reads it back with Gson.
     */
    public static final String STAT_OBJECTS_ASSIGNED = "stat_obj_assinged";
    public static final String STAT_RADIUS = "stat_radius";

    public static final String EVENT_RTT_WORK_CHANGE = "event_rtt_work_change";
    public static final String EVENT_RTT_CHECK = "event_rtt_check";
    public static final String EVENT_RTT_START = "event_rtt_start";
    public static final String EVENT_RTT_STOP = "event_rtt_stop";
    public static final String EVENT_RTT_SCREEN = "event_rtt_screen";
    public static final String EVENT_RTT_INTERNET = "event_rtt_inet";
    public static final String EVENT_RTT_GPS_LOST = "event_rtt_gps_lost";
    public static final String EVENT_RTT_GPS_TURN = "event_rtt_gps_turn";
    public static final String EVENT_RTT_ACCELEROMETER = "event_rtt_accel";
    public static final String EVENT_RTT_CHARGE = "event_rtt_charge";
    public static final String EVENT_RTT_SETTINGS_CHANGE = "event_rtt_settings";
    public static final String EVENT_RTT_CUSTOM = "event_rtt_custom";
    public static final String EVENT_RTT_SOS = "event_rtt_sos";
    public static final String EVENT_ENABLE_TRACKER = "event_enable_tracker";
    public static final String EVENT_DISABLE_TRACKER = "event_disable_tracker";
    
    public static final String MOTO_PARAM_NAME = "moto_param_name";
    public static final String MOTO_MORE_VALUE = "moto_more_value";
    public static final String MOTO_ENGINE_ON = "moto_engine_on";
    public static final String MOTO_ENGINE_OFF = "moto_engine_off";

    public static final String GEO_ZONE_1 = "geo_zone_1";
    public static final String GEO_ZONE_2 = "geo_zone_2";
    public static final String GEO_ZONE_3 = "geo_zone_3";
    public static final String GEO_ZONE_4 = "geo_zone_4";
    public static final String GEO_EVENT_TYPE = "geo_event_type";
    public static final String GEO_FORM_TYPE = "geo_form_type";
    public static final String GEO_SORT_TYPE = "geo_sort_type";
    public static final String GEO_FORMAT_TYPE = "geo_format_type";
    public static final String GEO_ZONE_TYPE = "geo_zone_type";
    public static final String GEO_TIME_CALC = "geo_time_calc";

    /**
     * Both this key and MOVEMENT_IGNORE_LBS contain the text ignore_lbs, which is what isIgnoreLbs
     * searches for in the fields map.
     */
    public static final String OIL_IGNORE_LBS = "oil_ignore_lbs";
    public static final String OIL_INPUT_NAME = "oil_input_num";
    public static final String OIL_INPUT_CHANGE_VALUE = "oil_input_change_value";
    public static final String MOVEMENT_IGNORE_LBS = "move_ignore_lbs";


    /**
     * Room assigns a new id on insert while this is 0, the value a freshly constructed Report has.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String reportName = "";
    private ReportType reportType = ReportType.MOVEMENT;
    /**
     * Starts empty rather than null, so addTracker, removeTracker and getTrackersCount can use it
     * directly; setAssignedTrackers replaces the reference with the caller's set.
     */
    private Set<String> assignedTrackers = new HashSet<>();
    //report format;
    private int fileFormat = REPORT_FORMAT_PDF;
    // save one report file for all trackers or separate
    private int saveReportType = REPORT_SAVE_ALL_IN_ONE;

    /**
     * Values are of mixed types that readers cast themselves; when Gson handles a Report, this map
     * goes through ReportConverters.FieldsJsonAdapter instead of default reflection.
     */
    @JsonAdapter(ReportConverters.FieldsJsonAdapter.class)
    private HashMap<String, ?> fields = new HashMap<>();


    public Report(){

    }

    /**
     * Returns the position of reportType in the enum order, e.g. GEOZONE gives 3 and PARAMS gives
     * 6; getReportIntValue does the same for a passed-in type, and setReportTypeByIntValue
     * reverses it.
     */
    public int getReportTypeIntValue(){
        int value = 0;
        switch (reportType){
            case MOVEMENT:
                value = 0;
                break;
            case OIL:
                value = 1;
                break;
            case MOTO_HOURS:
                value = 2;
                break;
            case GEOZONE:
                value = 3;
                break;

            case STATS:
                value = 4;
                break;

            case EVENTS:
                value = 5;
                break;
            case PARAMS:
                value = 6;
                break;

        }
        return value;
    }

    /**
     * Looks up the display name in the report_types string array using the number from
     * getReportTypeIntValue, so that array must list names in the same order as ReportType; e.g.
     * an OIL report reads element 1.
     */
    public String getReportTypeToString(Context context){
        String[] types = context.getResources()
                .getStringArray(R.array.report_types);

        if(types != null){
            return types[getReportTypeIntValue()];
        }
        else {
            return "";
        }

    }



    /**
     * Static form of getReportTypeIntValue for a type not attached to a Report, giving the same 0
     * to 6 numbering.
     */
    public static int getReportIntValue(ReportType reportType){
        int value = 0;
        switch (reportType){
            case MOVEMENT:
                value = 0;
                break;
            case OIL:
                value = 1;
                break;
            case MOTO_HOURS:
                value = 2;
                break;
            case GEOZONE:
                value = 3;
                break;

            case STATS:
                value = 4;
                break;

            case EVENTS:
                value = 5;
                break;
            case PARAMS:
                value = 6;
                break;

        }
        return value;
    }

    /**
     * Inverse of getReportTypeIntValue; a number outside 0 to 6 matches no case and leaves the
     * current type unchanged.
     */
    public void setReportTypeByIntValue(int value){
        switch (value){
            case 0:
                setReportType(ReportType.MOVEMENT);
                break;
            case 1:
                setReportType(ReportType.OIL);
                break;
            case 2:
                setReportType((ReportType.MOTO_HOURS));
                break;
            case 3:
                setReportType(ReportType.GEOZONE);
                break;
            case 4:
                setReportType(ReportType.STATS);
                break;
            case 5:
                setReportType(ReportType.EVENTS);
                break;
            case 6:
                setReportType(ReportType.PARAMS);
                break;
        }
    }

    /**
     * Return 'true' if tracker with id = 'trackerId' in list assigned trackers
     * @param trackerId tracker id
     * @return boolean value
     */
    public boolean isTrackerAssigned(String trackerId){
        // A null set reports the tracker as unassigned instead of failing.
        boolean assigned = false;
        if(assignedTrackers != null){
            assigned = assignedTrackers.contains(trackerId);
        }
        return assigned;
    }

    /**
     * Null ids are ignored here; getTrackersCount also drops any null that entered the set another
     * way.
     */
    public void addTracker(String trackerId){
        if(trackerId != null)
            assignedTrackers.add(trackerId);
    }

    public void removeTracker(String trackerId){
        assignedTrackers.remove(trackerId);
    }

    /**
     * Returns the count after purging nulls, so calling it can change the set as a side effect.
     */
    public int getTrackersCount(){
        // drop null ids through the iterator to avoid a concurrent modification
        Iterator<String> iterator = assignedTrackers.iterator();
        while(iterator.hasNext()){
            if(iterator.next() == null)
                iterator.remove();
        }

        return assignedTrackers.size();
    }

    /**
     * Scans the option keys for the first one containing ignore_lbs and returns its value; with no
     * such key the answer is false.
     */
    public boolean isIgnoreLbs(){
        boolean ignore = false;
        Set<String> fields = this.fields.keySet();

        for(String name: fields){
            if(name.contains("ignore_lbs")){
                // The value is unboxed, so the stored object must be a non-null Boolean for this
                // cast to succeed.
                ignore = (boolean)this.fields.get(name);
                break;
            }
        }

        return ignore;
    }

    /**
     * Tells whether ids differs from the assigned set: unequal sizes decide at once, otherwise
     * each assigned id must appear in ids. Sets hold no duplicates, so equal size plus full
     * containment means equal contents; e.g. {"1","2"} against {"2","1"} gives false, against
     * {"1","3"} gives true.
     */
    public boolean isTrackersChanged(Set<String> ids){
        if(assignedTrackers.size() != ids.size()){
            return true;
        }

        for(String assigned_id: assignedTrackers){
            boolean find = false;
            for(String id: ids){
                if(assigned_id.equals(id)){
                    find = true;
                }
            }

            if(!find)
                return true;

        }

        return false;
    }

    /**
     * Compares ids with the object ids stored as JSON under STAT_OBJECTS_ASSIGNED, using the same
     * size-then-containment test as isTrackersChanged. A missing or empty stored string counts as
     * changed, and so does any difference; e.g. stored ["a","b"] against {"a","c"} has equal sizes
     * but b is not found, so the result is true.
     */
    public boolean isStatObjectsChanged(Set<String> ids){
        // check assigned objects
        String objectIds = (String)getFields().get(Report.STAT_OBJECTS_ASSIGNED);
        if(objectIds == null || objectIds.isEmpty())
            return true;

        // Parsed with the raw Set class, so Gson chooses the set implementation; if the parse
        // yields null, the method skips the comparison and returns false.
        Set<String> list = new Gson().fromJson(objectIds, Set.class);
        if(list != null){
            if(list.size() != ids.size())
                return true;

            boolean find;
            for(String list_id: list){
                find = false;
                for(String id: ids){
                    if(list_id.equals(id)){
                        find = true;
                    }
                }

                if(!find)
                    return true;
            }
        }

        return false;
    }


    // getter
    public Set<String> getAssignedTrackers() {
        // Returns the live set, so changes made by the caller change this report.
        return assignedTrackers;
    }

    /**
     * Returns the live map rather than a copy, so callers can read and put options directly.
     */
    public HashMap<String, ?> getFields() {
        return fields;
    }

    public int getFileFormat() {
        return fileFormat;
    }

    public long getId() {
        return id;
    }

    public String getReportName() {
        return reportName;
    }

    public ReportType getReportType() {
        return reportType;
    }

    public int getSaveReportType() {
        return saveReportType;
    }

    // setter
    public void setAssignedTrackers(Set<String> assignedTrackers) {
        this.assignedTrackers = assignedTrackers;
    }

    public void setFields(HashMap<String, ?> fields) {
        this.fields = fields;
    }

    public void setFileFormat(int fileFormat) {
        this.fileFormat = fileFormat;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public void setReportType(ReportType reportType) {
        this.reportType = reportType;
    }

    public void setSaveReportType(int saveReportType) {
        this.saveReportType = saveReportType;
    }
}
