/*
 * Manages report templates and generated report files through a database DAO, and builds report
 * rows from tracker data. Background threads load tracks, geozone settings, stationary objects and
 * server events, then turn the track points into movement, fuel, moto-hour, geozone, parameter or
 * statistics rows. Every loader and generator starts its own Thread and hands results to the UI
 * with postValue, while status codes travel separately through reportResult as ReportResult
 * subclasses. A usual run calls loadTracks, waits for the TrackData list on getTrackData, then
 * calls one generate method, which reads its settings from the chosen Report's field map and posts
 * a HashMap from tracker to rows. The geozone report reads the current value of trackerZonesData,
 * so loadGeoZones has to have posted first, and long runs can go instead to a WorkManager job
 * tagged reporttask whose output is forwarded to workerResult.
 */
package com.app.rtt.reports;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;

import androidx.core.app.NotificationManagerCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.app.rtt.reports.dao.ReportDb;
import com.app.rtt.reports.dao.ReportWithFile;
import com.app.rtt.viewer.App_Application;
import com.app.rtt.viewer.Commons;
import com.app.rtt.viewer.DeviceModel;
import com.app.rtt.viewer.GeoZone;
import com.app.rtt.viewer.TrackPath;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportViewModel extends AndroidViewModel {
/**
 * Flag passed to most Logger calls of this class. The constructor always sets it to true.
 */
private final boolean WRITE_TO_LOG_DEBUG_INFO;
/**
 * Log tag, set in the constructor to the fully qualified class name.
 */
private final String Tag;

    /**
     * Result codes for the geozone report, carried in ReportResult.result. Each report family uses
     * -1 for success, so 0 and 1 are failure kinds here. GEO_ZONES_IS_ABSENT is posted when at
     * least one track had no tracker entry with an available zone.
     */
    public static final int GEO_REPORT_FAILURE =1;
    public static final int GEO_REPORT_OK = -1;
    public static final int GEO_ZONES_IS_ABSENT = 0;

    /**
     * Statistics report codes. STAT_REPORT_FAILURE is posted when the template is not a STATS
     * template or when the error list is not empty.
     */
    public static final int STAT_REPORT_FAILURE = 1;
    public static final int STAT_REPORT_OK = -1;

    /**
     * Parameter report codes, with the same -1 success convention as the other families.
     */
    public static final int PARAM_REPORT_FAILURE = 1;
    public static final int PARAM_REPORT_OK = -1;

    /**
     * Moto-hours codes. MOTO_PORT_NAME_IS_EMPTY means the template has no moto_param_name.
     * MOTO_ENGINE_VALUE_ABSENT means at least one track with more than one point had no point
     * carrying that field. MOTO_REPORT_FAILURE means the template is not a moto-hours template.
     */
    public static final int MOTO_ENGINE_VALUE_ABSENT = 0;
    public static final int MOTO_PORT_NAME_IS_EMPTY = 2;
    public static final int MOTO_REPORT_FAILURE = 1;
    public static final int MOTO_REPORT_OK = -1;

    /**
     * Fuel sensor codes. Here 0 means an empty port name and OIL_PORT_NAME_OK (-1) is success.
     * OIL_PORT_NAME_IS_ABSENT and OIL_PORT_NAME_FORMAT_ERROR are picked from the FIELD_ABSENT and
     * FIELD_FORMAT_ERROR statuses returned by isFieldPresent.
     */
    public static final int OIL_PORT_NAME_IS_EMPTY = 0;
    public static final int OIL_PORT_NAME_IS_ABSENT = 1;
    public static final int OIL_REPORT_FAILURE = 2;
    public static final int OIL_PORT_NAME_FORMAT_ERROR = 3;
    public static final int OIL_PORT_NAME_OK = -1;

    /**
     * Event report codes. EVENT_REPORT_FAILURE covers an empty server answer and
     * EVENT_REPORT_JSON_ERROR a parse error. Any server result other than 1000 is passed on
     * unchanged as the code.
     */
    public static final int EVENT_REPORT_FAILURE = 1;
    public static final int EVENT_REPORT_JSON_ERROR = 2;
    public static final int EVENT_REPORT_OK = -1;
    /**
     * Return values of isFieldPresent. FIELD_FORMAT_ERROR is -1, the same number the report
     * families use for success, so these values are only compared with other isFieldPresent
     * results.
     */
    public static final int  FIELD_PRESENT = 0;
    public static final int  FIELD_ABSENT = 1;
    public static final int  FIELD_FORMAT_ERROR = -1;


    /**
     * Pairs a tracker with the GeoZone parsed for it by loadGeoZones and the result code at that
     * moment. 1 means zones were parsed or filled with defaults, 2 means answer 002, 3 means
     * answer 003 for GeoZone.robotCode, 4 means an empty answer. 0 means neither this tracker nor
     * an earlier one set a code.
     */
    public static class TrackerZones{
    private final Commons.DeviceInfo tracker;
    private final GeoZone zones;
    /**
     * The code can be carried over from the previous tracker when this tracker's answer failed to
     * parse, so it is not always this tracker's own outcome.
     */
    private final int result;


    public TrackerZones(Commons.DeviceInfo tracker, GeoZone zones, int result) {
        this.tracker = tracker;
        this.zones = zones;
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public Commons.DeviceInfo getTracker() {
        return tracker;
    }

    public GeoZone getZones() {
        return zones;
    }
}

/**
 * Creates every LiveData and the selection sets up front, so the LiveData getters never return
 * null. Also prepares seven empty per-report field maps and decides isHosting. startDate and
 * endDate both start at the current time.
 */
public ReportViewModel(Application application) {
    super(application);
    WRITE_TO_LOG_DEBUG_INFO = true;
    Tag = getClass().getName();
    generateStatMode = false;
    progressVisible = false;
    exportPosition = -1;
    selected = new HashSet<>();
    selectMode = false;
    fileSelected = new HashSet<>();
    fileSelectMode = false;
    selectedStatObjects = new HashSet<>();
    isRttTracker = new MutableLiveData<>();
    databaseResult = new MutableLiveData<>();
    importResult = new MutableLiveData<>();
    reportList = new MutableLiveData<>();
    reportFileResult = new MutableLiveData<>();
    reportFiles = new MutableLiveData<>();
    trackDataMutable = new MutableLiveData<>();
    moveReport = new MutableLiveData<>();
    reportResult = new MutableLiveData<>();
    oilSensorReport = new MutableLiveData<>();
    motoReport = new MutableLiveData<>();
    trackerZonesData = new MutableLiveData<>();
    geoZoneReport = new MutableLiveData<>();
    statObjectsData = new MutableLiveData<>();
    statReport = new MutableLiveData<>();
    paramReport = new MutableLiveData<>();
    assignedStatObjectsData = new MutableLiveData<>();
    showCalcSpinnerHintData = new MutableLiveData<>();
    hideTrackersButton = new MutableLiveData<>();
    eventRows = new MutableLiveData<>();
    checkParams = new MutableLiveData<>();
    workerResult = new MutableLiveData<>();
    fields = new ArrayList<>();
    // Seven slots, indexed by report id in getFields and setFields. An id outside 0 to 6 throws
    // IndexOutOfBoundsException. getOilType and createOilSensorReport fall back to slot 1.
    for (int i=0;i<7;i++){
        fields.add(new HashMap<>());
    }
    startDate = System.currentTimeMillis();
    endDate = System.currentTimeMillis();
    preferences = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());

    // isHosting becomes true when a monitoring platform is configured and WebApi.equalMainDomain
    // rejects it, or when the stored login contains an asterisk. The flag chooses the base address
    // of every map link this instance builds.
    if ((!WebApi.getMonitoringPlatform(getApplication().getApplicationContext(),"").equals("") && !WebApi.equalMainDomain(WebApi.getMonitoringPlatform(getApplication().getApplicationContext(),"")))||
            (preferences.getString("pref_lgt_login","").contains("*"))){
        isHosting=true;
    }else {
        isHosting=false;
    }

    // The list starts with one empty string, so callers see one entry before any parameter name is
    // set.
    paramFields = new ArrayList<>();
    paramFields.add("");
}


/**
 * Saves the current report set by setReport on a new thread. Mode 1 inserts and any other mode
 * updates. databaseResult receives the DAO's return value, or 0 when the database is unavailable.
 */
public void saveReport(int mode){
    // The report is read before the thread starts, so a later setReport does not change what this
    // call saves.
    Report saveReport = getReport();
    new Thread(()->{
        long result = 0;
        ReportDb reportDb = App_Application.getInstance().getReportDatabase();
        if (reportDb!=null){
            if (mode==1){
                result = reportDb.reportDao().insert(saveReport);
            }else {
                result = reportDb.reportDao().update(saveReport);
            }
        }
        databaseResult.postValue(result);
    }).start();
}


/**
 * Posts all stored templates sorted by id, highest first, so ids 3, 7 and 5 come out as 7, 5, 3.
 * An unavailable database posts an empty list. A null list from the DAO is posted as null.
 */
public void loadReports(){
    new Thread(()->{
        List<Report> list = new ArrayList<>();
        ReportDb reportDb = App_Application.getInstance().getReportDatabase();
        if (reportDb!=null){
            list = reportDb.reportDao().getAll();
            if (list!=null) {
                Collections.sort(list, (o1, o2) -> {
                    return Long.compare(o2.getId(), o1.getId());
                });
            }
        }
        reportList.postValue(list);
    }).start();
}

/**
 * Deletes the reports one by one on a single background thread. databaseResult receives only the
 * last delete's result, an empty list posts 0, and nothing is posted when the database is
 * unavailable.
 */
public void deleteItems(List<Report> reports){
    new Thread(()->{
        long result = 0;
        ReportDb reportDb = App_Application.getInstance().getReportDatabase();
        if (reportDb!=null){
            for (Report report : reports) {
                result = reportDb.reportDao().delete(report);
            }
            databaseResult.postValue(result);
        }
    }).start();
}

/**
 * Removes each file record and then its file on disk, reading the path before the DAO delete.
 * reportFileResult receives the last delete's result. The boolean returned by File.delete is not
 * checked.
 */
public void deleteFileItems(List<ReportFile> reports){
    new Thread(()->{
        long result = 0;
        ReportDb reportDb = App_Application.getInstance().getReportDatabase();
        if (reportDb != null){
            for (ReportFile report : reports) {
                String filepath = report.getFilePath();
                result = reportDb.reportDao().delete(report);

                File file = new File(filepath);
                if (file.exists()){
                    file.delete();
                }
            }
            reportFileResult.postValue(result);
        }
    }).start();
}

/**
 * Single-report form of deleteItems. Nothing is posted when the database is unavailable.
 */
public void deleteItem(Report report){
    new Thread(()->{
        long result = 0;
        ReportDb reportDb = App_Application.getInstance().getReportDatabase();
        if (reportDb!=null){
            result = reportDb.reportDao().delete(report);
            databaseResult.postValue(result);
        }
    }).start();
}

/**
 * Single-file form of deleteFileItems: the record is deleted first, then the file on disk if it
 * still exists.
 */
public void deleteFileItem(ReportFile report){
    new Thread(()->{
        long result = 0;
        ReportDb reportDb = App_Application.getInstance().getReportDatabase();
        if (reportDb!=null){
            String filepath = report.getFilePath();
            result = reportDb.reportDao().delete(report);

            File file = new File(filepath);
            if (file.exists()){
                file.delete();
            }

            reportFileResult.postValue(result);
        }
    }).start();
}

/**
 * Inserts each imported report on one thread and posts the last insert's result to importResult.
 * Nothing is posted without a database.
 */
public void importReports(List<Report> list){
    new Thread(()->{
        long result = 0;
        ReportDb reportDb = App_Application.getInstance().getReportDatabase();
        if (reportDb!=null){
            for (Report report : list) {
                // The id read from the file is cleared before each insert, so every report is
                // inserted as a new record rather than keyed by its old id.
                report.setId(0);
                result = reportDb.reportDao().insert(report);
            }
            importResult.postValue(result);
        }
    }).start();
}

/**
 * Reads a JSON array of Report from a path with Gson. A missing or unreadable file, or empty
 * content, gives an empty list. A file over 20 MiB, a parse exception or an OutOfMemoryError gives
 * null, so callers must handle both null and empty.
 */
public static ArrayList<Report> importReportFromFile(String filename){
    File file = new File(filename);
    ArrayList<Report> reports = new ArrayList<>();
    if (file.exists()&&file.canRead()){
        // 20 * 1024 * 1024 = 20,971,520 bytes.
        int maxSize = 20*1024*1024;
        int file_size = (int) file.length();

        if (file_size>maxSize){
            return null;
        }

        byte[] bytes = new byte[file_size];
        try {
            FileInputStream fis = new FileInputStream(file);
            fis.read(bytes);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // The bytes are decoded with the platform default charset.
            String jsonString = new String(bytes);
            // An empty file yields an empty list, not null.
            if (jsonString.length()!=0) {
                reports.addAll(new Gson().fromJson(jsonString, new TypeToken<ArrayList<Report>>() {
                }.getType()));
            }
        }catch (Exception e){
            return null;
        }catch (OutOfMemoryError e){
            return null;
        }
    }

    return reports;
}

/**
 * Same rules as importReportFromFile, but for a content Uri. The Uri is resolved through
 * DocumentFile and read through the ContentResolver. A null DocumentFile, or a document that is
 * missing or unreadable, gives an empty list.
 */
public static ArrayList<Report> importReportFromDocumentFile(Context context, Uri uri){
    DocumentFile file = DocumentFile.fromSingleUri(context,uri);
    ArrayList<Report> reports = new ArrayList<>();
    if (file!=null&&file.exists()&&file.canRead()){
        int maxSize = 20*1024*1024;
        int file_size = (int) file.length();

        if (file_size>maxSize){
            return null;
        }

        byte[] bytes = new byte[file_size];
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(file.getUri());
            inputStream.read(bytes);
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            String jsonString = new String(bytes);
            if (jsonString.length()!=0) {
                reports.addAll(new Gson().fromJson(jsonString, new TypeToken<ArrayList<Report>>() {
                }.getType()));
            }
        }catch (Exception e){
            return null;
        }catch (OutOfMemoryError e){
            return null;
        }
    }

    return reports;
}

/**
 * Inserts a generated file record on a new thread. Posts the DAO result, or 0 without a database,
 * to reportFileResult.
 */
public void saveReportFile(ReportFile file){
        new Thread(()->{
        long result = 0;
        ReportDb reportDb = App_Application.getInstance().getReportDatabase();
        if (reportDb!=null){
            result = reportDb.reportDao().insert(file);
        }
        reportFileResult.postValue(result);
        }).start();
}

/**
 * Blocking form for callers outside the view model. It runs the insert on the caller's thread and
 * returns the DAO result, or 0 when the database is unavailable.
 */
public static long saveReportFile(ReportFile file, String tag){
    Logger.v(tag,"Save report to database.",false);
    long result = 0;
    ReportDb reportDb = App_Application.getInstance().getReportDatabase();
    if (reportDb!=null){
        result = reportDb.reportDao().insert(file);
    }
    return  result;
}

/**
 * Posts the stored files grouped under their reports. If the DAO also returns files from
 * getReportFilesWithoutTemplates, those are appended as one extra ReportWithFile that has only its
 * file list set. Without a database null is posted.
 */
public void loadFiles(){
        new Thread(()->{
            ArrayList<ReportWithFile> files = null;
            ReportDb reportDb = App_Application.getInstance().getReportDatabase();
            if (reportDb!=null){
                // The cast requires the DAO to return an ArrayList, since the extra group is added
                // to this same list.
                files = (ArrayList<ReportWithFile>) reportDb.reportDao().getFilesWithReport();
                List<ReportFile> reportFiles = reportDb.reportDao().getReportFilesWithoutTemplates();
                if (reportFiles!=null&&reportFiles.size()!=0){
                    ReportWithFile reportWithFile = new ReportWithFile();
                    reportWithFile.setReportFiles(reportFiles);
                    files.add(reportWithFile);
                }

            }
            reportFiles.postValue(files);
        }).start();
}

    /**
     * Runs createGeozoneReport on a new thread with the value held in trackerZonesData when the
     * thread runs. loadGeoZones must have posted for these trackers first. Otherwise zonesList is
     * null and every track is returned as lacking zones.
     */
    public void generateGeozoneReport(Report report1, List<TrackData> list){
        new Thread(()-> createGeozoneReport(report1,list,getTrackerZonesData().getValue())).start();
    }

    /**
     * statObjects is normally the value posted by getStatObjects. With null, no objects are
     * matched.
     */
    public void generateStatReport(Report report1, List<TrackData> list, StatObjects statObjects){
        new Thread(()-> createStatReport(report1,list,statObjects)).start();
    }

    /**
     * Runs createParamReport on a new thread. Rows arrive on getParamReport and the status on
     * getReportResult.
     */
    public void generateParamReport(Report report1, List<TrackData> list){
        new Thread(()-> createParamReport(report1,list)).start();
    }

    /**
     * Used for movement reports and for fuel reports based on rates. createMoveReport reads the
     * report type itself to decide whether fuel rates apply.
     */
    public void generateMovementReport(Report report1, List<TrackData> list){
        new Thread(()-> createMoveReport(report1,list)).start();
    }

    /**
     * Runs createOilSensorReport on a new thread. Rows arrive on getOilSensorReport.
     */
    public void generateOilSensorReport(Report report1, List<TrackData> list){
        new Thread(()-> createOilSensorReport(report1,list)).start();
    }

    /**
     * Runs createMotoReport on a new thread. Rows arrive on getMotoReport.
     */
    public void generateMotoReport(Report report1, List<TrackData> list){
        new Thread(()-> createMotoReport(report1,list)).start();
    }

    /**
     * Returns which of the four rectangular zones holds the point, or 0 for none. A point is
     * inside when its latitude is below getLeft and above getRight, and its longitude is above
     * getTop and below getBottom. All four tests are strict, so a point on an edge is outside.
     * Zones are checked 1 to 4 and a later match overwrites an earlier one, so a point in zones 1
     * and 3 gives 3. Null or unavailable zones are skipped.
     */
    private int getZonePointInside(GeoZone zone, DeviceModel pointModel){
        int insideState = 0;

        if (zone!=null&&pointModel!=null){
            if (zone.getZone1()!=null&&zone.getZone1().isAvailabe()&&
                    ((pointModel.getLatitude()<zone.getZone1().getLeft())&&(pointModel.getLatitude()>zone.getZone1().getRight())&&
                            (pointModel.getLongitude()>zone.getZone1().getTop())&&(pointModel.getLongitude()<zone.getZone1().getBottom()))){
                insideState = 1;
            }
            if (zone.getZone2()!=null&&zone.getZone2().isAvailabe()&&
                    ((pointModel.getLatitude()<zone.getZone2().getLeft())&&(pointModel.getLatitude()>zone.getZone2().getRight())&&
                            (pointModel.getLongitude()>zone.getZone2().getTop())&&(pointModel.getLongitude()<zone.getZone2().getBottom()))){
                insideState = 2;
            }
            if (zone.getZone3()!=null&&zone.getZone3().isAvailabe()&&
                    ((pointModel.getLatitude()<zone.getZone3().getLeft())&&(pointModel.getLatitude()>zone.getZone3().getRight())&&
                            (pointModel.getLongitude()>zone.getZone3().getTop())&&(pointModel.getLongitude()<zone.getZone3().getBottom()))){
                insideState = 3;
            }
            if (zone.getZone4()!=null&&zone.getZone4().isAvailabe()&&
                    ((pointModel.getLatitude()<zone.getZone4().getLeft())&&(pointModel.getLatitude()>zone.getZone4().getRight())&&
                            (pointModel.getLongitude()>zone.getZone4().getTop())&&(pointModel.getLongitude()<zone.getZone4().getBottom()))){
                insideState = 4;
            }
        }

        return insideState;
    }

	
    /**
     * Starts a GetTrackPointsTask. Its result arrives on getTrackData as one TrackData per
     * tracker, in input order. When paramName is not empty it is passed to DeviceModel.fromGson,
     * which parses the track with that parameter.
     */
    public void loadTracks(List<Commons.DeviceInfo> trackersList, Calendar start, Calendar stop,
                           String paramName){
        new GetTrackPointsTask(getApplication().getApplicationContext(),trackersList,start,stop,paramName).start();
	}

	
    /**
     * Thread that downloads and parses each tracker's track one after another, then posts the
     * whole list once at the end. It uses the outer Tag and posts to the outer trackDataMutable.
     */
    private class GetTrackPointsTask extends Thread{
	private List<Commons.DeviceInfo> assignedTrackers;
	private List<TrackData> trackDataList;
	private Context context;
	private Calendar start;
	private Calendar stop;
	private String paramName;

    public GetTrackPointsTask(Context context, List<Commons.DeviceInfo> trackersList, Calendar start, Calendar stop,
                              String paramName) {
        this.assignedTrackers = trackersList;
        this.context = context;
        this.trackDataList = new ArrayList<>();
        this.start = start;
        this.stop = stop;
        this.paramName = paramName;
    }

    @Override
    public void run() {
        super.run();
        Logger.v(Tag,"GetTrackPointsTask execute. Trackers count to load tracks: "+((assignedTrackers!=null)?assignedTrackers.size():"0"), WRITE_TO_LOG_DEBUG_INFO);
        Logger.v(Tag,"Start load time: "+System.currentTimeMillis(), WRITE_TO_LOG_DEBUG_INFO);
        // Trackers are handled in sequence on this thread, so total time grows with the number of
        // trackers.
        for (int i=0;i<assignedTrackers.size();i++){
            TrackData trackData = new TrackData(start,stop);
            Commons.DeviceInfo tracker = assignedTrackers.get(i);
            trackData.setTracker(tracker);
            String trackPath = "";
            // GetHideCode is the key sent to TrackPath.loadTracks. An empty key skips loading and
            // leaves the TrackData at its default RESULT_OK with no points.
            String imei = tracker.GetHideCode();
            //Модель отображения трека
            TrackPath.TrackInfo trackInfo = new TrackPath.TrackInfo();

            if (!imei.equals("")){
                //Загрузка треков для выбранных dId
                Logger.v(Tag,"Start load request time: "+System.currentTimeMillis(), WRITE_TO_LOG_DEBUG_INFO);
                // The request uses the date range set from start and stop in TrackData's
                // constructor.
                trackPath = TrackPath.loadTracks(context,imei,trackData.getTrackParams());
                Logger.v(Tag,"Stop load request time: "+System.currentTimeMillis(), WRITE_TO_LOG_DEBUG_INFO);
                Logger.d(Tag,"Track loaded. Request: "+trackPath, WRITE_TO_LOG_DEBUG_INFO);
                if (trackPath != null && !trackPath.isEmpty()){
                    List<DeviceModel> points = null;
                    if (paramName!=null&&!paramName.isEmpty()){
                        points = DeviceModel.fromGson(context,trackPath,paramName);
                    }else{
                        points = DeviceModel.fromGson(context, trackPath);
                    }
                    // A lone point at 0,0 is treated as no track. After clearing, it falls into
                    // RESULT_NO_TRACK below.
                    if (points!=null&&points.size()==1&&points.get(0).getLatitude()==0.0&&points.get(0).getLongitude()==0.0){
                        points.clear();
                    }
                    Logger.v(Tag,"Tracker waypoints "+" for imei "+imei+" was loaded. Points count: "+((points!=null)?points.size():"null"), WRITE_TO_LOG_DEBUG_INFO);
                    //Добавление данных трека
                    trackData.trackInfoList.add(trackInfo);
                    // Two or more points give RESULT_OK. A null parse gives RESULT_NO_INTERNET and
                    // zero points give RESULT_NO_TRACK. Exactly one real point matches none of
                    // these branches, so the result stays RESULT_OK with no points added.
                    if (points!=null&&points.size()>1){
                        trackData.setResult(TrackData.RESULT_OK);
                        trackData.trackPoints.addAll(points);
                    }else if (points==null){
                        Logger.v(Tag,"Tracker waypoints "+" for imei "+imei+" loaded failure. No internet connection", WRITE_TO_LOG_DEBUG_INFO);
                        trackData.setResult(TrackData.RESULT_NO_INTERNET);
                    }else if (points.size()==0){
                        Logger.v(Tag,"Tracker waypoints "+" for imei "+imei+" is empty. ", WRITE_TO_LOG_DEBUG_INFO);
                        trackData.setResult(TrackData.RESULT_NO_TRACK);
                    }
                }else {
                    // A null or empty server answer gives RESULT_NO_END_DATA, and no TrackInfo is
                    // added.
                    trackData.setResult(TrackData.RESULT_NO_END_DATA);
                    Logger.v(Tag,"Tracker waypoints for imei "+imei+" was loaded. Error of loading.", WRITE_TO_LOG_DEBUG_INFO);
                }
            }
            // Every tracker adds exactly one TrackData, so the posted list has the same size and
            // order as the input list.
            trackDataList.add(trackData);
        }
        Logger.v(Tag,"Stop load time: "+System.currentTimeMillis(), WRITE_TO_LOG_DEBUG_INFO);
        trackDataMutable.postValue(trackDataList);
    }

    }

	
    /**
     * One tracker's track request and its loaded points. result starts as RESULT_OK and is changed
     * only by GetTrackPointsTask.
     */
    public static class TrackData{

    /**
     * Values that GetTrackPointsTask stores in result.
     */
    public static int RESULT_OK = -1;
    public static int RESULT_FAILED = 0;
    public static int RESULT_NO_END_DATA = 1;
    public static int RESULT_NO_INTERNET = 2;
    public static int RESULT_NO_TRACK = 3;

    private Commons.DeviceInfo tracker;
    private List<TrackPath.TrackInfo> trackInfoList;
    private List<DeviceModel> trackPoints;
    private TrackPath.TrackParams trackParams;
    private int result = RESULT_OK;

    /**
     * Builds the track request for the whole days from start to stop: period 1, a daily window
     * from 00:00 to 23:59, and a date list of exactly [start, stop].
     */
    public TrackData(Calendar start, Calendar stop){
        trackInfoList = new ArrayList<>();
        trackPoints = new ArrayList<>();
        trackParams = new TrackPath.TrackParams();
        trackParams.setPeriod(1);
        trackParams.setTimeFrom("00:00");
        trackParams.setTimeTo("23:59");
        ArrayList<Calendar> selDates = new ArrayList<>();
        selDates.add(start);
        selDates.add(stop);
        trackParams.setDate(selDates);
    }

    public int getResult() {
        return result;
    }

    public List<TrackPath.TrackInfo> getTrackInfoList() {
        return trackInfoList;
    }

    public TrackPath.TrackParams getTrackParams() {
        return trackParams;
    }

    public List<DeviceModel> getTrackPoints() {
        return trackPoints;
    }

    public Commons.DeviceInfo getTracker() {
        return tracker;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setTrackInfoList(List<TrackPath.TrackInfo> trackInfoList) {
        this.trackInfoList = trackInfoList;
    }

    public void setTrackParams(TrackPath.TrackParams trackParams) {
        this.trackParams = trackParams;
    }

    public void setTrackPoints(List<DeviceModel> trackPoints) {
        this.trackPoints = trackPoints;
    }

    public void setTracker(Commons.DeviceInfo tracker) {
        this.tracker = tracker;
    }
}


    /**
     * True when the point lies within statRow.radius kilometres of the row's centre, edge
     * included. The radius is multiplied by 1000 to compare with the metres from distanceBetween,
     * so radius 0.5 means 500 m. A null row or point gives false.
     */
    private boolean isInRadius(StatRow statRow, DeviceModel point){
        boolean result = false;

        if (statRow!=null&&point!=null){
            float radius = (float) statRow.radius * 1000.0f;
            if (distanceBetween(point,statRow.latitude,statRow.longitude)<=radius){
                result = true;
            }
        }

        return result;
    }

    public MutableLiveData<List<EventRow>> getEventRows() {
        return eventRows;
    }

    /**
     * One tracker event read by getTrackerEvents. When the event has no usable position, the
     * coordinates stay 0 and the address and link stay empty. event is not set in the constructor,
     * so it starts at Java's default 0.
     */
    public static class EventRow{
    private String description;
    private String eventTime;
    private String eventDate;
    private String deviceName;
    private String imei;
    private String link;
    private String time;
    private String date;
    private String address;
    private double longitude;
    private double latitude;
    private int noteType;
    private int event;

    public EventRow() {
        description = "";
        eventTime = "";
        eventDate = "";
        deviceName = "";
        imei = "";
        link = "";
        time = "";
        date = "";
        address = "";
        longitude = 0.0;
        latitude = 0.0;
        noteType = 0;
    }

    /**
     * Parses date and time with the pattern dd-MM-yyyy HH:mm:ss in the default time zone and
     * returns epoch milliseconds, or -1 when the text does not match. This pattern is day first,
     * unlike the year-first pattern in dateToLong.
     */
    public long getTimeInMillis(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        long result = -1;
        try {
            result = simpleDateFormat.parse(date+" "+time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    public String getAddress() {
        return address;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getEvent() {
        return event;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getEventTime() {
        return eventTime;
    }

    public String getImei() {
        return imei;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLink() {
        return link;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getNoteType() {
        return noteType;
    }

    public String getTime() {
        return time;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setNoteType(int noteType) {
        this.noteType = noteType;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

    /**
     * A stationary object, or a tracker, in the statistics report, with its list of stays inside
     * the radius. radius is in kilometres as read by isInRadius and defaults to 1.
     */
    public static class StatRow{
    private String imei;
    private String link;
    private String address;
    private String name;
    private List<StatEvent> eventList;
    private double longitude;
    private double latitude;
    private double radius;

    public StatRow() {
        imei = "";
        link = "";
        address = "";
        name = "";
        eventList = new ArrayList<>();
        longitude = 0;
        latitude = 0;
        radius = 1;
    }


    /**
     * Returns 0 for a null list, although the constructor always creates one.
     */
    public int getEventsCount(){
        return (eventList!=null)?eventList.size():0;
    }

    public void addEvent(StatEvent event){
        eventList.add(event);
    }

    public void removeEvent(StatEvent event){
        eventList.remove(event);
    }

    /**
     * Returns the last event, or null when there is none. createStatReport closes this event when
     * the track leaves the radius.
     */
    public StatEvent getLastEvent(){
        StatEvent result = null;

        if (eventList!=null&&eventList.size()!=0){
            result = eventList.get(eventList.size()-1);
        }

        return result;
    }

    /**
     * Appends a blank event and returns it, so the caller can fill it in place.
     */
    public StatEvent createEvent(){
        eventList.add(new StatEvent());

        return getLastEvent();
    }

    public String getAddress() {
        return address;
    }

    public List<StatEvent> getEventList() {
        return eventList;
    }

    public String getImei() {
        return imei;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLink() {
        return link;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public double getRadius() {
        return radius;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}

    /**
     * One stay inside a radius: entry point and time, exit point and time, and timeInside in
     * milliseconds. The stop fields stay empty and timeInside stays 0 while the stay is still
     * open.
     */
    public static class StatEvent{
    private String outputAddress;
    private String outputLink;
    private String inputLink;
    private String inputAddress;
    private String stopDate;
    private String stopTime;
    private String startTime;
    private String startDate;
    /**
     * Milliseconds from the start date and time to the stop date and time, both parsed by
     * dateToLong.
     */
    private long timeInside;
    private double outputLon;
    private double outputLat;
    private double inputLon;
    private double inputLat;
    //Событие входа внутрь радиуса началось в этом же периоде
    private boolean startInRadius;

    public StatEvent() {
        outputAddress = "";
        outputLink = "";
        inputLink = "";
        inputAddress = "";
        stopDate = "";
        stopTime = "";
        startTime = "";
        startDate = "";
        timeInside = 0;
        outputLon = 0;
        outputLat = 0;
        inputLon = 0;
        inputLat = 0;
        startInRadius = false;
    }

    public String getInputAddress() {
        return inputAddress;
    }

    public double getInputLat() {
        return inputLat;
    }

    public String getInputLink() {
        return inputLink;
    }

    public double getInputLon() {
        return inputLon;
    }

    public String getOutputAddress() {
        return outputAddress;
    }

    public double getOutputLat() {
        return outputLat;
    }

    public String getOutputLink() {
        return outputLink;
    }

    public double getOutputLon() {
        return outputLon;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStopDate() {
        return stopDate;
    }

    public String getStopTime() {
        return stopTime;
    }

    public long getTimeInside() {
        return timeInside;
    }

    public boolean isStartInRadius() {
        return startInRadius;
    }

    public void setInputAddress(String inputAddress) {
        this.inputAddress = inputAddress;
    }

    public void setInputLat(double inputLat) {
        this.inputLat = inputLat;
    }

    public void setInputLink(String inputLink) {
        this.inputLink = inputLink;
    }

    public void setInputLon(double inputLon) {
        this.inputLon = inputLon;
    }

    public void setOutputAddress(String outputAddress) {
        this.outputAddress = outputAddress;
    }

    public void setOutputLat(double outputLat) {
        this.outputLat = outputLat;
    }

    public void setOutputLink(String outputLink) {
        this.outputLink = outputLink;
    }

    public void setOutputLon(double outputLon) {
        this.outputLon = outputLon;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStartInRadius(boolean startInRadius) {
        this.startInRadius = startInRadius;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStopDate(String stopDate) {
        this.stopDate = stopDate;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public void setTimeInside(long timeInside) {
        this.timeInside = timeInside;
    }
}

    /**
     * One output line of the parameter report. In filter mode it holds a matching value and the
     * limit text stored in uslovie. In group mode it holds one field's value for an interval, or
     * present false when the point lacks the field.
     */
    public static class ParamRow{
    private String link;
    private String address;
    private String time;
    private String date;
    private String paramName;
    private double longitude;
    private double latitude;
    private double paramValue;
    private int calcMethod;
    private int reportType;
    /**
     * false only for group rows whose point lacks the field. Such rows keep value 0 and no
     * position.
     */
    private boolean present;
    private String uslovie;

    /**
     * Set only on deviation rows, where it holds the previous point's reading. It stays null
     * otherwise.
     */
    public Double prevValue = null;

    public ParamRow() {
        link = "";
        address = "";
        time = "";
        date = "";
        paramName = "";
        longitude = 0;
        latitude = 0;
        paramValue = 0;
        // -1 means no filter method was chosen, which is always the case for group rows.
        calcMethod = -1;
        reportType = 0;
        present = true;
        uslovie = "";
    }

    public String getAddress() {
        return address;
    }

    public int getCalcMethod() {
        return calcMethod;
    }

    public String getDate() {
        return date;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLink() {
        return link;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getParamName() {
        return paramName;
    }

    public double getParamValue() {
        return paramValue;
    }

    public Double getPrevValue() {
        return prevValue;
    }

    public int getReportType() {
        return reportType;
    }

    public String getTime() {
        return time;
    }

    public String getUslovie() {
        return uslovie;
    }

    public boolean isPresent() {
        return present;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCalcMethod(int calcMethod) {
        this.calcMethod = calcMethod;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public void setParamValue(double paramValue) {
        this.paramValue = paramValue;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    public void setPrevValue(Double prevValue) {
        this.prevValue = prevValue;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUslovie(String uslovie) {
        this.uslovie = uslovie;
    }
}

	
    /**
     * One engine-on period of the moto-hours report. Times are in milliseconds: motoTime is the
     * whole on period, moveTime the part spent above the minimum speed, and stopTime their
     * difference. startMotoTime and stopMotoTime are running engine totals across rows.
     */
    public static class MotoRow{
	
	public static final int ENGINE_ON = 1;
	public static final int ENGINE_OFF = 0;
	public static final int EVENT_STOP = 1;
	public static final int EVENT_MOVE = 0;
	
	private String endTime;
    private String endDate;
    private String endAddress;
    private String endLink;
    private String beginLink;
    private String beginTime;
    private String beginAddress;
    private String beginDate;
    /**
     * distance is in metres and is summed only between engine-on points faster than the minimum
     * speed.
     */
    private double distance;
    private double maxSpeed;
    private double avgSpeed;
    private double endLongitude;
    private double endLatitude;
    private double beginLongitude;
    private double beginLatitude;
    /**
     * startMotoTime and stopMotoTime are the engine time before and after this row. timeBetween is
     * the gap after the previous kept row.
     */
    private long stopMotoTime;
    private long timeBetween;
    private long startMotoTime;
    private long stopTime;
    private long moveTime;
    private long motoTime;

    public MotoRow() {
        endTime = "";
        endDate = "";
        endAddress = "";
        endLink = "";
        beginLink = "";
        beginTime = "";
        beginAddress = "";
        beginDate = "";
        distance = 0;
        maxSpeed = 0;
        avgSpeed = 0;
        endLongitude = 0;
        endLatitude = 0;
        beginLongitude = 0;
        beginLatitude = 0;
        stopMotoTime = 0;
        timeBetween = 0;
        startMotoTime = 0;
        stopTime = 0;
        moveTime = 0;
        motoTime = 0;
    }


    /**
     * Share of engine time spent moving, in percent. moveTime 30 minutes with motoTime 120 minutes
     * gives 25.0. Zero engine time gives 0.
     */
    public double getProduce(){
        return (motoTime!=0)?(((double) moveTime / motoTime)*100.0):0;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public String getBeginAddress() {
        return beginAddress;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public double getBeginLatitude() {
        return beginLatitude;
    }

    public String getBeginLink() {
        return beginLink;
    }

    public double getBeginLongitude() {
        return beginLongitude;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public double getDistance() {
        return distance;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public String getEndDate() {
        return endDate;
    }

    public double getEndLatitude() {
        return endLatitude;
    }

    public String getEndLink() {
        return endLink;
    }

    public double getEndLongitude() {
        return endLongitude;
    }

    public String getEndTime() {
        return endTime;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public long getMotoTime() {
        return motoTime;
    }

    public long getMoveTime() {
        return moveTime;
    }

    public long getStartMotoTime() {
        return startMotoTime;
    }

    public long getStopMotoTime() {
        return stopMotoTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public long getTimeBetween() {
        return timeBetween;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public void setBeginAddress(String beginAddress) {
        this.beginAddress = beginAddress;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public void setBeginLatitude(double beginLatitude) {
        this.beginLatitude = beginLatitude;
    }

    public void setBeginLink(String beginLink) {
        this.beginLink = beginLink;
    }

    public void setBeginLongitude(double beginLongitude) {
        this.beginLongitude = beginLongitude;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setEndLatitude(double endLatitude) {
        this.endLatitude = endLatitude;
    }

    public void setEndLink(String endLink) {
        this.endLink = endLink;
    }

    public void setEndLongitude(double endLongitude) {
        this.endLongitude = endLongitude;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setMotoTime(long motoTime) {
        this.motoTime = motoTime;
    }

    public void setMoveTime(long moveTime) {
        this.moveTime = moveTime;
    }

    public void setStartMotoTime(long startMotoTime) {
        this.startMotoTime = startMotoTime;
    }

    public void setStopMotoTime(long stopMotoTime) {
        this.stopMotoTime = stopMotoTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public void setTimeBetween(long timeBetween) {
        this.timeBetween = timeBetween;
    }
}


    /**
     * One fuel reading or event. event is 0 for plain rows and OIL_EVENT_DROP or OIL_EVENT_FUEL
     * for events. distance holds the running distance at the moment the row was written.
     */
    public static class OilSensorRow{
    public static final int OIL_EVENT_FUEL = 2;
    public static final int OIL_EVENT_DROP = 1;
    private String metric;
    private String address;
    private String time;
    private String date;
    private double longitude;
    private double latitude;
    private double distance;
    /**
     * beforeVol, afterVol and eventVol are set only on refuel or drain rows. vol is the reading at
     * the row's point.
     */
    private double afterVol;
    private double beforeVol;
    private double eventVol;
    private double vol;
    private int event;

    public OilSensorRow() {
        metric = "";
        address = "";
        time = "";
        date = "";
        longitude = 0;
        latitude = 0;
        distance = 0;
        afterVol = 0;
        beforeVol = 0;
        eventVol = 0;
        vol = 0;
        event = 0;
    }

    public String getAddress() {
        return address;
    }

    public double getAfterVol() {
        return afterVol;
    }

    public double getBeforeVol() {
        return beforeVol;
    }

    public String getDate() {
        return date;
    }

    public double getDistance() {
        return distance;
    }

    public int getEvent() {
        return event;
    }

    public double getEventVol() {
        return eventVol;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMetric() {
        return metric;
    }

    public String getTime() {
        return time;
    }

    public double getVol() {
        return vol;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAfterVol(double afterVol) {
        this.afterVol = afterVol;
    }

    public void setBeforeVol(double beforeVol) {
        this.beforeVol = beforeVol;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public void setEventVol(double eventVol) {
        this.eventVol = eventVol;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMetric(String metric) {
        this.metric = metric;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setVol(double vol) {
        this.vol = vol;
    }
}

	
    /**
     * A movement or stop interval in the movement report. eventType stays -1 until set, eventTime
     * is the duration in milliseconds, and distance is in metres from distanceBetween. mapLink is
     * filled only for stop rows.
     */
    public static class MovementRow{
	
	 public static final int EVENT_MOVE = 0;
	 public static final int EVENT_STOP = 1;
	 /**
	  * beginTime and endTime are left null by the constructor. createRow sets them.
	  */
	 private String beginTime;
     private String endTime;
     private String beginDate;
     private String endDate;
     /**
      * Duration from begin to end in milliseconds. It stays 0 when either timestamp fails to
      * parse.
      */
     private long eventTime;
     private int eventType;
     private double latitude;
     private double longitude;
     private double avgSpeed;
     private String mapLink;
     private String address;
     private double maxSpeed;
     private double distance;
     /**
      * Estimated fuel amount from calcOilRate, or 0 when no rates apply.
      */
     private double oilRate;


    public MovementRow() {
        beginDate = "";
        endDate = "";
        eventTime = 0;
        eventType = -1;
        latitude = 0;
        longitude = 0;
        avgSpeed = 0;
        mapLink = "";
        address = "";
        maxSpeed = 0;
        distance = 0;
        oilRate = 0;
    }

    public String getAddress() {
        return address;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public double getDistance() {
        return distance;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public long getEventTime() {
        return eventTime;
    }

    public int getEventType() {
        return eventType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMapLink() {
        return mapLink;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public double getOilRate() {
        return oilRate;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMapLink(String mapLink) {
        this.mapLink = mapLink;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setOilRate(double oilRate) {
        this.oilRate = oilRate;
    }
}


    /**
     * Entry or exit event for one of four zones. eventComment adds context: TURN_ON_INSIDE marks
     * an exit with no earlier entry row, while TURN_OFF_INSIDE and TURN_ON_OUTSIDE mark an entry
     * and an exit separated by a long jump. timeInside is set only on exit rows.
     */
    public static class GeoRow{

    public static final int TURN_ON_INSIDE =1;
    public static final int TURN_OFF_INSIDE =2;
    public static final int TURN_ON_OUTSIDE = 3;
    public static final int NO_COMMENTS = 0;

    public static final int EVENT_INPUT = 1;
    public static final int EVENT_OUTPUT = 2;
    public static final int EVENT_NONE = 0;

    /**
     * Copied from the template's geo_event_type.
     */
    private int reportEventMode;

    private String link;
    private String address;
    private String zoneName;
    private String time;
    private String date;
    private GeoZone.ZoneD zone;
    /**
     * Milliseconds spent inside, as computed by createGeozoneReport for exit rows.
     */
    private long timeInside;
    private int zoneNum;
    private int eventType;
    private int eventComment;
    private boolean shown;
    private boolean calcTime;
    private double longitude;
    private double latitude;

    public GeoRow() {
        link = "";
        address = "";
        zoneName = "";
        time = "";
        date = "";
        zone = null;
        timeInside = 0;
        zoneNum = 0;
        eventType = 0;
        eventComment = 0;
        shown = true;
        calcTime = true;
        longitude = 0;
        latitude = 0;
    }

    public String getAddress() {
        return address;
    }

    public String getDate() {
        return date;
    }

    public int getEventComment() {
        return eventComment;
    }

    public int getEventType() {
        return eventType;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLink() {
        return link;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getReportEventMode() {
        return reportEventMode;
    }

    public String getTime() {
        return time;
    }

    public long getTimeInside() {
        return timeInside;
    }

    public GeoZone.ZoneD getZone() {
        return zone;
    }

    public String getZoneName() {
        return zoneName;
    }

    public int getZoneNum() {
        return zoneNum;
    }

    public boolean isCalcTime() {
        return calcTime;
    }

    public boolean isShown() {
        return shown;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCalcTime(boolean calcTime) {
        this.calcTime = calcTime;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEventComment(int eventComment) {
        this.eventComment = eventComment;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setReportEventMode(int reportEventMode) {
        this.reportEventMode = reportEventMode;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimeInside(long timeInside) {
        this.timeInside = timeInside;
    }

    public void setZone(GeoZone.ZoneD zone) {
        this.zone = zone;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setZoneNum(int zoneNum) {
        this.zoneNum = zoneNum;
    }
}

    /**
     * Starts an engine-on row at the point. Begin and end are both set to it, and the begin
     * address and link are filled at once. The end address and link are filled only when the row
     * closes.
     */
    private MotoRow createMotoRow(DeviceModel pointModel){
        MotoRow row = new MotoRow();

        row.beginDate = pointModel.getDate();
        row.beginTime = pointModel.getTime();
        row.beginLatitude = pointModel.getLatitude();
        row.beginLongitude = pointModel.getLongitude();
        row.beginAddress = getAddress(row.beginLatitude,row.beginLongitude);
        row.beginLink = getMapLink(row.beginLatitude,row.beginLongitude);
        setMotoRowEndValues(row,pointModel);
        row.maxSpeed = pointModel.getSpeed();

        return row;
    }

    /**
     * Moves the row's end to the point. The end address and link are left for the closing step.
     */
    private void setMotoRowEndValues(MotoRow row, DeviceModel pointModel){
        row.endDate = pointModel.getDate();
        row.endTime = pointModel.getTime();
        row.endLatitude = pointModel.getLatitude();
        row.endLongitude = pointModel.getLongitude();
    }

    /**
     * Merges currentRow into prevRow when two engine periods are close together. End fields come
     * from currentRow, and durations and distance add up, so the gap between the periods is not
     * counted in motoTime. stopMotoTime is recomputed from prevRow's start plus the new total.
     * avgSpeed becomes the plain mean of both rows, so 40 and 60 give 50 whatever their durations.
     */
    private void joinRows(MotoRow currentRow, MotoRow prevRow){
        prevRow.endDate = currentRow.endDate;
        prevRow.endTime = currentRow.endTime;
        prevRow.endLatitude = currentRow.endLatitude;
        prevRow.endLongitude = currentRow.endLongitude;
        prevRow.endAddress = currentRow.endAddress;
        prevRow.endLink = currentRow.endLink;

        prevRow.motoTime = prevRow.motoTime + currentRow.motoTime;
        prevRow.moveTime = prevRow.moveTime + currentRow.moveTime;
        prevRow.stopTime = prevRow.stopTime + currentRow.stopTime;
        prevRow.stopMotoTime = prevRow.startMotoTime + prevRow.motoTime;
        prevRow.distance = prevRow.distance + currentRow.distance;

        prevRow.maxSpeed = Math.max(prevRow.maxSpeed,currentRow.maxSpeed);
        prevRow.avgSpeed = (prevRow.avgSpeed+currentRow.avgSpeed)/2;
    }


    /**
     * Begin and end are both set to the point, so a new row lasts 0 ms until it is extended.
     * latitude and longitude stay at the opening point.
     */
    private MovementRow createRow(DeviceModel point){
        MovementRow row = new MovementRow();

        row.beginDate = point.getDate();
        row.endDate = point.getDate();
        row.beginTime = point.getTime();
        row.endTime = point.getTime();
        row.latitude = point.getLatitude();
        row.longitude = point.getLongitude();
        row.maxSpeed = point.getSpeed();

        return row;
    }
	
    /**
     * Finishes a row and appends it, or merges it with the last row when both have the same type and date.
     * avgSpeed is speedSum divided by count, where count only counts nonzero speeds: speeds 0,
     * 40 and 60 give 100 / 2 = 50. eventTime is taken from the begin and end text and is left
     * unchanged if either one fails to parse. Stop rows always get distance 0.
     */
    private void saveRow(List<MovementRow> rows, MovementRow row, double speedSum, int count, double maxOilRate, double minOilRate){
        Logger.d(Tag,"Save row to list."+row.address, WRITE_TO_LOG_DEBUG_INFO);
        if (row.eventType==MovementRow.EVENT_MOVE&&count!=0&&speedSum!=0) {
            row.avgSpeed = speedSum / count;
            Logger.d(Tag,"Set avg speed to: "+row.avgSpeed, WRITE_TO_LOG_DEBUG_INFO);
        }
        // Geocoding runs on every save. When this row is then merged into the previous one, its
        // address is not copied over.
        row.address = getAddress(row.latitude,row.longitude);
        Logger.d(Tag,"Set address to: "+row.address, WRITE_TO_LOG_DEBUG_INFO);
        long startDate = dateToLong(row.beginDate+" "+row.beginTime);
        long finishDate = dateToLong(row.endDate+" "+row.endTime);
        if (startDate!=-1&&finishDate!=-1){
            row.eventTime = finishDate - startDate;
        }

        if (row.eventType==MovementRow.EVENT_STOP){
            row.distance=0.0;
        }
        // The fuel estimate runs after distance and avgSpeed are final, because calcOilRate reads
        // both.
        calcOilRate(row,maxOilRate,minOilRate);

        if (rows.size()!=0){
            MovementRow prevRow = rows.get(rows.size()-1);
            // Two consecutive rows of the same type and date are merged. Durations and distances add up,
            // while speeds and oil rates become the plain mean of the two values.
            if (prevRow.eventType==row.eventType&&prevRow.endDate.equalsIgnoreCase(row.beginDate)){
                Logger.d(Tag,"Previous row has equals type. Union two rows.", WRITE_TO_LOG_DEBUG_INFO);
                prevRow.endDate = row.endDate;
                prevRow.endTime = row.endTime;
                prevRow.distance = prevRow.distance + row.distance;
                prevRow.eventTime = prevRow.eventTime + row.eventTime;
                prevRow.avgSpeed = (prevRow.avgSpeed+row.avgSpeed)/2;
                prevRow.oilRate = (prevRow.oilRate+row.oilRate)/2;
                prevRow.maxSpeed = Math.max(prevRow.maxSpeed,row.maxSpeed);
                // Only stop rows get a link, rebuilt from the previous row's unchanged opening
                // coordinates. Movement rows keep an empty link.
                getMapLink(prevRow);
                rows.set(rows.size()-1,prevRow);
            }else{
                Logger.d(Tag,"Add new row", WRITE_TO_LOG_DEBUG_INFO);
                // When the types differ but the date matches, the previous row is stretched to end
                // where the new one begins, so consecutive rows leave no time gap. A stop ending
                // at 10:00 followed by a move from 10:03 makes the stop end at 10:03, and its
                // eventTime is recomputed.
                if (prevRow.endDate.equalsIgnoreCase(row.beginDate)){
                    prevRow.endDate = row.beginDate;
                    prevRow.endTime = row.beginTime;
                    startDate = dateToLong(prevRow.beginDate+" "+prevRow.beginTime);
                    finishDate = dateToLong(prevRow.endDate+" "+prevRow.endTime);
                    if (startDate!=-1&&finishDate!=-1){
                        prevRow.eventTime = finishDate - startDate;
                    }
                    getMapLink(prevRow);
                    rows.set(rows.size()-1,prevRow);
                }
                getMapLink(row);
                rows.add(row);
            }
        }else{
            getMapLink(row);
            rows.add(row);
        }
    }

    /**
     * Estimates fuel for a row from its distance, but only when both rates are nonzero and no rate
     * is set yet. An avgSpeed up to 20 uses maxOilRate and above 20 uses minOilRate, read per 100
     * km. 15,000 m at avgSpeed 15 with maxOilRate 12 gives 15 * 12 / 100 = 1.8. Rows with avgSpeed
     * 0, such as stops, stay at 0.
     */
    private void calcOilRate(MovementRow row, double maxOilRate, double minOilRate){
        if (minOilRate!=0&&maxOilRate!=0){
            if (row.distance!=0&&row.oilRate==0){
                if (row.avgSpeed!=0&&row.avgSpeed<=20){
                    row.oilRate = (row.distance/1000)*maxOilRate/100.0;
                }
                if (row.avgSpeed!=0&&row.avgSpeed>20){
                    row.oilRate = (row.distance/1000)*minOilRate/100.0;
                }
            }
        }
    }

    /**
     * Builds a map link only for stop rows, using the hosting or main base address chosen by
     * isHosting. Movement rows are left unchanged.
     */
    private void getMapLink(MovementRow row){
        if (row.eventType==MovementRow.EVENT_STOP){
            if (!isHosting) {
                row.mapLink = WebApi.getHttpsDomainPath(getApplication().getApplicationContext()) + "/default.php?ch=maps&coo=" + row.latitude + "," + row.longitude + "&z=13&t=osm";
            }else {
                row.mapLink = WebApi.getHttpMonitoringPlatform(getApplication().getApplicationContext()) + "/default.php?ch=maps&coo=" + row.latitude + "," + row.longitude + "&z=13&t=osm";
            }
        }
    }

    /**
     * Static form for callers without a view model. The caller supplies the context and the
     * hosting flag.
     */
    public static void getMapLink(Context context, MovementRow row, boolean isHosting){
        if (row.eventType==MovementRow.EVENT_STOP){
            if (!isHosting) {
                row.mapLink = WebApi.getHttpsDomainPath(context) + "/default.php?ch=maps&coo=" + row.latitude + "," + row.longitude + "&z=13&t=osm";
            }else {
                row.mapLink = WebApi.getHttpMonitoringPlatform(context) + "/default.php?ch=maps&coo=" + row.latitude + "," + row.longitude + "&z=13&t=osm";
            }
        }
    }

    /**
     * Map link for any coordinate pair. The doubles are joined with Java's default number
     * formatting.
     */
    private String getMapLink(double lat, double lon){
        String link = "";
        if (!isHosting) {
            link = WebApi.getHttpsDomainPath(getApplication().getApplicationContext()) + "/default.php?ch=maps&coo=" + lat + "," + lon + "&z=13&t=osm";
        }else {
            link = WebApi.getHttpMonitoringPlatform(getApplication().getApplicationContext()) + "/default.php?ch=maps&coo=" + lat + "," + lon + "&z=13&t=osm";
        }

        return link;
    }

    /**
     * Static form of the coordinate link, with the hosting flag supplied by the caller.
     */
    public static String getMapLink(Context context, double lat, double lon, boolean isHosting){
        String link = "";
        if (!isHosting) {
            link = WebApi.getHttpsDomainPath(context) + "/default.php?ch=maps&coo=" + lat + "," + lon + "&z=13&t=osm";
        }else {
            link = WebApi.getHttpMonitoringPlatform(context) + "/default.php?ch=maps&coo=" + lat + "," + lon + "&z=13&t=osm";
        }

        return link;
    }

    /**
     * Outcome of a report run, posted to reportResult. The subclass names the report and whether
     * it succeeded, result holds the family's code, and list holds either all input tracks or only
     * the failing ones.
     */
    public abstract static class ReportResult{
    protected int result;
    Report report;
    List<TrackData> list;

    public ReportResult(int result, Report report, List<TrackData> list){
        this.result = result;
        this.report = report;
        this.list = list;
    }
}

/**
 * The subclasses add nothing to ReportResult. Observers tell the report and outcome apart with
 * instanceof.
 */
public static class OilReportFailure extends ReportResult{
    public OilReportFailure(int result, Report report, List<TrackData> list) {
        super(result,report, list);
    }
}


public static class OilReportSuccess extends ReportResult{
    public OilReportSuccess(int result, Report report, List<TrackData> list) {
        super(result,report, list);
    }
}

public static class MotoReportSuccess extends ReportResult{
    public MotoReportSuccess(int result, Report report, List<TrackData> list) {
        super(result,report,list);
    }
}

public static class MotoReportFailure extends ReportResult{
    public MotoReportFailure(int result, Report report, List<TrackData> list) {
        super(result,report,list);
    }
}

public static class GeoReportFailure extends ReportResult{
    public GeoReportFailure(int result, Report report, List<TrackData> list) {
        super(result,report,list);
    }
}

public static class GeoReportSuccess extends ReportResult{
    public GeoReportSuccess(int result, Report report, List<TrackData> list) {
        super(result,report,list);
    }
}

public static class ParamReportSuccess extends ReportResult{
    public ParamReportSuccess(int result, Report report, List<TrackData> list) {
        super(result,report,list);
    }
}

public static class ParamReportFailure extends ReportResult{
    public ParamReportFailure(int result, Report report, List<TrackData> list) {
    super(result,report,list);
    }
}

public static class EventReportFailure extends ReportResult{
    public EventReportFailure(int result, Report report, List<TrackData> list) {
        super(result,report,list);
    }
}

public static class EventReportSuccess extends ReportResult{
    public EventReportSuccess(int result, Report report, List<TrackData> list) {
        super(result,report,list);
    }
}

public static class StatReportSuccess extends ReportResult{
    public StatReportSuccess(int result, Report report, List<TrackData> list) {
    super(result,report,list);
    }
}

public static class StatReportFailure extends ReportResult{
    public StatReportFailure(int result, Report report, List<TrackData> list) {
    super(result,report,list);
    }
}

public MutableLiveData<Boolean> getIsRttTracker() {
    return isRttTracker;
}

public MutableLiveData<List<Report>> getReportList() {
    return reportList;
}

public MutableLiveData<Boolean> getCheckParams() {
    return checkParams;
}

public MutableLiveData<ReportResult> getReportResult() {
    return reportResult;
}

public MutableLiveData<HashMap<Commons.DeviceInfo, List<MovementRow>>> getMoveReport() {
    return moveReport;
}

public MutableLiveData<List<TrackerZones>> getTrackerZonesData() {
    return trackerZonesData;
}

public MutableLiveData<HashMap<Commons.DeviceInfo, List<OilSensorRow>>> getOilSensorReport() {
    return oilSensorReport;
}

public MutableLiveData<HashMap<Commons.DeviceInfo, List<MotoRow>>> getMotoReport() {
    return motoReport;
}

public MutableLiveData<Long> getDatabaseResult() {
    return databaseResult;
}

public MutableLiveData<Long> getImportResult() {
    return importResult;
}

public Report getReport() {
    return report;
}

public MutableLiveData<Long> getReportFileResult() {
    return reportFileResult;
}

public MutableLiveData<ArrayList<ReportWithFile>> getReportFiles() {
    return reportFiles;
}

public MutableLiveData<List<TrackData>> getTrackData() {
    return trackDataMutable;
}

/**
 * saveReport reads this value when it is called.
 */
public void setReport(Report report1) {
    this.report = report1;
}

public MutableLiveData<HashMap<Commons.DeviceInfo, List<GeoRow>>> getGeoZoneReport() {
    return geoZoneReport;
}

public MutableLiveData<Boolean> getShowCalcSpinnerHintData() {
    return showCalcSpinnerHintData;
}

public MutableLiveData<Boolean> getHideTrackersButton() {
    return hideTrackersButton;
}

public MutableLiveData<Set<String>> getAssignedStatObjectsData() {
    return assignedStatObjectsData;
}

public MutableLiveData<StatObjects> getStatObjectsData() {
    return statObjectsData;
}

/**
 * Cancels every WorkManager job tagged reporttask and clears all of the app's notifications, not
 * only those of the report job.
 */
public void stopWorker(){
    NotificationManagerCompat notificationManager;

    WorkManager.getInstance(getApplication().getApplicationContext()).cancelAllWorkByTag("reporttask");
    notificationManager = NotificationManagerCompat.from(getApplication().getApplicationContext());
    if (notificationManager!=null){
        notificationManager.cancelAll();
    }
}

/**
 * Blocks the calling thread until WorkManager answers. Returns true if any job tagged reporttask
 * is RUNNING, so enqueued or blocked jobs do not count. An error while waiting gives false.
 */
public boolean isReportWorkerRunning(){
    boolean result = false;

    ListenableFuture<List<WorkInfo>> workInfosFuture = WorkManager.getInstance(getApplication().getApplicationContext()).getWorkInfosByTag("reporttask");
    List<WorkInfo> listWorkInfo = null;
    try {
        listWorkInfo = workInfosFuture.get();
    } catch (ExecutionException e) {
        e.printStackTrace();
    } catch (InterruptedException e) {
        e.printStackTrace();
    }
    if (listWorkInfo!=null){
        for (WorkInfo workInfo : listWorkInfo) {
            if (workInfo.getState()== WorkInfo.State.RUNNING){
                result = true;
            }
        }
    }

    return result;
}

/**
 * Blocks on the WorkManager future like isReportWorkerRunning. For each RUNNING job tagged
 * reporttask it attaches a LiveData observer bound to lifecycleOwner, and returns true if any such
 * job was found.
 */
public boolean setWorkerObserver(LifecycleOwner lifecycleOwner){
    WorkManager manager = WorkManager.getInstance(getApplication().getApplicationContext());
    boolean result = false;
    ListenableFuture<List<WorkInfo>> workInfosFuture = manager.getWorkInfosByTag("reporttask");
    List<WorkInfo> listWorkInfo = null;
    try {
        listWorkInfo = workInfosFuture.get();
    } catch (ExecutionException e) {
        e.printStackTrace();
    } catch (InterruptedException e) {
        e.printStackTrace();
    }
    if (listWorkInfo!=null){
        for (WorkInfo workInfo : listWorkInfo) {
            if (workInfo.getState()== WorkInfo.State.RUNNING){
                manager.getWorkInfoByIdLiveData(workInfo.getId()).observe(lifecycleOwner, workInfoObserver -> {
                    // Only SUCCEEDED is handled. Failed or cancelled work leaves progressVisible
                    // unchanged and posts nothing.
                    if (workInfoObserver.getState()!=null&&workInfoObserver.getState()== WorkInfo.State.SUCCEEDED){
                        progressVisible = false;
                        // setValue is used because LiveData observers are called on the main
                        // thread.
                        workerResult.setValue(workInfoObserver.getOutputData());
                    }
                });
                result = true;
            }
        }
    }

    return result;
}

/**
 * Queues ReportWorker with startdate and stopdate as epoch milliseconds and the report as Gson
 * JSON. The reporttask tag lets stopWorker and the status checks find the job. The observer is
 * tied to lifecycleOwner and forwards the output Data to workerResult only on success.
 */
public void createReportToWorker(LifecycleOwner lifecycleOwner, Report report, Calendar start, Calendar stop){
    Data.Builder dataBuilder = new Data.Builder();
    dataBuilder.putLong("startdate",start.getTimeInMillis());
    dataBuilder.putLong("stopdate",stop.getTimeInMillis());
    // The worker receives the whole template as JSON, so every field it needs has to survive Gson
    // serialization.
    dataBuilder.putString("report",new Gson().toJson(report));

    OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(ReportWorker.class).addTag("reporttask")
            .setInputData(dataBuilder.build()).build();

    WorkManager manager = WorkManager.getInstance(getApplication().getApplicationContext());
    manager.beginWith(oneTimeWorkRequest).enqueue();

    // Observing starts right after enqueue. If lifecycleOwner is destroyed first, the result is
    // missed unless setWorkerObserver is called again while the job is still running.
    manager.getWorkInfoByIdLiveData(oneTimeWorkRequest.getId()).observe(lifecycleOwner,workInfo -> {
        if (workInfo.getState()!=null&&workInfo.getState()== WorkInfo.State.SUCCEEDED){
            progressVisible = false;
            workerResult.setValue(workInfo.getOutputData());
        }
    });
}

public MutableLiveData<Data> getWorkerResult() {
    return workerResult;
}

/**
 * Maps a grouping constant to milliseconds. Anything unmatched falls back to 300,000 ms, which is
 * 5 minutes. For example REPORT_PARAM_GROUP_3H gives 3 * 3,600,000 = 10,800,000.
 */
public static long getInterval(int groupType){
    long interval = 300000;

    switch (groupType){
        case Report.REPORT_PARAM_GROUP_10M:
            interval = 600000;
            break;
        case Report.REPORT_PARAM_GROUP_15M:
            interval = 900000;
            break;
        case Report.REPORT_PARAM_GROUP_30M:
            interval = 1800000;
            break;
        case Report.REPORT_PARAM_GROUP_1H:
            interval = 3600000;
            break;
        case Report.REPORT_PARAM_GROUP_3H:
            interval = 10800000;
            break;
        case Report.REPORT_PARAM_GROUP_5H:
            interval = 18000000;
            break;
        default:
            break;
    }

    return interval;
}

/**
 * Fetches the alarm and zone settings of each tracker in turn, and posts one TrackerZones per
 * tracker in input order. Each answer is parsed into a fresh GeoZone, and fields absent from the
 * JSON keep GeoZone's own defaults.
 */
public void loadGeoZones(List<Commons.DeviceInfo> trackerList){
    new Thread(()->{
        // код результата переносится на следующий трекер, если не был изменен
        int resultCode = 0;
        List<TrackerZones> trackerZones = new ArrayList<>();

        // All trackers are queried one after another on this single thread.
        for (Commons.DeviceInfo tracker : trackerList) {
            String jsonZonesResult = GeoZone.getAlarm(getApplication().getApplicationContext(),tracker.GetHideCode());
            GeoZone zones = new GeoZone(getApplication().getApplicationContext());
            // A null or empty answer gives code 4 and an unfilled GeoZone.
            if (jsonZonesResult == null || jsonZonesResult.equals("")){
                resultCode = 4;
            }else{
                try {
                    String result = "";
                    // Answers 002 and 003 arrive as a JSON array whose first object holds result,
                    // while other answers are a plain object. The test is a plain text search, so
                    // it only matches that exact spelling with no spaces.
                    if (jsonZonesResult.contains("\"result\":\"002\"")||jsonZonesResult.contains("\"result\":\"003\"")){
                        JSONArray jsonArray = new JSONArray(jsonZonesResult);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        result = jsonObject.getString("result");
                        Logger.i(Tag, "Get alarm failed: "+jsonZonesResult,true);
                    }else {
                        JSONObject jsonObject = new JSONObject(jsonZonesResult);
                        result = jsonObject.getString("result");
                    }

                    // Four empty zones are made first, so each setZone call below has a value even
                    // when the answer lacks that zone.
                    GeoZone.ZoneD zone1,zone2,zone3,zone4;
                    zone1 = new GeoZone.ZoneD();
                    zone2 = new GeoZone.ZoneD();
                    zone3 = new GeoZone.ZoneD();
                    zone4 = new GeoZone.ZoneD();
                    // Only answer 001 fills zones and switches from the object.
                    if (result.equals("001")){
                        JSONObject jsonObject = new JSONObject(jsonZonesResult);
                        // ошибка разбора данных зон также дает код 1
                        resultCode = 1;

                        if (!jsonObject.isNull("zone1")){
                            String zone1Str = jsonObject.getString("zone1");
                            if (!zone1Str.equals("")){
                                // A zone string is four numbers separated by semicolons, passed to
                                // ZoneD in that order. Any other count, or a number that fails to
                                // parse, leaves an empty ZoneD.
                                String[] zones1 = zone1Str.split(";");
                                try {
                                    if (zones1.length==4){
                                        zone1 = new GeoZone.ZoneD(Double.valueOf(zones1[0]),
                                                Double.valueOf(zones1[1]),
                                                Double.valueOf(zones1[2]),
                                                Double.valueOf(zones1[3]));
                                    }
                                }catch (NumberFormatException e){
                                    zone1 = new GeoZone.ZoneD();
                                }
                            }
                        }
                        // Each zone is set even when it is missing or malformed in the answer, in
                        // which case it is an empty ZoneD.
                        zones.setZone1(zone1);

                        if (!jsonObject.isNull("zone2")){
                            String zone2Str = jsonObject.getString("zone2");
                            if (!zone2Str.equals("")){
                                String[] zones2 = zone2Str.split(";");
                                try {
                                    if (zones2.length==4){
                                        zone2 = new GeoZone.ZoneD(Double.valueOf(zones2[0]),
                                            Double.valueOf(zones2[1]),
                                            Double.valueOf(zones2[2]),
                                            Double.valueOf(zones2[3]));
                                    }
                                }catch (NumberFormatException e){
                                    zone2 = new GeoZone.ZoneD();
                                }
                            }
                        }
                        zones.setZone2(zone2);

                        if (!jsonObject.isNull("zone3")){
                            String zone3Str = jsonObject.getString("zone3");
                            if (!zone3Str.equals("")){
                                String[] zones3 = zone3Str.split(";");
                                try {
                                    if (zones3.length==4){
                                        zone3 = new GeoZone.ZoneD(Double.valueOf(zones3[0]),
                                                Double.valueOf(zones3[1]),
                                                Double.valueOf(zones3[2]),
                                                Double.valueOf(zones3[3]));
                                    }
                                }catch (NumberFormatException e){
                                    zone3 = new GeoZone.ZoneD();
                                }
                            }
                        }
                        zones.setZone3(zone3);

                        if (!jsonObject.isNull("zone4")){
                            String zone4Str = jsonObject.getString("zone4");
                            if (!zone4Str.equals("")){
                                String[] zones4 = zone4Str.split(";");
                                try {
                                    if (zones4.length==4){
                                        zone4 = new GeoZone.ZoneD(Double.valueOf(zones4[0]),
                                                Double.valueOf(zones4[1]),
                                                Double.valueOf(zones4[2]),
                                                Double.valueOf(zones4[3]));
                                    }
                                }catch (NumberFormatException e){
                                    zone4 = new GeoZone.ZoneD();
                                }
                            }
                        }
                        zones.setZone4(zone4);

                        //Имена зон
                        if (!jsonObject.isNull("zone1_name")){
                            zones.setZoneName1(jsonObject.getString("zone1_name"));
                        }
                        if (!jsonObject.isNull("zone2_name")){
                            zones.setZoneName2(jsonObject.getString("zone2_name"));
                        }
                        if (!jsonObject.isNull("zone3_name")){
                            zones.setZoneName3(jsonObject.getString("zone3_name"));
                        }
                        if (!jsonObject.isNull("zone4_name")){
                            zones.setZoneName4(jsonObject.getString("zone4_name"));
                        }

                        //Оповещение о включении и выключении терминала
                        if (!jsonObject.isNull("ListON_onoff")){
                            // Switch and type values that fail to parse fall back to 2. time_off
                            // and the zone states fall back to 0, as shown below.
                            String listONOnOff = jsonObject.getString("ListON_onoff");
                            try {
                                zones.setTrackerTurnOn(Integer.valueOf(listONOnOff));
                            }catch (NumberFormatException e){
                                zones.setTrackerTurnOn(2);
                            }
                        }
                        if (!jsonObject.isNull("ListON")){
                            String listON = jsonObject.getString("ListON");
                            try {
                                zones.setTrackerTypeOn(Integer.valueOf(listON));
                            }catch (NumberFormatException e){
                                zones.setTrackerTypeOn(2);
                            }
                        }
                        if (!jsonObject.isNull("ListOFF_onoff")){
                            String listOFFOnOff = jsonObject.getString("ListOFF_onoff");
                            try {
                                zones.setTrackerTurnOff(Integer.valueOf(listOFFOnOff));
                            }catch (NumberFormatException e){
                                zones.setTrackerTurnOff(2);
                            }
                        }
                        if (!jsonObject.isNull("ListOFF")){
                            String listOFF = jsonObject.getString("ListOFF");
                            try {
                                zones.setTrackerTypeOff(Integer.valueOf(listOFF));
                            }catch (NumberFormatException e){
                                zones.setTrackerTypeOff(2);
                            }
                        }
                        if (!jsonObject.isNull("ListSLEEP_onoff")){
                            String listSleepOnOff = jsonObject.getString("ListSLEEP_onoff");
                            try {
                                zones.setTrackerSleep(Integer.valueOf(listSleepOnOff));
                            }catch (NumberFormatException e){
                                zones.setTrackerSleep(2);
                            }
                        }
                        if (!jsonObject.isNull("ListSLEEP")){
                            String listSleep = jsonObject.getString("ListSLEEP");
                            try {
                                zones.setTrackerSleepType(Integer.valueOf(listSleep));
                            }catch (NumberFormatException e){
                                zones.setTrackerSleepType(2);
                            }
                        }
                        if (!jsonObject.isNull("time_off")){
                            String time_off = jsonObject.getString("time_off");
                            try {
                                zones.setTrackerTimeOff(Integer.valueOf(time_off));
                            }catch (NumberFormatException e){
                                zones.setTrackerTimeOff(0);
                            }
                        }

                        //Статус объектов в зонах
                        if (!jsonObject.isNull("listZONE_tzone1")){
                            // Zone state values go to setStateObjectZone1 to setStateObjectZone4.
                            // A value that is not a number gives 0.
                            String listStatusZone1 = jsonObject.getString("listZONE_tzone1");
                            try {
                                zones.setStateObjectZone1(Integer.valueOf(listStatusZone1));
                            }catch (NumberFormatException e){
                                zones.setStateObjectZone1(0);
                            }
                        }
                        if (!jsonObject.isNull("listZONE_tzone2")){
                            String listStatusZone2 = jsonObject.getString("listZONE_tzone2");
                            try {
                                zones.setStateObjectZone2(Integer.valueOf(listStatusZone2));
                            }catch (NumberFormatException e){
                                zones.setStateObjectZone2(0);
                            }
                        }
                        if (!jsonObject.isNull("listZONE_tzone3")){
                            String listStatusZone3 = jsonObject.getString("listZONE_tzone3");
                            try {
                                zones.setStateObjectZone3(Integer.valueOf(listStatusZone3));
                            }catch (NumberFormatException e){
                                zones.setStateObjectZone3(0);
                            }
                        }
                        if (!jsonObject.isNull("listZONE_tzone4")){
                            String listStatusZone4 = jsonObject.getString("listZONE_tzone4");
                            try {
                                zones.setStateObjectZone4(Integer.valueOf(listStatusZone4));
                            }catch (NumberFormatException e){
                                zones.setStateObjectZone4(0);
                            }
                        }
                        //Оповещение о вхождении/отклпнении в зонах.

                        if (!jsonObject.isNull("listZONE_onoff1")){
                            // Per-zone switches use the same fallback of 2 as the tracker
                            // switches.
                            String listZONEOnOFF1 = jsonObject.getString("listZONE_onoff1");
                            try {
                                zones.setAlarmZoneOn1(Integer.valueOf(listZONEOnOFF1));
                            }catch (NumberFormatException e){
                                zones.setAlarmZoneOn1(2);
                            }
                        }
                        if (!jsonObject.isNull("listZONE_onoff2")){
                            String listZONEOnOFF2 = jsonObject.getString("listZONE_onoff2");
                            try {
                                zones.setAlarmZoneOn2(Integer.valueOf(listZONEOnOFF2));
                            }catch (NumberFormatException e){
                                zones.setAlarmZoneOn2(2);
                            }
                        }
                        if (!jsonObject.isNull("listZONE_onoff3")){
                            String listZONEOnOFF3 = jsonObject.getString("listZONE_onoff3");
                            try {
                                zones.setAlarmZoneOn3(Integer.valueOf(listZONEOnOFF3));
                            }catch (NumberFormatException e){
                                zones.setAlarmZoneOn3(2);
                            }
                        }
                        if (!jsonObject.isNull("listZONE_onoff4")){
                            String listZONEOnOFF4 = jsonObject.getString("listZONE_onoff4");
                            try {
                                zones.setAlarmZoneOn4(Integer.valueOf(listZONEOnOFF4));
                            }catch (NumberFormatException e){
                                zones.setAlarmZoneOn4(2);
                            }
                        }
                        // Per-zone types, also falling back to 2.
                        if (!jsonObject.isNull("ListNTF1")){
                            String listNTF1 = jsonObject.getString("ListNTF1");
                            try {
                            zones.setAlarmZoneType1(Integer.valueOf(listNTF1));
                            }catch (NumberFormatException e){
                            zones.setAlarmZoneType1(2);
                            }
                        }
                        if (!jsonObject.isNull("ListNTF2")){
                            String listNTF2 = jsonObject.getString("ListNTF2");
                            try {
                            zones.setAlarmZoneType2(Integer.valueOf(listNTF2));
                            }catch (NumberFormatException e){
                            zones.setAlarmZoneType2(2);
                            }
                        }
                        if (!jsonObject.isNull("ListNTF3")){
                            String listNTF3 = jsonObject.getString("ListNTF3");
                            try {
                            zones.setAlarmZoneType3(Integer.valueOf(listNTF3));
                            }catch (NumberFormatException e){
                            zones.setAlarmZoneType3(2);
                            }
                        }
                        if (!jsonObject.isNull("ListNTF4")){
                            String listNTF4 = jsonObject.getString("ListNTF4");
                            try {
                            zones.setAlarmZoneType4(Integer.valueOf(listNTF4));
                            }catch (NumberFormatException e){
                            zones.setAlarmZoneType4(2);
                            }
                        }
                        Logger.i(Tag, "Get alarm request succesfully",true);

                    }else if (result.equals("002")){
                        // Answer 002 gives code 2, and the GeoZone keeps its defaults.
                        resultCode = 2;
                    }else if (result.equals("003")){
                        // For answer 003, the robot code keeps code 3 and no zones. Any other
                        // tracker gets every switch and type set to 2, every state and time_off
                        // set to 0, and four empty zones, with code 1. It is then treated like a
                        // tracker with no available zone.
                        if (tracker.GetHideCode().equals(GeoZone.robotCode)){
                            resultCode = 3;
                        }else {
                            zones.setTrackerTurnOn(2);
                            zones.setTrackerTypeOn(2);
                            zones.setTrackerTurnOff(2);
                            zones.setTrackerTypeOff(2);
                            zones.setTrackerSleep(2);
                            zones.setTrackerSleepType(2);
                            zones.setTrackerTimeOff(0);
                            zones.setStateObjectZone1(0);
                            zones.setStateObjectZone2(0);
                            zones.setStateObjectZone3(0);
                            zones.setStateObjectZone4(0);
                            zones.setAlarmZoneOn1(2);
                            zones.setAlarmZoneOn2(2);
                            zones.setAlarmZoneOn3(2);
                            zones.setAlarmZoneOn4(2);
                            zones.setAlarmZoneType1(2);
                            zones.setAlarmZoneType2(2);
                            zones.setAlarmZoneType3(2);
                            zones.setAlarmZoneType4(2);
                            zones.setZone1(new GeoZone.ZoneD());
                            zones.setZone2(new GeoZone.ZoneD());
                            zones.setZone3(new GeoZone.ZoneD());
                            zones.setZone4(new GeoZone.ZoneD());
                            resultCode = 1;
                        }
                    }
                } catch (JSONException e) {
                    // A JSON error keeps the code left by the previous tracker, or 0 for the first
                    // one.
                    e.printStackTrace();
                    Logger.i(Tag, "Get alarm json error: "+e.getMessage(),true);
                }
            }
            // The GeoZone is added whatever the outcome, so createGeozoneReport finds an entry for
            // each tracker.
            trackerZones.add(new TrackerZones(tracker, zones, resultCode));
        }
        trackerZonesData.postValue(trackerZones);
    }).start();
}

/**
 * Builds an event row for zone zoneNum, from 1 to 4, of the tracker's GeoZone. Zone, name and
 * shown flag come from the matching argument, and time, position, address and link come from
 * model. Any other zoneNum leaves zone null, name empty and shown true.
 */
private GeoRow createGeoRow(boolean firstZoneShown, boolean secondZoneShown, boolean thirdZoneShown, boolean fourZoneShown,
                             boolean timeCalc, GeoZone zone, DeviceModel model,
                             int zoneNum, int eventType, int eventComment){
    GeoRow newGeoRow = new GeoRow();

    switch (zoneNum){
        case 1:
            newGeoRow.setZone(zone.getZone1());
            newGeoRow.setZoneName(zone.getZoneName1());
            newGeoRow.setShown(firstZoneShown);
            break;
        case 2:
            newGeoRow.setZone(zone.getZone2());
            newGeoRow.setZoneName(zone.getZoneName2());
            newGeoRow.setShown(secondZoneShown);
            break;
        case 3:
            newGeoRow.setZone(zone.getZone3());
            newGeoRow.setZoneName(zone.getZoneName3());
            newGeoRow.setShown(thirdZoneShown);
            break;
        case 4:
            newGeoRow.setZone(zone.getZone4());
            newGeoRow.setZoneName(zone.getZoneName4());
            newGeoRow.setShown(fourZoneShown);
            break;
    }
    newGeoRow.setZoneNum(zoneNum);
    newGeoRow.setDate(model.getDate());
    newGeoRow.setTime(model.getTime());
    newGeoRow.setEventType(eventType);

    newGeoRow.setEventComment(eventComment);
    newGeoRow.setLatitude(model.getLatitude());
    newGeoRow.setLongitude(model.getLongitude());
    newGeoRow.setAddress(getAddress(model.getLatitude(),model.getLongitude()));
    newGeoRow.setLink(getMapLink(model.getLatitude(),model.getLongitude()));
    newGeoRow.setCalcTime(timeCalc);

    return newGeoRow;
}

/**
 * Distance in metres from the point to latPrev and lonPrev, as computed by Location.distanceTo.
 */
public static float distanceBetween(DeviceModel model, double latPrev, double lonPrev) {
    Location currentLocation = new Location("GPS_PROVIDER");
    Location prevLocation = new Location("GPS_PROVIDER");

    currentLocation.setLatitude(model.getLatitude());
    currentLocation.setLongitude(model.getLongitude());
    prevLocation.setLatitude(latPrev);
    prevLocation.setLongitude(lonPrev);

    return currentLocation.distanceTo(prevLocation);
}

/**
 * Parses yyyy-MM-dd HH:mm:ss in the default time zone and returns epoch milliseconds, or -1 when
 * parsing fails.
 */
private long dateToLong(String dateTime) {
    long timeInMillis = -1;

    String pattern = "yyyy-MM-dd HH:mm:ss";
    // A new formatter is made on each call, because SimpleDateFormat instances are not thread-safe
    // and several report threads may call this at once.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
    try {
        timeInMillis = simpleDateFormat.parse(dateTime).getTime();
    } catch (ParseException e) {
        e.printStackTrace();
    }
    Logger.d(Tag,"Convert date for "+dateTime+" result = "+timeInMillis, WRITE_TO_LOG_DEBUG_INFO);
    return timeInMillis;
}

/**
 * Reverse-geocodes with Geocoder and returns the first result's address lines, each followed by a
 * newline. Any failure gives an empty string. The call blocks, so it runs on the report threads,
 * once for almost every row.
 */
private String getAddress(double lat, double lon){
    String result = "";
    Geocoder geocoder = new Geocoder(getApplication().getApplicationContext(), Locale.getDefault());
    try {
        List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
        if (addresses != null) {
            // An empty result list makes get(0) throw inside the try, which also ends as an empty
            // string.
            Address returnedAddress = addresses.get(0);
            StringBuilder strReturnedAddress = new StringBuilder("");
            for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                strReturnedAddress.append(returnedAddress.getAddressLine(i));
                strReturnedAddress.append("\n");
            }
            result = strReturnedAddress.toString();
            Logger.v(Tag, "My Current loction address" + strReturnedAddress.toString(), false);
        } else {
            Logger.v(Tag, "My Current loction address. No Address returned!", false);
        }
    } catch (Exception e) {
        e.printStackTrace();
        Logger.v(Tag, "My Current loction address. Canont get Address!", false);
    }
    return result;
}

/**
 * Static form of getAddress for callers without a view model, with its own log tag.
 */
public static String getAddress(Context context, double lat, double lon){
    String result = "";
    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
    try {
        List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
        if (addresses != null) {
            Address returnedAddress = addresses.get(0);
            StringBuilder strReturnedAddress = new StringBuilder("");
            for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                strReturnedAddress.append(returnedAddress.getAddressLine(i));
                strReturnedAddress.append("\n");
            }
            result = strReturnedAddress.toString();
            Logger.v("GetAddress", "My Current loction address" + strReturnedAddress.toString(), false);
        } else {
            Logger.v("GetAddress", "My Current loction address. No Address returned!", false);
        }
    } catch (Exception e) {
        e.printStackTrace();
        Logger.v("GetAddress", "My Current loction address. Canont get Address!", false);
    }
    return result;
}

/**
 * Joins two date strings into one file-name part, with dashes turned into underscores. Start "1-2"
 * and stop "3-4" give "1_2_3_4".
 */
public static String getDatesForReportFile(String start, String stop){
    return start.replace("-","_")+"_"+stop.replace("-","_");
}

private MutableLiveData<Boolean> checkParams;

private MutableLiveData<List<EventRow>> eventRows;

private MutableLiveData<Boolean> hideTrackersButton;

/**
 * Default shared preferences, read by the constructor for the stored login.
 */
private SharedPreferences preferences;
private MutableLiveData<Boolean> isRttTracker;
private MutableLiveData<Long> databaseResult;
private MutableLiveData<Long> importResult;
private MutableLiveData<Long> reportFileResult;
/**
 * Generated reports keyed by tracker. HashMap lookups rely on DeviceInfo's equals and hashCode.
 */
private MutableLiveData<HashMap<Commons.DeviceInfo, List<MovementRow>>> moveReport;
private MutableLiveData<HashMap<Commons.DeviceInfo, List<OilSensorRow>>> oilSensorReport;
private MutableLiveData<HashMap<Commons.DeviceInfo, List<MotoRow>>> motoReport;
private MutableLiveData<HashMap<Commons.DeviceInfo,List<GeoRow>>>  geoZoneReport;
private MutableLiveData<HashMap<Commons.DeviceInfo,List<StatRow>>> statReport;
private MutableLiveData<HashMap<Commons.DeviceInfo,List<ParamRow>>> paramReport;

private MutableLiveData<ArrayList<ReportWithFile>> reportFiles;
private MutableLiveData<List<Report>> reportList;
private MutableLiveData<List<TrackData>> trackDataMutable;
private MutableLiveData<Boolean> showCalcSpinnerHintData;
private MutableLiveData<List<TrackerZones>> trackerZonesData;
private MutableLiveData<Set<String>> assignedStatObjectsData;
/**
 * Shared by every generator and by getTrackerEvents. If several posts happen before the main
 * thread runs, observers get only the last one.
 */
private MutableLiveData<ReportResult> reportResult;
private MutableLiveData<StatObjects> statObjectsData;
private ArrayList<String> paramFields;
/**
 * Template currently being edited. saveReport writes it and getReport returns it.
 */
private Report report;
private MutableLiveData<Data> workerResult;
	
    /**
     * Per-report-type field maps indexed by report id, with seven slots.
     */
    private List<HashMap<String,?>> fields;
	//____________Параметры генерации отчета_____________
    public Long startDate;
    /**
     * startDate and endDate hold the period bounds in epoch milliseconds. The constructor sets
     * both to the current time.
     */
    public Long endDate;
    public boolean generateStatMode;
    /**
     * Cleared when a report job finishes with SUCCEEDED.
     */
    public boolean progressVisible;
	//____________Вспомогательные параметры (Временные данные)______________
    public  int exportPosition;

    /**
     * Selection state for the lists, kept in the view model so it survives configuration changes.
     */
    public Set<Integer> selected;
    public boolean selectMode;
    public Set<Integer> fileSelected;
    public boolean fileSelectMode;


    /**
     * Ids of the stationary objects picked by the user, stored as text.
     */
    private Set<String> selectedStatObjects;
    /**
     * Decided once in the constructor. It chooses the base address for every map link.
     */
    private boolean isHosting;


/**
 * Reads stationary objects from table_stat_objects. If none are read, it loads them from the
 * server and posts the raw answer wrapped by StatObjects' string constructor. openDatabase and
 * closeDatabase are paired within this one thread.
 */
public void getStatObjects(){
    new Thread(()->{
        final String[] COLUMN_SET = new String[] {
                "_id",
                "stat_id",
                "stat_type",
                "stat_code",
                "stat_name",
                "stat_pic",
                "stat_lat",
                "stat_lon"
        };

        // The database comes from SQL_DataBaseManager's shared instance and is closed after the
        // read.
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        Cursor cursor = null;

        Logger.v(Tag,"Get data for stat objects from database",WRITE_TO_LOG_DEBUG_INFO);
        List<StatObject> statObjectList = new ArrayList<>();

        try {
            cursor = SQL_DataBaseWrapper.GetValues(db,COLUMN_SET,"","table_stat_objects");

            if (cursor != null){
                if (cursor.getCount()!=0){
                    // Column 0 (_id) is skipped, and indexes 1 to 7 follow COLUMN_SET. Latitude
                    // and longitude are stored as text and parsed here. A bad number ends the loop
                    // through the catch, and the objects read so far are kept.
                    if (cursor.moveToFirst()) {
                        do {
                            StatObject statObject = new StatObject();
                            statObject.setId(cursor.getInt(1));
                            statObject.setType(cursor.getInt(2));
                            statObject.setCode(cursor.getString(3));
                            statObject.setName(cursor.getString(4));
                            statObject.setImage(cursor.getString(5));
                            statObject.setLat(Double.parseDouble(cursor.getString(6)));
                            statObject.setLon(Double.parseDouble(cursor.getString(7)));
                            statObjectList.add(statObject);
                        } while (cursor.moveToNext());
                    }
                }

            }
            Logger.v(Tag,"Count of stat objects is "+statObjectList.size(),WRITE_TO_LOG_DEBUG_INFO);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        // Runs after the finally block, so the cursor is closed before the database.
        SQL_DataBaseManager.getInstance().closeDatabase();

        // Any local object, even one, stops the server request. A read error with nothing read
        // falls through to the server.
        if (statObjectList.size()!=0){
            Logger.v(Tag,"Add stat obnjects from local repository "+statObjectList.size(),WRITE_TO_LOG_DEBUG_INFO);
            statObjectsData.postValue(new StatObjects(StatObjects.RESULT_OK,statObjectList.size(),statObjectList));
        }else {
            Logger.v(Tag,"Local repository is empty. Load data for stat objects from server.",WRITE_TO_LOG_DEBUG_INFO);
            statObjectsData.postValue(new StatObjects(loadStatObjects()));
        }
    }).start();
}

/**
 * Blocking network call made on the getStatObjects thread. It sends the login, the MD5 of the
 * stored password, action get and app mda, and returns the raw response.
 */
private String loadStatObjects(){
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
    String login = prefs.getString("pref_lgt_login","");
    // The password is sent as the hash from CustomTools.getMD5String, not as stored.
    String passMd5 = CustomTools.getMD5String(prefs.getString("pref_lgt_passwd", ""));

    Map<String, String> m = new HashMap<String, String>();
    m.put("username", login);
    m.put("passmd", passMd5);
    m.put("action", "get");
    m.put("app","mda");

    String uri = WebApi.getStatObjectsPhpPath(getApplication().getApplicationContext());

    return HttpTools.get_https_post_response(getApplication().getApplicationContext(), uri, m);
}


/**
 * Requests each type in eventTypes for all trackers at once, as one comma-joined list, and
 * collects the rows. An empty answer, a result other than 1000 or a JSON error stops the whole
 * run: a failure goes to reportResult, null goes to eventRows, and rows from earlier types are
 * dropped.
 */
public void getTrackerEvents(Report report1,
                             List<Commons.DeviceInfo> assignedTrackerList,
                             int type,
                             final String[] eventTypes,
                             String languageCode, String startDate1, String endDate1){
        new Thread(()->{
            Logger.v(Tag, "Get tracker events from server.", WRITE_TO_LOG_DEBUG_INFO);
            List<EventRow> events = new ArrayList<>();
            // With no trackers nothing is requested, no status is posted, and eventRows gets an
            // empty list.
            if (assignedTrackerList!=null&&assignedTrackerList.size()!=0){
                String imei = "";

                for (Commons.DeviceInfo trackerInfo : assignedTrackerList) {
                    // The comma goes before every id but the first, so three trackers give
                    // "a,b,c".
                    if (!imei.isEmpty()){
                        imei = imei + ",";
                    }
                    imei = imei + trackerInfo.getImei();
                }

                Logger.v(Tag,"Load data for trackers imei: "+imei, WRITE_TO_LOG_DEBUG_INFO);
                // Each event type is a separate request, and the rows of all types go into one
                // list.
                for (String eventType : eventTypes) {
                    String answer = Commons.getTrackerEvents(getApplication().getApplicationContext(),imei,type,eventType,languageCode,startDate1,endDate1);
                    if (answer==null||answer.isEmpty()){
                        reportResult.postValue(new EventReportFailure(EVENT_REPORT_FAILURE,report1,null));
                        eventRows.postValue(null);
                        return;
                    }
                    try {
                        // Element 0 holds result, and elements 1 onward are events.
                        JSONArray jsonArray = new JSONArray(answer);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // When element 0 has no result, this type adds nothing and posts no
                        // status.
                        if (jsonObject!=null&&!jsonObject.isNull("result")){
                            int result = jsonObject.getInt("result");
                            if (result!=1000){
                                reportResult.postValue(new EventReportFailure(result,report1,null));
                                eventRows.postValue(null);
                                return;
                            }
                            //get events data rows
                            for (int i=1;i<jsonArray.length();i++){
                                jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject!=null){
                                    EventRow eventRow = new EventRow();
                                    if (!jsonObject.isNull("imei")){
                                        eventRow.setImei(jsonObject.getString("imei"));
                                    }
                                    if (!jsonObject.isNull("device")){
                                        eventRow.setDeviceName(jsonObject.getString("device"));
                                    }
                                    if (!jsonObject.isNull("d")){
                                        eventRow.setDate(jsonObject.getString("d"));
                                    }
                                    if (!jsonObject.isNull("t")){
                                        eventRow.setTime(jsonObject.getString("t"));
                                    }
                                    if (!jsonObject.isNull("dEvent")){
                                        eventRow.setEventDate(jsonObject.getString("dEvent"));
                                    }
                                    if (!jsonObject.isNull("tEvent")){
                                        eventRow.setEventTime(jsonObject.getString("tEvent"));
                                    }
                                    if (!jsonObject.isNull("text")){
                                        eventRow.setDescription(jsonObject.getString("text"));
                                    }
                                    try {
                                        // The event code is the requested type string parsed as an
                                        // int, not a value from the answer. A type that is not a
                                        // number gives 0.
                                        eventRow.setEvent(Integer.parseInt(eventType));
                                    }catch (NumberFormatException e){
                                        eventRow.setEvent(0);
                                    }

                                    //отсюда берем координаты.
                                    if (!jsonObject.isNull("position")){
                                        String position = jsonObject.getString("position");
                                        if (!position.isEmpty()){
                                            // position is "lat,lon". If either part is 0 or fails
                                            // to parse, the coordinates are dropped and no address
                                            // or link is looked up.
                                            String[] coords = position.split(",");
                                            if (coords!=null&&coords.length==2){
                                                double latitude = 0.0, longitude = 0.0;

                                                try {
                                                    latitude = Double.parseDouble(coords[0]);
                                                    longitude = Double.parseDouble(coords[1]);
                                                }catch (NumberFormatException e){
                                                    e.printStackTrace();
                                                    Logger.e(Tag,"Error of converting coords of event.", WRITE_TO_LOG_DEBUG_INFO);
                                                }

                                                if (latitude!=0&&longitude!=0){
                                                    eventRow.setLatitude(latitude);
                                                    eventRow.setLongitude(longitude);
                                                    eventRow.setAddress(getAddress(latitude,longitude));
                                                    eventRow.setLink(getMapLink(latitude,longitude));
                                                }
                                            }
                                        }
                                    }

                                    events.add(eventRow);
                                }
                            }
                            // Posted once for each event type that succeeds, so observers may see
                            // several successes in one run.
                            reportResult.postValue(new EventReportSuccess(EVENT_REPORT_OK,report1,null));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        reportResult.postValue(new EventReportFailure(EVENT_REPORT_JSON_ERROR,report1,null));
                        eventRows.postValue(null);
                        return;
                    }
                }
            }

            if (events.size()!=0){
                // Sorted by IMEI, then date string, then time string, all compared as text.
                Collections.sort(events, new Comparator<EventRow>() {
                    @Override
                    public int compare(EventRow r1, EventRow r2) {
                        int imeiCompare = r1.getImei().compareTo(r2.getImei());
                        if (imeiCompare!=0){
                            return imeiCompare;
                        }
                        int dateCompare = r1.getDate().compareTo(r2.getDate());
                        if (dateCompare!=0){
                            return dateCompare;
                        }
                        int timeCompare = r1.getTime().compareTo(r2.getTime());
                        return timeCompare;
                    }
                });
            }
            eventRows.postValue(events);
        }).start();
}

public void setSelectedStatObjects(Set<String> selectedStatObjects) {
    this.selectedStatObjects = selectedStatObjects;
}

public Set<String> getSelectedStatObjects() {
    return selectedStatObjects;
}

public ArrayList<String> getParamFields() {
    return paramFields;
}

public void setParamFields(ArrayList<String> paramFields) {
    this.paramFields = paramFields;
}

/**
 * reportId indexes the seven slots made in the constructor.
 */
public HashMap<String, ?> getFields(int reportId) {
    return fields.get(reportId);
}

/**
 * Replaces the slot with the given map, which is stored by reference.
 */
public void setFields(int reportId, HashMap<String, ?> fieldsMap){
    fields.set(reportId,fieldsMap);
}

/**
 * Splits each track into movement and stop rows. A point moves when its speed exceeds
 * move_min_speed, 3 by default. A slow point is a stop only if no faster point follows within 5
 * minutes. A stop whose fast point is more than 100 m away within 5 minutes of the stop's start
 * becomes movement. Rows also break at each date change, and saveRow merges or trims neighbours.
 * For OIL templates not in sensor mode, fuel rates come from oil_min_rate and oil_max_rate.
 */
private void createMoveReport(Report report1, List<TrackData> list) {
    HashMap<Commons.DeviceInfo, List<ReportViewModel.MovementRow>> resultMap = new HashMap<>();

    String moveMinSpeedString;
    double moveMinSpeed;

    Logger.v(Tag,"Generate movement/oil report.", WRITE_TO_LOG_DEBUG_INFO);

    double oilMinRate = 0, oilMaxRate = 0;
    // Rates are read only for OIL templates not in sensor mode. A parse error leaves at least one
    // rate at 0, which turns calcOilRate off.
    if (report1.getReportType()== Report.ReportType.OIL&&getOilType(report1)!=Report.REPORT_OIL_TYPE_SENSOR){
        try {
            oilMinRate = Double.parseDouble(String.valueOf(report1.getFields().get("oil_min_rate")));
            oilMaxRate = Double.parseDouble(String.valueOf(report1.getFields().get("oil_max_rate")));
        }catch (NumberFormatException e){
            Logger.e(Tag,"Error of converting oil rates. "+e.getMessage(),WRITE_TO_LOG_DEBUG_INFO);
        }
    }
    // флаг проверки реального состояния стоянки, общий для всех трекеров
    int checkStopState = 1;
    // checkStopState is 1 until a slow point has been checked with getRealStopState. It is then 0,
    // so later slow points count as stops without a new look-ahead, and a moving point sets it
    // back to 1. It is declared outside this loop, so each tracker starts with the value the
    // previous one left.
    for (TrackData trackData : list) {
        if (trackData==null){
            continue;
        }
        List<DeviceModel> pointModels = trackData.getTrackPoints();
        Commons.DeviceInfo tracker = trackData.getTracker();

        List<MovementRow> rowList = new ArrayList<>();

        // Read again for each tracker. A missing field becomes the text "null", which fails to
        // parse and falls back to 3, as does an empty value.
        moveMinSpeedString = String.valueOf(report1.getFields().get("move_min_speed"));
        if (!moveMinSpeedString.isEmpty()){
            try {
                moveMinSpeed = Double.parseDouble(moveMinSpeedString);
            }catch (NumberFormatException e){
                Logger.e(Tag, "Error of converting min speed value. Error: "+e.getMessage(),WRITE_TO_LOG_DEBUG_INFO);
                moveMinSpeed = 3;
            }
        }else {
            moveMinSpeed = 3;
        }
        //если есть точки в треке
        if (pointModels!=null&&pointModels.size()!=0){
            MovementRow movementRow = null;

            int count = 0;
            double speedSum = 0.0;

            double prevLatitude = 0.0;
            double prevLongitude = 0.0;

            int pointNum = -1;
            for (DeviceModel model : pointModels) {
                // pointNum is the index of model in pointModels, skipped points included.
                pointNum++;
                // With ignoreLbs set, any point whose gpslbs value is not A is left out.
                if (report1.isIgnoreLbs()&&!model.getGpslbs().equalsIgnoreCase("A")){
                    Logger.d(Tag,"Point from LBS. Skip ignored.", WRITE_TO_LOG_DEBUG_INFO);
                    continue;
                }
                //пропуск точек с нулевыми координатами
                if (model.getLatitude()==0&&model.getLongitude()==0){
                    Logger.d(Tag,"Null coords. Point skipped", WRITE_TO_LOG_DEBUG_INFO);
                    continue;
                }

                if (movementRow == null) {
                    Logger.d(Tag,"Create first row point.", WRITE_TO_LOG_DEBUG_INFO);
                    // The first usable point opens the first row. It moves if its speed is at
                    // least moveMinSpeed; later points must be strictly faster. Otherwise the
                    // look-ahead decides.
                    movementRow = createRow(model);
                    prevLatitude = model.getLatitude();
                    prevLongitude = model.getLongitude();

                    // Проверяем первые значения скорости
                    if (model.getSpeed() != 0 && model.getSpeed() >= moveMinSpeed){
                        movementRow.eventType = MovementRow.EVENT_MOVE;
                        Logger.d(Tag,"Set movement event", WRITE_TO_LOG_DEBUG_INFO);
                    }else {
                        movementRow.eventType = getRealStopState(pointModels,moveMinSpeed,pointNum,model);
                    }
                } else {
                    Logger.d(Tag,"Check next row point.", WRITE_TO_LOG_DEBUG_INFO);
                    int eventType;
                    //проверка текущей скорости к минимальной (движение/стоп)
                    if (model.getSpeed() != 0 && model.getSpeed() > moveMinSpeed) {
                        // A fast point during a stop stays part of the stop while it is within 100
                        // m of where the stop row began.
                        if (movementRow.eventType == MovementRow.EVENT_STOP) {
                            if (distanceBetween(model, movementRow.latitude, movementRow.longitude) <= 100) {
                                Logger.d(Tag,"Set stop event. Distance < 100 meters", WRITE_TO_LOG_DEBUG_INFO);
                                eventType = MovementRow.EVENT_STOP;
                            } else {
                                Logger.d(Tag,"Set movement event because distance > 100 m.", WRITE_TO_LOG_DEBUG_INFO);
                                eventType = MovementRow.EVENT_MOVE;
                                checkStopState = 1;
                            }
                            // Разница/разрыв точки "время"
                            long timeSpace = dateToLong(model.getDate()+" "+model.getTime()) - dateToLong(movementRow.beginDate+" "+movementRow.beginTime);

                            // If the stop row is under 5 minutes (300,000 ms) old when a fast
                            // point over 100 m away arrives, the whole row is relabelled as
                            // movement. eventType then equals the row's type, and the point
                            // extends the row instead of opening a new one.
                            if (timeSpace < 300000 && eventType == MovementRow.EVENT_MOVE) {
                                Logger.d(Tag,"Change event in row from stop to move. Time less than 5 minutes ("+ Commons.getDurationBreakdown(getApplication().getApplicationContext(),timeSpace)+")", WRITE_TO_LOG_DEBUG_INFO);
                                movementRow.eventType = MovementRow.EVENT_MOVE;
                            }
                        } else {
                            Logger.d(Tag,"Current type is movement.", WRITE_TO_LOG_DEBUG_INFO);
                            checkStopState = 1;
                            eventType = MovementRow.EVENT_MOVE;
                        }
                    } else if (checkStopState != 0) {
                        // First slow point after movement: look ahead 5 minutes to decide whether
                        // the stop is real.
                        eventType = getRealStopState(pointModels,moveMinSpeed,pointNum,model);
                        checkStopState = 0;
                    } else {
                        // Later slow points are stops without a new look-ahead, until a moving
                        // point resets checkStopState.
                        eventType = MovementRow.EVENT_STOP;
                    }
                    if (!model.getDate().equalsIgnoreCase(movementRow.getBeginDate())) {
                        // A date change always closes the row, even when the type stays the same.
                        // The closed row ends on the old date, so saveRow does not merge it with
                        // the new one.
                        Logger.d(Tag,"Set a new event. Change date need.", WRITE_TO_LOG_DEBUG_INFO);
                        // setOilRate with count 0 leaves oilRate unchanged, so the fuel value here
                        // comes only from calcOilRate inside saveRow.
                        setOilRate(report1,movementRow,0.0,0);
                        saveRow(rowList, movementRow,speedSum,count, oilMaxRate, oilMinRate);
                        movementRow = createRow(model);
                        movementRow.eventType = eventType;
                        speedSum = 0;
                        count = 0;
                    } else if (movementRow.eventType == eventType) {
                        // Same type on the same day: extend the row and add the hop from the
                        // previous point to its distance.
                        Logger.d(Tag,"Event is old. Change not need.", WRITE_TO_LOG_DEBUG_INFO);
                        if (prevLatitude != 0 && prevLongitude != 0) {
                            movementRow.distance = movementRow.distance + distanceBetween(model, prevLatitude, prevLongitude);
                        }
                        movementRow.endDate = model.getDate();
                        movementRow.endTime = model.getTime();
                        movementRow.maxSpeed = Math.max(movementRow.maxSpeed, model.getSpeed());
                        // prevLatitude and prevLongitude change only here and at the first point.
                        // After a new row opens, its first extension measures from the last point
                        // that extended a row.
                        prevLatitude = model.getLatitude();
                        prevLongitude = model.getLongitude();
                    } else {
                        Logger.d(Tag,"Set a new event. Change need.", WRITE_TO_LOG_DEBUG_INFO);
                        setOilRate(report1,movementRow,0.0,0);
                        saveRow(rowList, movementRow,speedSum,count,oilMaxRate,oilMinRate);
                        movementRow = createRow(model);
                        movementRow.eventType = eventType;
                        speedSum = 0;
                        count = 0;
                    }
                }
                // Рассчитываем скорость
                speedSum = speedSum + model.getSpeed();
                //если текущая скорость не нулевая, то увеличиваем кол-во точек для оценки
                if (model.getSpeed() != 0){
                    // speedSum and count include the point that opened the current row, because
                    // the reset happens before this update.
                    count = count + 1;
                }
                Logger.d(Tag,"Rows size = "+rowList.size(), WRITE_TO_LOG_DEBUG_INFO);
            }

            // The last open row is saved after the loop.
            if (movementRow != null) {
                setOilRate(report1,movementRow,0.0,0);
                saveRow(rowList, movementRow,speedSum,count, oilMaxRate, oilMinRate);
            }
        }

        // A tracker with no usable points still gets an empty row list, unless the tracker is
        // null.
        if (tracker != null){
            resultMap.put(tracker,rowList);
        }
    }

    // Posted only after all trackers are done. This method posts no status to reportResult.
    moveReport.postValue(resultMap);
    Logger.v(Tag,"Generate report finished", WRITE_TO_LOG_DEBUG_INFO);
}

public MutableLiveData<HashMap<Commons.DeviceInfo, List<ParamRow>>> getParamReport() {
    return paramReport;
}

public MutableLiveData<HashMap<Commons.DeviceInfo, List<StatRow>>> getStatReport() {
    return statReport;
}

/**
 * Looks ahead from index point over 5 minutes (300,000 ms) measured from movementRowModel's time.
 * Returns EVENT_MOVE (0) if any point is faster than moveMinSpeed, otherwise EVENT_STOP (1). The
 * scan starts at the current point and does not skip LBS or zero-coordinate points. With limit 3,
 * points at 0, 2 and 6 minutes with speeds 0, 10, 10 give movement, while speeds 0, 0, 10 give a
 * stop, because the loop breaks at the 6-minute point.
 */
private int getRealStopState(List<DeviceModel> pointModelList, double moveMinSpeed, int point, DeviceModel movementRowModel){
    int isStop = 1;// значение 1 - стоп; значение 0 - движение;
    Logger.d(Tag,"Check event type real state for stop.", WRITE_TO_LOG_DEBUG_INFO);
    for (int i=point;i<pointModelList.size();i++){
        long timeSpace = dateToLong(pointModelList.get(i).getDate()+" "+pointModelList.get(i).getTime()) - dateToLong(movementRowModel.getDate()+" "+movementRowModel.getTime());
        if (timeSpace> 5*60000){
            break;
        }
        if (pointModelList.get(i).getSpeed()!=0&&pointModelList.get(i).getSpeed()>moveMinSpeed){
            isStop = 0;
            Logger.d(Tag,"Stop event less then 300 seconds. Set movement event.", WRITE_TO_LOG_DEBUG_INFO);
            break;
        }
    }
    if (isStop==1){
        Logger.d(Tag,"Stop event more then 300 seconds. Set stop event.", WRITE_TO_LOG_DEBUG_INFO);
    }

    return isStop;
}

/**
 * Classifies a named field on one point. A BigData value counts as present. A Double or Integer
 * counts as present unless it equals -1, which gives FIELD_FORMAT_ERROR. An empty name, a point
 * with no extra fields, a missing key or any other type gives FIELD_ABSENT.
 */
public int isFieldPresent(String name, DeviceModel model){
    int presentStatus = FIELD_PRESENT;

    if (name.isEmpty()){
        presentStatus = FIELD_ABSENT;
    }else {
        if (model.getDiffFields()!=null&&model.getDiffFields().size()!=0){
            if (model.getDiffFields().get(name) instanceof DeviceModel.BigData){
                presentStatus = FIELD_PRESENT;
            }else if (model.getDiffFields().get(name) instanceof Double||model.getDiffFields().get(name) instanceof Integer){
                // The number goes through its string form before the comparison with -1, so an
                // Integer -1 and a Double -1.0 both give FIELD_FORMAT_ERROR.
                double result =  Double.parseDouble(String.valueOf(model.getDiffFields().get(name)));
                if (result==-1){
                    presentStatus = FIELD_FORMAT_ERROR;
                }else {
                    presentStatus = FIELD_PRESENT;
                }
            }else {
                presentStatus = FIELD_ABSENT;
            }
        }else {
            presentStatus = FIELD_ABSENT;
        }
    }

    return presentStatus;
}

/**
 * Sets oilRate to rate / count, but only for OIL reports in sensor mode and only when count is not
 * 0.
 */
private void setOilRate(Report report1, MovementRow movementRow, double rate, int count){
    int oilType = getOilType(report1);
    if (report1.getReportType()== Report.ReportType.OIL&&oilType ==Report.REPORT_OIL_TYPE_SENSOR){
        if (count !=0){
            movementRow.oilRate = rate/count;
        }
    }
}

/**
 * Reads oil_report_type from the template, or from field slot 1 when the template's map is empty
 * or lacks the key. A value that is not a number gives 0. A key missing from slot 1 reads as
 * "null" and so also gives 0.
 */
public int getOilType(Report report1){
    int result = 0;
    try {
        if (report1.getFields().size()!=0&&report1.getFields().containsKey("oil_report_type")){
            result = Integer.parseInt(String.valueOf(report1.getFields().get("oil_report_type")));
        }else {
            result = Integer.parseInt(String.valueOf(getFields(1).get("oil_report_type")));
        }
    }catch (NumberFormatException e){
        e.printStackTrace();
    }
    return result;
}

/**
 * Reads a number for portName from the point's extra fields. BigData text is parsed as a double,
 * and Double or Integer values are used as they are. A missing field, empty or bad text, or any
 * other type gives 0.0, so a real zero reading and a missing field give the same result.
 */
private double getValueFromInputPort(DeviceModel model, String portName){
    double value = 0.0;
    if (model.getDiffFields().get(portName) instanceof DeviceModel.BigData){
        String modelValue = ((DeviceModel.BigData)model.getDiffFields().get(portName)).getValue();
        Logger.v(Tag,"Convert oil rate from input #"+portName+". Result value in port: "+modelValue, WRITE_TO_LOG_DEBUG_INFO);
        if (!modelValue.isEmpty()){
            try {
                value = Double.parseDouble(modelValue);
            }catch (NumberFormatException e){
                Logger.e(Tag,"Error of converting. "+e.getMessage(),WRITE_TO_LOG_DEBUG_INFO);
            }
        }
    }
    if (model.getDiffFields().get(portName) instanceof Double||model.getDiffFields().get(portName) instanceof Integer){
        value =  Double.parseDouble(String.valueOf(model.getDiffFields().get(portName)));
    }
    return value;
}

/**
 * Returns the prefix of the first BigData entry whose name or id equals portName, ignoring case,
 * or an empty string.
 */
private String getOilMetric(DeviceModel model, String portName){
    String metric = "";
    for (DeviceModel.BigData bigData : model.getBigData()) {
        if (bigData.getName().equalsIgnoreCase(portName)||bigData.getId().equalsIgnoreCase(portName)){
            metric = bigData.getPrefix();
            break;
        }
    }

    return metric;
}

    /**
     * For each track whose tracker has an available zone, walks the points and adds an INPUT row
     * when a point enters a zone and an OUTPUT row when it leaves, with timeInside on the OUTPUT
     * row. Template fields choose the zones shown, time calculation, event mode and sort order. If
     * the first point is already inside a zone, no row is opened, but its time is kept so the
     * matching OUTPUT row still gets a duration.
     */
    private void createGeozoneReport(Report report1, List<TrackData> list, List<TrackerZones> zonesList){
        Logger.v(Tag,"Generate geozone report.", WRITE_TO_LOG_DEBUG_INFO);

        HashMap<Commons.DeviceInfo, List<GeoRow>> resultMap = new HashMap<>();
        List<TrackData> errorTrackDatas = new ArrayList<>();

        int sortMode = 0;
        boolean isFirstZoneShow = true;
        boolean isSecondZoneShow = true;
        boolean isThirdZoneShow = true;
        boolean isFourZoneShow = true;
        boolean isTimeCalc = true;
        int eventMode = Report.REPORT_GEO_EVENT_INPUT_OUTPUT;

        if (report1.getReportType()== Report.ReportType.GEOZONE){
            // geo_form_type, geo_sort_type and geo_event_type go through Integer.parseInt. A value
            // that is not a number throws and ends the thread with nothing posted.
            String formTypeStr = Objects.toString(report1.getFields().get("geo_form_type"),"");
            int formType = (!formTypeStr.isEmpty())?Integer.parseInt(formTypeStr):0;
            String sortTypeStr = Objects.toString(report1.getFields().get("geo_sort_type"),"");
            sortMode = (sortTypeStr!=null&&!sortTypeStr.isEmpty())?Integer.parseInt(sortTypeStr):0;
            String eventModeStr = Objects.toString(report1.getFields().get("geo_event_type"),"");
            eventMode = (!eventModeStr.isEmpty())?Integer.parseInt(eventModeStr):Report.REPORT_GEO_EVENT_INPUT_OUTPUT;
            // Zone flags are read only in this form mode, and all four stay true otherwise.
            // Boolean.valueOf gives false for anything other than "true" in any case, so a missing
            // key gives false rather than reaching the catch.
            if (formType == Report.REPORT_GEO_FORM_SELECT_OR_ZONE){
                try {
                    isFirstZoneShow = Boolean.valueOf(String.valueOf(report1.getFields().get("geo_zone_1")));
                }catch (Exception e){
                    Logger.e(Tag,"Error of parsing zone1 checked state. Set value off",WRITE_TO_LOG_DEBUG_INFO);
                    e.printStackTrace();
                }
                try {
                    isSecondZoneShow = Boolean.valueOf(String.valueOf(report1.getFields().get("geo_zone_2")));
                }catch (Exception e){
                    Logger.e(Tag,"Error of parsing zone2 checked state. Set value off",WRITE_TO_LOG_DEBUG_INFO);
                    e.printStackTrace();
                }
                try {
                    isThirdZoneShow = Boolean.valueOf(String.valueOf(report1.getFields().get("geo_zone_3")));
                }catch (Exception e){
                    Logger.e(Tag,"Error of parsing zone3 checked state. Set value off",WRITE_TO_LOG_DEBUG_INFO);
                    e.printStackTrace();
                }
                try {
                    isFourZoneShow = Boolean.valueOf(String.valueOf(report1.getFields().get("geo_zone_4")));
                }catch (Exception e){
                    Logger.e(Tag,"Error of parsing zone4 checked state. Set value off",WRITE_TO_LOG_DEBUG_INFO);
                    e.printStackTrace();
                }
            }
            // Read in every form mode. A missing key gives false.
            isTimeCalc = Boolean.valueOf(String.valueOf(report1.getFields().get("geo_time_calc")));
        }else {
            Logger.v(Tag,"Stop generating geozone report. Report type in template is not geozone", WRITE_TO_LOG_DEBUG_INFO);
            reportResult.postValue(new GeoReportFailure(GEO_REPORT_FAILURE,report1,list));
            return;
        }

        for (TrackData trackData : list) {
            if (trackData==null){
                continue;
            }
        List<DeviceModel> pointModels = trackData.getTrackPoints();
            Commons.DeviceInfo tracker = trackData.getTracker();
            List<GeoRow> geoRowList = new ArrayList<>();
            // последняя строка входа в зону и предыдущая точка (свои у каждого трекера)
            GeoRow geoRow = null;
            DeviceModel prevPoint = null;

        boolean isZoneOk = false;//отображение ошибок наличия зоны
        GeoZone zone = null;

        if (zonesList!=null&&zonesList.size()!=0){
            for (TrackerZones trackerZonesData : zonesList) {
                // Trackers are matched by reference with ==, so the TrackerZones must hold the
                // same DeviceInfo object as the TrackData. If several entries match, the last one
                // with an available zone wins.
                if (trackerZonesData!=null&&trackerZonesData.getZones()!=null&&trackerZonesData.getTracker()==tracker){
                    if (trackerZonesData.getZones().getZone1().isAvailabe()||
                            trackerZonesData.getZones().getZone2().isAvailabe()||
                            trackerZonesData.getZones().getZone3().isAvailabe()||
                            trackerZonesData.getZones().getZone4().isAvailabe()){
                        zone = trackerZonesData.getZones();
                        isZoneOk = true;
                    }
                }
            }
        }
        // A track is reported only when zonesList has an entry for its tracker with at least one
        // available zone. Otherwise the track is skipped and returned among the errors.
        if (!isZoneOk){
            Logger.v(Tag,"Tracker not contain available zones. Skipped", WRITE_TO_LOG_DEBUG_INFO);
            errorTrackDatas.add(trackData);
            continue;
        }

        //если есть точки в треке
            if (pointModels!=null&&pointModels.size()!=0){
        //время входа в зону
        String inputZoneTime = "";
        String inputZoneDate = "";

        // pointNum counts processed points only. Zero-coordinate points skip the increment at the
        // loop's end.
        int pointNum = 0;
        for (DeviceModel model : pointModels) {
            //пропуск точек с нулевыми координатами
            if (model.getLatitude()==0&&model.getLongitude()==0){
                Logger.d(Tag,"Null coords. Point skipped", WRITE_TO_LOG_DEBUG_INFO);
                continue;
            }

            //проверка входит ли точка в зону
            int zonePointInside = getZonePointInside(zone,model);
            //если точка в зоне
            if (zonePointInside!=0){
            Logger.d(Tag,"Point inside zone #"+zonePointInside+". Point num = "+pointNum, WRITE_TO_LOG_DEBUG_INFO);

            // The first processed point inside a zone only records the entry time. The first real
            // INPUT row appears at a later crossing.
            if (pointNum==0){
            Logger.d(Tag,"Tracker turn on inside. Row create skipped.", WRITE_TO_LOG_DEBUG_INFO);
            inputZoneTime = model.getTime();
            inputZoneDate = model.getDate();
            }else {
            Logger.d(Tag,"Tracker inside zone. Event INPUT.", WRITE_TO_LOG_DEBUG_INFO);

            if (prevPoint!=null){
                int prevZoneInside = getZonePointInside(zone, prevPoint);

                // Moving from one zone to another at one point gives an OUTPUT for the old zone,
                // if it was a zone, and an INPUT for the new one. Staying in the same zone gives
                // no row.
                if (prevZoneInside!=zonePointInside){
                Logger.d(Tag,"Changed prev zone inside state on new value.", WRITE_TO_LOG_DEBUG_INFO);
                if (prevZoneInside!=0){
                Logger.d(Tag,"Prev zone state was zone #"+prevZoneInside+". Set event OUTPUT, and add row", WRITE_TO_LOG_DEBUG_INFO);
                // geoRow only ever holds INPUT rows. The comment is therefore TURN_ON_INSIDE
                // exactly while no INPUT row exists for this track, which happens when the track
                // starts inside a zone.
                int commentType = (geoRow!=null&&geoRow.getEventType()==GeoRow.EVENT_INPUT)?GeoRow.NO_COMMENTS:GeoRow.TURN_ON_INSIDE;
                GeoRow outputRow = createGeoRow(isFirstZoneShow,isSecondZoneShow,isThirdZoneShow,isFourZoneShow,isTimeCalc,zone,model,prevZoneInside,GeoRow.EVENT_OUTPUT,commentType);

                outputRow.setReportEventMode(eventMode);

                                        // The duration runs from the latest INPUT row to this
                                        // exit. Without an INPUT row it runs from the remembered
                                        // first-point entry, which is then cleared so it is used
                                        // once. INPUT at 10:00:00 and exit at 10:25:30 give
                                        // 1,530,000 ms.
                                        if (geoRow!=null&&geoRow.getEventType()==GeoRow.EVENT_INPUT){
                                        long startConnectionTime = dateToLong(geoRow.getDate()+" "+geoRow.getTime());
                                        long stopConnectionTime = dateToLong(outputRow.getDate()+" "+outputRow.getTime());
                                        outputRow.setTimeInside(stopConnectionTime-startConnectionTime);
                                        }else {
                                        if (!inputZoneTime.isEmpty()&&!inputZoneDate.isEmpty()){
                                        long startConnectionTime = dateToLong(inputZoneDate+" "+inputZoneTime);
                                        long stopConnectionTime = dateToLong(outputRow.getDate()+" "+outputRow.getTime());
                                                        outputRow.setTimeInside(stopConnectionTime-startConnectionTime);
                                                        inputZoneTime = "";
                                                        inputZoneDate = "";
                                                        }
                                                        }
                                                        geoRowList.add(outputRow);
                                                        }

                Logger.d(Tag,"Prev zone state was zone #"+prevZoneInside+". Set event INPUT to new zone, and add row", WRITE_TO_LOG_DEBUG_INFO);
                geoRow = createGeoRow(isFirstZoneShow,isSecondZoneShow,isThirdZoneShow,isFourZoneShow,isTimeCalc,zone,model,zonePointInside,GeoRow.EVENT_INPUT,GeoRow.NO_COMMENTS);


                geoRow.setReportEventMode(eventMode);

                                            geoRowList.add(geoRow);
                                            }
                            }
            }
            }else {
            // The point is outside every zone, so an OUTPUT row is needed only if the previous
            // processed point was inside one.
            Logger.d(Tag,"Tracker out of range", WRITE_TO_LOG_DEBUG_INFO);
                        if (prevPoint!=null){
                        int prevZoneInside = getZonePointInside(zone, prevPoint);
                        if (prevZoneInside!=0){
                        Logger.d(Tag,"Prev zone state was zone #"+prevZoneInside+". Set event OUTPUT, and add row", WRITE_TO_LOG_DEBUG_INFO);
                        //создание события выхода из зоны и добавление в список
                        int commentType = (geoRow!=null&&geoRow.getEventType()==GeoRow.EVENT_INPUT)?GeoRow.NO_COMMENTS:GeoRow.TURN_ON_INSIDE;
                        GeoRow outputRow = createGeoRow(isFirstZoneShow,isSecondZoneShow,isThirdZoneShow,isFourZoneShow,isTimeCalc,zone,model,prevZoneInside,GeoRow.EVENT_OUTPUT,commentType);
                        outputRow.setReportEventMode(eventMode);

                        if (geoRow!=null&&geoRow.getEventType()==GeoRow.EVENT_INPUT){
                            long startConnectionTime = dateToLong(geoRow.getDate()+" "+geoRow.getTime());
                            long stopConnectionTime = dateToLong(outputRow.getDate()+" "+outputRow.getTime());
                            outputRow.setTimeInside(stopConnectionTime-startConnectionTime);
                        }else if (!inputZoneTime.isEmpty()&&!inputZoneDate.isEmpty()){
                            long startConnectionTime = dateToLong(inputZoneDate+" "+inputZoneTime);
                            long stopConnectionTime = dateToLong(outputRow.getDate()+" "+outputRow.getTime());
                            outputRow.setTimeInside(stopConnectionTime-startConnectionTime);
                            inputZoneTime = "";
                            inputZoneDate = "";
                        }

                        //разрыв более 5 минут и более 100 метров - трекер выключался внутри зоны
                        long prevPointTime = dateToLong(prevPoint.getDate()+" "+prevPoint.getTime());
                        // A gap over 5 minutes together with a jump over 100 m changes the
                        // comments: the INPUT row gets TURN_OFF_INSIDE and the exit gets
                        // TURN_ON_OUTSIDE. timeInside then ends at the last point inside instead
                        // of at this point. INPUT at 10:00, last inside point at 10:40 and next
                        // point at 11:10 give 2,400,000 ms.
                        if (dateToLong(model.getDate()+" "+model.getTime())-prevPointTime>300000&&
                                distanceBetween(model,prevPoint.getLatitude(),prevPoint.getLongitude())>100&&geoRow!=null){
                            geoRow.setEventComment(GeoRow.TURN_OFF_INSIDE);
                            outputRow.setEventComment(GeoRow.TURN_ON_OUTSIDE);
                            long inputTime = dateToLong(geoRow.getDate()+" "+geoRow.getTime());
                            outputRow.setTimeInside(dateToLong(prevPoint.getDate()+" "+prevPoint.getTime())-inputTime);
                        }

                                geoRowList.add(outputRow);
                                }
            }
            }
        // prevPoint is set for every processed point, inside or outside, so each test compares
        // with the immediately previous point.
        prevPoint = model;
        pointNum++;
            }
            }
            if (tracker != null){
                // Zone sort orders by zone number, then date and time text. Otherwise rows stay in
                // track order.
                if (sortMode == Report.REPORT_GEO_SORT_ZONE){
                    Collections.sort(geoRowList, new Comparator<GeoRow>() {
                        @Override
                        public int compare(GeoRow r1, GeoRow r2) {
                            int zoneCompare = Integer.compare(r1.getZoneNum(),r2.getZoneNum());
                            if (zoneCompare!=0){
                                return zoneCompare;
                            }
                            int dateCompare = r1.getDate().compareTo(r2.getDate());
                            if (dateCompare!=0){
                                return dateCompare;
                            }
                            int timeCompare = r1.getTime().compareTo(r2.getTime());
                            return timeCompare;
                        }
                    });
                }

                resultMap.put(tracker,geoRowList);
            }
        }

        // Rows are posted before the status, so observers of reportResult can find them already
        // set.
        geoZoneReport.postValue(resultMap);
        Logger.v(Tag,"Generate report finished", WRITE_TO_LOG_DEBUG_INFO);

        // If any track was skipped, the result is GEO_ZONES_IS_ABSENT with only the skipped tracks
        // attached. The rows for the other tracks have already been posted.
        if (errorTrackDatas.size()!=0){
            reportResult.postValue(new GeoReportFailure(GEO_ZONES_IS_ABSENT,report1,errorTrackDatas));
        }else {
            reportResult.postValue(new GeoReportSuccess(GEO_REPORT_OK,report1,list));
        }
    }

/**
 * Builds engine-on periods per track from the port named moto_param_name. isEngineStart decides
 * from moto_engine_on, moto_engine_off and the threshold moto_more_value, where -1 means no
 * threshold. Each period records total time, movement time above move_min_speed, distance and
 * speeds. A period that begins within 10 s of the previous kept row's end is joined into that row.
 */
private void createMotoReport(Report report1, List<TrackData> list){
    Logger.v(Tag,"Generate moto-hours report.", WRITE_TO_LOG_DEBUG_INFO);

    HashMap<Commons.DeviceInfo, List<MotoRow>> resultMap = new HashMap<>();
    List<TrackData> errorTrackDatas = new ArrayList<>();

    String engineFieldName = "";
    int engineOnValue = 1;
    int engineOffValue = 0;
    int moreValue = -1;

    if (report1.getReportType()== Report.ReportType.MOTO_HOURS){
        engineFieldName = Objects.toString(report1.getFields().get("moto_param_name"),"");
        if (engineFieldName.isEmpty()){
            reportResult.postValue(new MotoReportFailure(MOTO_PORT_NAME_IS_EMPTY,report1,list));
            return;
        }

        // A missing field reads as "null", fails to parse, and keeps the defaults set above: on 1,
        // off 0, threshold -1.
        String engineOnStr = String.valueOf(report1.getFields().get("moto_engine_on"));
        if (!engineOnStr.isEmpty()){
            try {
                engineOnValue = Integer.parseInt(engineOnStr);
            }catch (NumberFormatException e){
                Logger.e(Tag,"Error of parsing Engine ON value. "+e.getMessage(),WRITE_TO_LOG_DEBUG_INFO);
            }
        }

        String engineOffStr = String.valueOf(report1.getFields().get("moto_engine_off"));
        if (!engineOffStr.isEmpty()){
            try {
                engineOffValue = Integer.parseInt(engineOffStr);
            }catch (NumberFormatException e){
                Logger.e(Tag,"Error of parsing Engine OFF value. "+e.getMessage(),WRITE_TO_LOG_DEBUG_INFO);
            }
        }

        String moreValueStr = String.valueOf(report1.getFields().get("moto_more_value"));
        if (!moreValueStr.isEmpty()){
            try {
                moreValue = Integer.parseInt(moreValueStr);
            }catch (NumberFormatException e){
                Logger.e(Tag,"Error of parsing Engine more field value. "+e.getMessage(),WRITE_TO_LOG_DEBUG_INFO);
            }
        }
    }else {
        Logger.v(Tag,"Stop generating moto-hours report. Report type in template is not moto-hours", WRITE_TO_LOG_DEBUG_INFO);
        reportResult.postValue(new MotoReportFailure(MOTO_REPORT_FAILURE,report1,list));
        return;
    }
    // moveMinSpeed starts at 3. It is declared outside the tracker loop, so an unparsable
    // template value keeps whatever value it already held.
    double moveMinSpeed = 3;

    for (TrackData trackData : list) {
        if (trackData==null){
            continue;
        }
        List<DeviceModel> pointModels = trackData.getTrackPoints();
        Commons.DeviceInfo tracker = trackData.getTracker();
        List<MotoRow> rowList = new ArrayList<>();

        long speedTimeBegin = 0;
        long speedTimeEnd = 0;
        MotoRow prevMotoRow = null;
        double prevLatitude = 0.0;
        double prevLongitude = 0.0;
        double distance = 0;

        String moveMinSpeedString = String.valueOf(report1.getFields().get("move_min_speed"));
        if (!moveMinSpeedString.isEmpty()){
            try {
                moveMinSpeed = Double.parseDouble(moveMinSpeedString);
            }catch (NumberFormatException e){
                Logger.e(Tag, "Error of converting min speed value. Error: "+e.getMessage(),WRITE_TO_LOG_DEBUG_INFO);
            }
        }

        //если есть точки в треке
        if (pointModels!=null&&pointModels.size()!=0){

            // The port check is skipped for a one-point track, which is then processed with
            // whatever value it has.
            if (pointModels.size()>1){
                boolean isPort = false;
                for (DeviceModel pointModel : pointModels) {
                    // One point carrying the field is enough for the whole track.
                    if (isFieldPresent(engineFieldName,pointModel)==FIELD_PRESENT){
                        isPort = true;
                        break;
                    }
                }
                if (!isPort){
                    Logger.v(Tag,"Skip generating report for device "+trackData.tracker.getImei()+". No engine port in request.", WRITE_TO_LOG_DEBUG_INFO);
                    errorTrackDatas.add(trackData);
                    continue;
                }
            }

        int speedCount = 0;
        MotoRow motoRow = null;
        double speedSum = 0;
        // One pass past the last point closes a row whose engine is still on when the track ends.
        for (int i=0;i<=pointModels.size();i++) {
            // model is null on the extra pass, and that counts as engine off.
            DeviceModel model = (i<pointModels.size())?pointModels.get(i):null;
            //пропуск точек с нулевыми координатами
            if (model!=null&&model.getLatitude()==0&&model.getLongitude()==0){
                Logger.d(Tag,"Null coords. Point skipped", WRITE_TO_LOG_DEBUG_INFO);
                continue;
            }

            // A missing port reads as 0. With the defaults such a point is off, but with a
            // threshold of 0 it counts as on.
            boolean engineStarted = model!=null&&isEngineStart(engineOnValue,engineOffValue,moreValue,getValueFromInputPort(model,engineFieldName));
            if (engineStarted){
            Logger.d(Tag,"Engine ON. Write values to row.", WRITE_TO_LOG_DEBUG_INFO);
            if (motoRow==null){
            Logger.d(Tag,"Create first row point.", WRITE_TO_LOG_DEBUG_INFO);
            motoRow = createMotoRow(model);
            }else {
            Logger.d(Tag,"Set end values on row point.", WRITE_TO_LOG_DEBUG_INFO);
            setMotoRowEndValues(motoRow, model);
            motoRow.maxSpeed = Math.max(motoRow.maxSpeed, model.getSpeed());
            }
            // Only points faster than moveMinSpeed count toward average speed, distance and
            // movement time. A run of such points forms one stretch that runs from speedTimeBegin
            // to speedTimeEnd.
            if (model.getSpeed() !=0&&model.getSpeed()>moveMinSpeed){
            speedSum = speedSum + model.getSpeed();
            speedCount++;

            // Distance only adds hops that end at a fast point. The start of each hop moves with
            // every engine-on point and is not reset when a row closes.
            if (prevLatitude!=0&&prevLongitude!=0){
                distance = distance + distanceBetween(model,prevLatitude,prevLongitude);
            }

            // Если начальнное движение взять временной промежуток
            if (speedTimeBegin==0){
                speedTimeBegin = dateToLong(model.getDate()+" "+model.getTime());
            }
            speedTimeEnd = dateToLong(model.getDate()+" "+model.getTime());
            }else {
            // A slow point ends the current fast stretch, and its length, last fast point minus
            // first, goes into moveTime. Fast points at 10:00 and 10:07 followed by a slow point
            // add 420,000 ms.
            if (speedTimeBegin!=0){
                motoRow.moveTime = motoRow.moveTime + (speedTimeEnd - speedTimeBegin);
                speedTimeBegin = 0;
                speedTimeEnd = 0;
                }
            }
            prevLatitude = model.getLatitude();
            prevLongitude = model.getLongitude();
            }else {
            // Engine off closes the open row, if any. moveTime is finished, motoTime becomes end
            // minus begin, and the row is kept, joined or dropped.
            Logger.d(Tag,"Engine OFF. Write row to report", WRITE_TO_LOG_DEBUG_INFO);
            if (motoRow!=null){
                    if (speedTimeBegin!=0){
                        motoRow.moveTime = motoRow.moveTime + (speedTimeEnd - speedTimeBegin);
                        speedTimeBegin = 0;
                        speedTimeEnd = 0;
                        }
                long startTime = dateToLong(motoRow.beginDate+" "+motoRow.beginTime);
                long endTime = dateToLong(motoRow.endDate+" "+motoRow.endTime);
                // A row with a single point has motoTime 0 and is dropped below.
                motoRow.motoTime = endTime - startTime;//общее время
                // prevMotoRow is always the last row in rowList. After a join, its end and
                // stopMotoTime already include the joined period. For the first row timeBetween is
                // 0, which leads to the empty-list branch, where the row is added.
                if (prevMotoRow!=null){
                motoRow.startMotoTime = prevMotoRow.stopMotoTime;
                long prevEndTime = dateToLong(prevMotoRow.endDate+" "+prevMotoRow.endTime);
                //время между предыдущим и текущим движением
                motoRow.timeBetween = dateToLong(motoRow.beginDate+" "+motoRow.beginTime) - prevEndTime;
                }else {
                motoRow.startMotoTime = 0;
                motoRow.timeBetween = 0;
                }
                        // Running engine total, so rows of 30 and 45 minutes get stopMotoTime 30
                        // and 75 minutes.
                        motoRow.stopMotoTime = motoRow.startMotoTime+motoRow.motoTime;
            //время стоянки - моточасы - время в движении
                motoRow.stopTime = motoRow.motoTime - motoRow.moveTime;
                //рассчет средней скорости
                if (speedCount!=0){
                motoRow.avgSpeed = speedSum/speedCount;
                    }else {
                motoRow.avgSpeed = 0;
                    }
                motoRow.distance = distance;
                motoRow.endAddress = getAddress(motoRow.endLatitude,motoRow.endLongitude);
                motoRow.endLink = getMapLink(motoRow.endLatitude,motoRow.endLongitude);

                // Rows with motoTime 0 are dropped. A gap above 10,000 ms keeps the row separate,
                // and a shorter gap joins it into the previous row.
                if (motoRow.motoTime!=0){
                if (motoRow.timeBetween>10000){
                rowList.add(motoRow);
                prevMotoRow = motoRow;
                }else {
                //если строки не пустые и разница между рядами не больше 10 секунд
                if (rowList.size()!=0){
                MotoRow prevRow = rowList.get(rowList.size()-1);
                joinRows(motoRow,prevRow);
                rowList.set(rowList.size()-1,prevRow);
                }else {
                rowList.add(motoRow);
                prevMotoRow = motoRow;
                }
                }
                            }
                //обнуление значений
                speedSum = 0;
                // Per-row totals restart here, but prevLatitude and prevLongitude carry on.
                speedCount = 0;
                motoRow = null;
                distance = 0;
                }
            }
        }
        }

        // A track without points still gets an empty list. A track skipped for a missing port gets
        // no entry.
        if (tracker != null){
            resultMap.put(tracker,rowList);
        }
    }

    motoReport.postValue(resultMap);
    Logger.v(Tag,"Generate report finished", WRITE_TO_LOG_DEBUG_INFO);

    if (errorTrackDatas.size()!=0){
        reportResult.postValue(new MotoReportFailure(MOTO_ENGINE_VALUE_ABSENT,report1,errorTrackDatas));
    }else {
        reportResult.postValue(new MotoReportSuccess(MOTO_REPORT_OK,report1,list));
    }
}

/**
 * Works in one of two modes chosen by param_report_type. Filter mode tests one field on each point
 * against a minimum, a maximum, a range, or a percentage change from the previous point, and adds
 * a row for each match. Group mode adds a row for each listed field whenever the interval ends,
 * the date changes, or the last point is reached. With averaging the row holds the interval mean,
 * and otherwise the reading at that point.
 */
private void createParamReport(Report report1, List<TrackData> list){
    Logger.v(Tag,"Generate param report.", WRITE_TO_LOG_DEBUG_INFO);

    HashMap<Commons.DeviceInfo, List<ParamRow>> resultMap = new HashMap<>();
    List<TrackData> errorTrackDatas = new ArrayList<>();
    //тип создаваемого отчета:
    // 0 - по параметру
    // 1 - групповой
    int paramReportType = 0;
    long groupTime = 300000; //5 минут в миллисекундах
    int calcMethod = -1;
    double minVal = 0.0;
    double maxVal = 0.0;
    double processVal = 0.0;
    String paramName = "";
    ArrayList<String> groupFieldsList = new ArrayList<>();
    boolean isAverage = false;


    if (report1.getReportType()== Report.ReportType.PARAMS){
        String paramTypeStr = Objects.toString(report1.getFields().get("param_report_type"),"");
        // A missing type gives 0. A value that is not a number throws and ends the thread with
        // nothing posted.
        paramReportType = (paramTypeStr!=null&&!paramTypeStr.isEmpty())?Integer.parseInt(paramTypeStr):0;

        if (paramReportType == Report.REPORT_PARAM_TYPE_VALUES){
            //групповой отчет
            String groupTimeStr = Objects.toString(report1.getFields().get("param_report_group_type"),"");
            // getInterval turns the group constant into milliseconds.
            groupTime = (groupTimeStr!=null&&!groupTimeStr.isEmpty())?getInterval(Integer.parseInt(groupTimeStr)):300000;
            // param_report_name_list is a JSON array of field names. A missing key reads as
            // "null", which Gson turns into null, so the list stays empty.
            String groupFieldsListString = String.valueOf(report1.getFields().get("param_report_name_list"));
            if (groupFieldsListString!=null&&!groupFieldsListString.isEmpty()){
                ArrayList<String> fieldNames = new Gson().fromJson(groupFieldsListString,ArrayList.class);
                if (fieldNames!=null){
                    groupFieldsList.addAll(fieldNames);
                }
            }
            // The cast needs param_report_avg_check to be a Boolean when present.
            isAverage = (report1.getFields().get("param_report_avg_check")!=null)?(boolean)report1.getFields().get("param_report_avg_check"):false;
        }else {
            //обычный отчет
            String paramNameStr = String.valueOf(report1.getFields().get("param_field_name"));
            // A missing param_field_name becomes the text "null", not an empty string, since
            // String.valueOf(null) gives "null".
            paramName = (paramNameStr!=null&&!paramNameStr.isEmpty())?paramNameStr:"";

            boolean calcMethodModeBool = (report1.getFields().get("param_include_range")!=null)?(boolean)report1.getFields().get("param_include_range"):false;
            // The range flag selects MINMAX. Otherwise the first of minimum, maximum and deviation
            // present in the template wins, so with the flag off and both limits present the
            // method is MIN.
            calcMethod = (calcMethodModeBool)?Report.REPORT_PARAM_CALC_MINMAX:-1;

            String minStr = String.valueOf(report1.getFields().get("param_min_value"));
            if (minStr!=null&&!minStr.isEmpty()){
                minVal = Double.parseDouble(minStr);
                calcMethod = (!calcMethodModeBool&&calcMethod==-1)?Report.REPORT_PARAM_CALC_MIN:calcMethod;
            }
            String maxStr = String.valueOf(report1.getFields().get("param_max_value"));
            if (maxStr!=null&&!maxStr.isEmpty()){
                maxVal = Double.parseDouble(maxStr);
                    calcMethod = (!calcMethodModeBool&&calcMethod==-1)?Report.REPORT_PARAM_CALC_MAX:calcMethod;
            }
            String processStr = String.valueOf(report1.getFields().get("param_deviation"));
            if (processStr!=null&&!processStr.isEmpty()){
                processVal = Double.parseDouble(processStr);
                    calcMethod = (!calcMethodModeBool&&calcMethod==-1)?Report.REPORT_PARAM_CALC_DEVIATION:calcMethod;
            }
        }
    }else {
        Logger.v(Tag,"Stop generating param report.", WRITE_TO_LOG_DEBUG_INFO);
        reportResult.postValue(new ParamReportFailure(PARAM_REPORT_FAILURE,report1,list));
        return;
    }

    for (TrackData trackData : list) {
        if (trackData==null){
            continue;
        }
        List<DeviceModel> pointModels = trackData.getTrackPoints();
        Commons.DeviceInfo tracker = trackData.getTracker();
        // предыдущая точка (своя у каждого трекера)
        DeviceModel pointModel = null;
        List<ParamRow> rowList = new ArrayList<>();

        //если есть точки в треке
        if (pointModels!=null&&pointModels.size()!=0){

        // In filter mode each point is tested on its own, except deviation, which compares with
        // the previous processed point.
        if (paramReportType==Report.REPORT_PARAM_TYPE_FILTER){
        for (DeviceModel model : pointModels) {
            double prevParamValue;
            double paramValue;
            //пропуск точек с нулевыми координатами
            if (model.getLatitude()==0&&model.getLongitude()==0){
                Logger.d(Tag,"Null coords. Point skipped", WRITE_TO_LOG_DEBUG_INFO);
                continue;
            }

            if (calcMethod == Report.REPORT_PARAM_CALC_MIN){
                paramValue = 0.0;
                try {
                    paramValue = getValueFromInputPort(model,paramName);
                }catch (NumberFormatException e){
                    Logger.e(Tag,"Error of converting param value.",WRITE_TO_LOG_DEBUG_INFO);
                }catch (NullPointerException exc){
                    Logger.e(Tag,"Error of converting param value. Null pointer",WRITE_TO_LOG_DEBUG_INFO);
                }
                // Min mode reports values strictly below minVal. A point where the field is
                // missing reads as 0.0, so such a point is reported whenever minVal is above 0.
                if (paramValue < minVal){
                    ParamRow row = new ParamRow();
                    row.setReportType(paramReportType);
                    row.setCalcMethod(calcMethod);
                    row.setUslovie("Min < "+String.format("%.2f",minVal));
                    row.setParamName(paramName);
                    row.setParamValue(paramValue);
                    row.setDate(model.getDate());
                    row.setTime(model.getTime());
                    row.setLatitude(model.getLatitude());
                    row.setLongitude(model.getLongitude());
                    row.setAddress(getAddress(model.getLatitude(),model.getLongitude()));
                    row.setLink(getMapLink(model.getLatitude(),model.getLongitude()));
                    rowList.add(row);
                }
            }
            // Max mode reports values strictly above maxVal.
            if (calcMethod == Report.REPORT_PARAM_CALC_MAX){
                paramValue = 0.0;
                try {
                    paramValue = getValueFromInputPort(model,paramName);
                }catch (NumberFormatException e){
                    Logger.e(Tag,"Error of converting param value.",WRITE_TO_LOG_DEBUG_INFO);
                }
                if (paramValue > maxVal){
                    ParamRow row = new ParamRow();
                    row.setReportType(paramReportType);
                    row.setCalcMethod(calcMethod);
                    row.setUslovie("Max > "+String.format("%.2f",maxVal));
                    row.setParamName(paramName);
                    row.setParamValue(paramValue);
                    row.setDate(model.getDate());
                    row.setTime(model.getTime());
                    row.setLatitude(model.getLatitude());
                    row.setLongitude(model.getLongitude());
                    row.setAddress(getAddress(model.getLatitude(),model.getLongitude()));
                    row.setLink(getMapLink(model.getLatitude(),model.getLongitude()));
                    rowList.add(row);
                }
            }
            if (calcMethod == Report.REPORT_PARAM_CALC_MINMAX){
                paramValue  = 0.0;
                try {
                    paramValue = getValueFromInputPort(model,paramName);
                }catch (NumberFormatException e){
                    Logger.e(Tag,"Error of converting param value.",WRITE_TO_LOG_DEBUG_INFO);
                }
                // Range mode includes both limits, unlike the strict tests of min and max mode.
                if (paramValue >= minVal&&paramValue<=maxVal){
                    ParamRow row = new ParamRow();
                    row.setReportType(paramReportType);
                    row.setCalcMethod(calcMethod);
                    row.setUslovie(String.format("%.2f",minVal)+" < V < "+String.format("%.2f",maxVal));
                    row.setParamName(paramName);
                    row.setParamValue(paramValue);
                    row.setDate(model.getDate());
                    row.setTime(model.getTime());
                    row.setLatitude(model.getLatitude());
                    row.setLongitude(model.getLongitude());
                    row.setAddress(getAddress(model.getLatitude(),model.getLongitude()));
                    row.setLink(getMapLink(model.getLatitude(),model.getLongitude()));
                    rowList.add(row);
                }
            }
            if (calcMethod == Report.REPORT_PARAM_CALC_DEVIATION){
                //процентное отклонение
                paramValue  = 0.0;
                prevParamValue = 0.0;
                try {
                    paramValue = getValueFromInputPort(model,paramName);
                    // pointModel is the tracker's previous processed point. It is null only for the
                    // first point of the track, and that point can never produce a deviation row.
                    if (pointModel!=null){
                        prevParamValue = getValueFromInputPort(pointModel,paramName);
                    }
                }catch (NumberFormatException e){
                    Logger.e(Tag,"Error of converting param value.",WRITE_TO_LOG_DEBUG_INFO);
                }
                // Deviation is |new - prev| / prev * 100, and it must exceed param_deviation. Prev
                // 50 and new 56 give 12 %, reported when the limit is 10. A previous value of 0
                // gives Infinity for any nonzero new value, so a row is added. 0 followed by 0
                // gives NaN and no row.
                if (pointModel!=null&&Math.abs((paramValue - prevParamValue)/prevParamValue*100.0)>processVal){
                    ParamRow row = new ParamRow();
                    row.setReportType(paramReportType);
                    row.setCalcMethod(calcMethod);
                    row.setUslovie("+/-"+String.format("%.2f",processVal)+"%");
                    row.setParamName(paramName);
                    row.setParamValue(paramValue);
                    row.setPrevValue(prevParamValue);
                    row.setDate(model.getDate());
                    row.setTime(model.getTime());
                    row.setLatitude(model.getLatitude());
                    row.setLongitude(model.getLongitude());
                    row.setAddress(getAddress(model.getLatitude(),model.getLongitude()));
                    row.setLink(getMapLink(model.getLatitude(),model.getLongitude()));
                    rowList.add(row);
                }
            }

            // pointModel follows the last processed point. Zero-coordinate points never become it.
            pointModel = model;
        }
        }else{
            // rateArray holds one running sum per group field, and rateTime is the count of inner
            // points shared by all fields.
            double[] rateArray = new double[groupFieldsList.size()];
            int rateTime = 0;
            //групповой отчет
            if (groupFieldsList.size()!=0){
                long groupStartTime = 0; //время старта группового интервала
                for (int i=0;i<pointModels.size();i++){
                    DeviceModel model = pointModels.get(i);
                    if (model.getLatitude()==0&&model.getLongitude()==0){
                        Logger.d(Tag,"Null coords. Point skipped", WRITE_TO_LOG_DEBUG_INFO);
                        continue;
                    }
                    // At each boundary point a row is added for every listed field, with present
                    // false when the point lacks that field.
                    for (int k=0;k<groupFieldsList.size();k++){
                        String fieldName = groupFieldsList.get(k);
                        HashMap<String,Object> fieldsMap = model.getDiffFields();
                        //условие - тек. точка содержит определенное поле
                        if (fieldsMap.containsKey(fieldName.trim())){
                            double fieldValue =0.0;
                            try {
                                fieldValue = getValueFromInputPort(model,fieldName.trim());
                                // The first point of a new day is left out of the closing day's sums.
                                if (isAverage&&(pointModel==null||pointModel.getDate().equals(model.getDate()))){
                                    rateArray[k] = rateArray[k] + fieldValue;
                                }
                            }catch (NumberFormatException e){
                                Logger.e(Tag,"Error of converting param value.",WRITE_TO_LOG_DEBUG_INFO);
                            }
                            if (groupStartTime==0||
                                    (dateToLong(model.getDate()+" "+model.getTime())-groupStartTime>=groupTime)||
                                    (pointModel!=null&&!pointModel.getDate().equals(model.getDate()))||
                                    i==pointModels.size()-1){
                                // A date change closes the previous day. The row therefore takes
                                // the date, time, reading and position of the previous point, not this one.
                                if (pointModel!=null&&!pointModel.getDate().equals(model.getDate())){
                                ParamRow row = new ParamRow();
                                row.setReportType(paramReportType);
                                row.setCalcMethod(calcMethod);
                                row.setParamName(fieldName);
                                // With averaging on, the value is the field's sum over the day's
                                // last interval divided by rateTime. On the first boundary of a
                                // run groupStartTime is still 0, so the raw reading is used. When
                                // rateTime is 0 the day's last point has already closed its interval,
                                // and no row is added.
                                if (isAverage&&groupStartTime!=0){
                                    if (rateTime==0) {
                                        continue;
                                    }
                                    row.setParamValue(rateArray[k] / rateTime);
                                }else {
                                    row.setParamValue(getValueFromInputPort(pointModel,fieldName.trim()));
                                }
                                row.setDate(pointModel.getDate());
                                row.setTime(pointModel.getTime());
                                row.setLatitude(pointModel.getLatitude());
                                row.setLongitude(pointModel.getLongitude());
                                row.setAddress(getAddress(pointModel.getLatitude(),pointModel.getLongitude()));
                                row.setLink(getMapLink(pointModel.getLatitude(),pointModel.getLongitude()));

                                rowList.add(row);
                            }else{
                                // With averaging, an interval that starts at some point, has inner
                                // readings 4 and 6 (rateTime 2), and closes with 8 sums to 18. The
                                // row shows 18 / 3 = 6. The starting point's own reading was
                                // cleared when the interval opened.
                                ParamRow row = new ParamRow();
                                row.setReportType(paramReportType);
                                row.setCalcMethod(calcMethod);
                                row.setParamName(fieldName);
                                // The interval's sum holds its rateTime inner points and this
                                // closing point.
                                if (isAverage&&groupStartTime!=0){
                                    row.setParamValue(rateArray[k]/(rateTime+1));
                                }else {
                                    row.setParamValue(fieldValue);
                                }
                                row.setDate(model.getDate());
                                row.setTime(model.getTime());
                                row.setLatitude(model.getLatitude());
                                row.setLongitude(model.getLongitude());
                                row.setAddress(getAddress(model.getLatitude(),model.getLongitude()));
                                row.setLink(getMapLink(model.getLatitude(),model.getLongitude()));

                                rowList.add(row);
                            }
                        }
                        }else {
                            //если тек. точка не содержит указанного значения
                            if (groupStartTime==0||
                                    (dateToLong(model.getDate()+" "+model.getTime())-groupStartTime>=groupTime)||
                                    (pointModel!=null&&!pointModel.getDate().equals(model.getDate()))||
                                    i==pointModels.size()-1){

                                // Rows for a missing field carry only name, date, time and present
                                // false. Value and position stay at their defaults.
                                if (pointModel!=null&&!pointModel.getDate().equals(model.getDate())){
                                ParamRow row = new ParamRow();
                                row.setReportType(paramReportType);
                                row.setCalcMethod(calcMethod);
                                row.setParamName(fieldName);
                                row.setDate(pointModel.getDate());
                                row.setTime(pointModel.getTime());
                                row.setPresent(false);

                                rowList.add(row);
                            }else {
                                ParamRow row = new ParamRow();
                                row.setReportType(paramReportType);
                                row.setCalcMethod(calcMethod);
                                row.setParamName(fieldName);
                                row.setDate(model.getDate());
                                row.setTime(model.getTime());
                                row.setPresent(false);
                                rowList.add(row);
                                }
                            }
                        }
                    }
                    // This is the same boundary test used for each field above, so per-field rows
                    // and interval resets happen on the same points. A point is a boundary when it
                    // is the first point, when groupTime milliseconds have passed since
                    // groupStartTime, when its date differs from the previous point, or when it
                    // is the last point of pointModels.
                    if (groupStartTime==0||
                            (dateToLong(model.getDate()+" "+model.getTime())-groupStartTime>=groupTime)||
                            (pointModel!=null&&!pointModel.getDate().equals(model.getDate()))||
                            i==pointModels.size()-1){

                        // On a date change the interval is reset and i steps back, so this point
                        // is visited again as the first point of the new day and opens its
                        // interval. pointModel is already this point on that second visit, so the
                        // date test fails and the point takes the normal branch.
                        if (pointModel!=null&&!pointModel.getDate().equals(model.getDate())){
                        //смена даты: точка обрабатывается повторно в новом интервале
                        groupStartTime = 0;
                        i = i - 1;
                        for (int z=0;z<rateArray.length;z++){
                            rateArray[z] = 0;
                        }
                        rateTime = 0;
                    }else {
                        //начало нового интервала группировки
                        groupStartTime = dateToLong(model.getDate()+" "+model.getTime());
                        // The boundary point opens the next interval, and the sums restart at 0
                        // after it. Its reading was counted only in the interval it closed.
                        for (int z=0;z<rateArray.length;z++){
                            rateArray[z] = 0;
                        }
                        rateTime = 0;
                    }
                    }else{
                        // rateTime counts the points that fall between two boundaries and is
                        // shared by all fields. It is the divisor for averages (with one added for
                        // the closing point), while rateArray keeps a separate sum for each field.
                        rateTime = rateTime + 1;
                    }
                        // Advances on every processed point, including the one visited twice at a
                        // date change.
                        pointModel = model;
                    }
            }
            }

            // Tracks with no points get no entry in the result map.
            if (tracker != null){
            resultMap.put(tracker,rowList);
        }
        }
    }

    paramReport.postValue(resultMap);
    Logger.v(Tag,"Generate report finished", WRITE_TO_LOG_DEBUG_INFO);

    if (errorTrackDatas.size()!=0){
        reportResult.postValue(new ParamReportFailure(PARAM_REPORT_FAILURE,report1,errorTrackDatas));
    }else {
        reportResult.postValue(new ParamReportSuccess(PARAM_REPORT_OK,report1,list));
    }
}

/**
 * Type 0 builds one row per stationary object, either all objects or only those in
 * stat_obj_assinged, and records each stay of the track inside each object's radius. Any other
 * type builds a single row for the tracker, with its stays inside the radius of one selected
 * object. The radius comes from stat_radius in kilometres, 1 by default. Tracks with no points are
 * left out of the result map.
 */
private void createStatReport(Report report1, List<TrackData> list, StatObjects statObjects){
    Logger.v(Tag,"Generate geozone report.", WRITE_TO_LOG_DEBUG_INFO);

    HashMap<Commons.DeviceInfo, List<StatRow>> resultMap = new HashMap<>();
    List<TrackData> errorTrackDatas = new ArrayList<>();

    double radius = 1;
    int type = 0;
    int selectMode = 0;

    Set<String> objList = new HashSet<>();
    List<StatObject> objects = new ArrayList<>();

    if (report1.getReportType()== Report.ReportType.STATS){
        String typeString = Objects.toString(report1.getFields().get("stat_report_type"),"");
        // stat_report_type, stat_calc_type and stat_radius are parsed directly. A value that is
        // not a number throws and ends the thread with nothing posted.
        type = (typeString!=null&&!typeString.isEmpty())?Integer.parseInt(typeString):0;
        String selectedString = Objects.toString(report1.getFields().get("stat_calc_type"),"");
        selectMode = (selectedString!=null&&!selectedString.isEmpty())?Integer.parseInt(selectedString):0;

        String radiusStr = Objects.toString(report1.getFields().get("stat_radius"),"");
        radius = (radiusStr!=null&&!radiusStr.isEmpty())?Double.parseDouble(radiusStr):1;
        // stat_obj_assinged is a JSON array of ids that Gson reads into a Set, and each id is
        // compared with the object id as a string. A parse error switches to all objects.
        String selObjString = (String)report1.getFields().get("stat_obj_assinged");
        if (selObjString!=null&&!selObjString.isEmpty()){
            try {
                objList = new Gson().fromJson(selObjString,Set.class);
            }catch (Exception e){
                Logger.e(Tag,"Error of load selected stat objects from json. Set all objects state mode.", WRITE_TO_LOG_DEBUG_INFO);
                e.printStackTrace();
                selectMode = Report.REPORT_STAT_CALC_ALL;
            }
        }

    }else {
        Logger.v(Tag,"Stop generating stat report.", WRITE_TO_LOG_DEBUG_INFO);
        reportResult.postValue(new StatReportFailure(STAT_REPORT_FAILURE,report1,list));
        return;
    }

    // With a null StatObjects or list, objects stays empty. Type 0 then has no rows, and the other
    // type uses an object at 0,0.
    if (statObjects!=null&&statObjects.getList()!=null){
        objects.addAll(statObjects.getList());
    }

    for (TrackData trackData : list) {
        if (trackData==null){
            continue;
        }
        List<DeviceModel> pointModels = trackData.getTrackPoints();
        Commons.DeviceInfo tracker = trackData.getTracker();
        // предыдущая точка (своя у каждого трекера)
        DeviceModel pointModel = null;
        List<StatRow> rowList = new ArrayList<>();

        //если есть точки в треке
        if (pointModels!=null&&pointModels.size()!=0){
            if (type == 0){
                //по объекта (сколько в какой объект попал трек)
                for (StatObject statObject : objects) {
                    // In selected mode an object is added once if its id is in objList. Every
                    // other mode adds every object.
                    if (selectMode==Report.REPORT_STAT_CALC_SELECTED){
                        for (String stringId : objList) {
                            if (stringId.equals(String.valueOf(statObject.getId()))){
                                StatRow statRow = new StatRow();
                                statRow.setName(statObject.getName());
                                statRow.setLatitude(statObject.getLat());
                                statRow.setLongitude(statObject.getLon());
                                statRow.setAddress(getAddress(statRow.getLatitude(),statRow.getLongitude()));
                                statRow.setLink(getMapLink(statRow.getLatitude(),statRow.getLongitude()));
                                statRow.setRadius(radius);
                                rowList.add(statRow);
                                break;
                            }
                        }
                    }else {
                        StatRow statRow = new StatRow();
                        statRow.setName(statObject.getName());
                        statRow.setLatitude(statObject.getLat());
                        statRow.setLongitude(statObject.getLon());
                        statRow.setAddress(getAddress(statRow.getLatitude(),statRow.getLongitude()));
                        statRow.setLink(getMapLink(statRow.getLatitude(),statRow.getLongitude()));
                        statRow.setRadius(radius);
                        rowList.add(statRow);
                    }
                }
                // Each point is tested against every row, and pointModel moves on only after all
                // rows have seen the point.
                for (DeviceModel model : pointModels) {
                    if (model.getLatitude()==0&&model.getLongitude()==0){
                        Logger.d(Tag,"Null coords. Point skipped", WRITE_TO_LOG_DEBUG_INFO);
                        continue;
                    }
                    for (StatRow statRow : rowList) {
                        // Entering a radius opens a new event. If the first point of the track is
                        // already inside, the event is marked startInRadius. Leaving the radius
                        // closes the row's last event with the exit point and the time inside. An
                        // event still open when the track ends keeps empty stop fields and
                        // timeInside 0.
                        if (isInRadius(statRow,model)){
                            //если точка входит в зону
                            if (pointModel==null){

                                StatEvent statEvent = statRow.createEvent();
                                statEvent.setStartDate(model.getDate());
                                statEvent.setStartTime(model.getTime());
                                statEvent.setInputLat(model.getLatitude());
                                statEvent.setInputLon(model.getLongitude());
                                statEvent.setInputAddress(getAddress(statEvent.getInputLat(),statEvent.getInputLon()));
                                statEvent.setInputLink(getMapLink(statEvent.getInputLat(),statEvent.getInputLon()));
                                statEvent.setStartInRadius(true);
                            }else {
                                if (!isInRadius(statRow,pointModel)){
                                    StatEvent statEvent = statRow.createEvent();
                                    statEvent.setStartDate(model.getDate());
                                    statEvent.setStartTime(model.getTime());
                                    statEvent.setInputLat(model.getLatitude());
                                    statEvent.setInputLon(model.getLongitude());
                                    statEvent.setInputAddress(getAddress(statEvent.getInputLat(),statEvent.getInputLon()));
                                    statEvent.setInputLink(getMapLink(statEvent.getInputLat(),statEvent.getInputLon()));
                                }
                            }
                        }else {
                            //если точка не входит в зону
                            if (pointModel!=null){
                                StatEvent statEvent = statRow.getLastEvent();
                                if (statEvent!=null&&isInRadius(statRow,pointModel)){
                                    statEvent.setStopDate(model.getDate());
                                    statEvent.setStopTime(model.getTime());
                                    statEvent.setOutputLat(model.getLatitude());
                                    statEvent.setOutputLon(model.getLongitude());
                                    statEvent.setOutputAddress(getAddress(statEvent.getOutputLat(),statEvent.getOutputLon()));
                                    statEvent.setOutputLink(getMapLink(statEvent.getOutputLat(),statEvent.getOutputLon()));

                                    long dateFrom = dateToLong(statEvent.getStartDate()+" "+statEvent.getStartTime());
                                    long dateTo = dateToLong(statEvent.getStopDate()+" "+statEvent.getStopTime());
                                    statEvent.setTimeInside(dateTo - dateFrom);
                                }
                            }
                        }
                    }
                    pointModel = model;
                }

            }else {
                if (pointModels.size()==0){
                    continue;
                }
                //по обьекту (в какое время ТС вошло и вышло из заданной зоны)

                StatRow currentStatRow = new StatRow();
                // tracker must not be null in this mode, because its name and IMEI are read here.
                currentStatRow.setName(tracker.GetDeviceName());
                currentStatRow.setImei(tracker.getImei());

                StatRow zoneStatRow = new StatRow();
                // Each match overwrites zoneStatRow, so with several selected objects the last one
                // found in objects is used. With none, zoneStatRow stays at latitude 0, longitude
                // 0 and radius 1.
                for (StatObject statObject : objects) {
                    for (String stringId : objList) {
                        if (stringId.equals(String.valueOf(statObject.getId()))){
                            zoneStatRow.setName(statObject.getName());
                            zoneStatRow.setLatitude(statObject.getLat());
                            zoneStatRow.setLongitude(statObject.getLon());
                            zoneStatRow.setAddress(getAddress(zoneStatRow.getLatitude(),zoneStatRow.getLongitude()));
                            zoneStatRow.setLink(getMapLink(zoneStatRow.getLatitude(),zoneStatRow.getLongitude()));
                            zoneStatRow.setRadius(radius);
                            break;
                        }
                    }
                }

                for (DeviceModel model : pointModels) {
                    if (model.getLatitude()==0&&model.getLongitude()==0){
                        Logger.d(Tag,"Null coords. Point skipped", WRITE_TO_LOG_DEBUG_INFO);
                        continue;
                    }
                    if (isInRadius(zoneStatRow,model)){
                        //если точка входит в зону
                        if (pointModel==null){
                            StatEvent statEvent = currentStatRow.createEvent();
                            statEvent.setStartDate(model.getDate());
                            statEvent.setStartTime(model.getTime());
                            statEvent.setInputLat(model.getLatitude());
                            statEvent.setInputLon(model.getLongitude());
                            statEvent.setInputAddress(getAddress(statEvent.getInputLat(),statEvent.getInputLon()));
                            statEvent.setInputLink(getMapLink(statEvent.getInputLat(),statEvent.getInputLon()));
                            statEvent.setStartInRadius(true);
                        }else {
                            if (!isInRadius(zoneStatRow,pointModel)){
                                StatEvent statEvent = currentStatRow.createEvent();
                                statEvent.setStartDate(model.getDate());
                                statEvent.setStartTime(model.getTime());
                                statEvent.setInputLat(model.getLatitude());
                                statEvent.setInputLon(model.getLongitude());
                                statEvent.setInputAddress(getAddress(statEvent.getInputLat(),statEvent.getInputLon()));
                                statEvent.setInputLink(getMapLink(statEvent.getInputLat(),statEvent.getInputLon()));
                            }
                        }
                    }else {
                        //если точка не входит в зону
                        if (pointModel!=null){
                            StatEvent statEvent = currentStatRow.getLastEvent();
                            // An exit closes the last event only if the previous point was inside,
                            // so leaving without a recorded entry changes nothing.
                            if (statEvent!=null&&isInRadius(zoneStatRow,pointModel)){
                                statEvent.setStopDate(model.getDate());
                                statEvent.setStopTime(model.getTime());
                                statEvent.setOutputLat(model.getLatitude());
                                statEvent.setOutputLon(model.getLongitude());
                                statEvent.setOutputAddress(getAddress(statEvent.getOutputLat(),statEvent.getOutputLon()));
                                statEvent.setOutputLink(getMapLink(statEvent.getOutputLat(),statEvent.getOutputLon()));

                                long dateFrom = dateToLong(statEvent.getStartDate()+" "+statEvent.getStartTime());
                                long dateTo = dateToLong(statEvent.getStopDate()+" "+statEvent.getStopTime());
                                statEvent.setTimeInside(dateTo - dateFrom);
                            }
                        }
                    }
                    pointModel = model;
                }
                // The tracker gets one row holding all of its stays.
                rowList.add(currentStatRow);
            }
            if (tracker != null){
                resultMap.put(tracker,rowList);
            }
        }
    }

    statReport.postValue(resultMap);
    Logger.v(Tag,"Generate report finished", WRITE_TO_LOG_DEBUG_INFO);

    if (errorTrackDatas.size()!=0){
        reportResult.postValue(new StatReportFailure(STAT_REPORT_FAILURE,report1,errorTrackDatas));
    }else {
        reportResult.postValue(new StatReportSuccess(STAT_REPORT_OK,report1,list));
    }
}

/**
 * Works only for OIL templates. In sensor mode it reads the fuel level from port oil_input_num and
 * lists the first nonzero reading, each refuel or drain found across a stop, and the last nonzero
 * reading. A stop starts at a point with speed at most 3. The level there is compared with the
 * first later nonzero reading at speed above 3. A change larger than oil_input_change_value, 10 by
 * default, becomes FUEL when the level rose and DROP when it fell.
 */
private void createOilSensorReport(Report report1, List<TrackData> list){
    HashMap<Commons.DeviceInfo, List<OilSensorRow>> resultMap = new HashMap<>();
    Logger.v(Tag,"Generate oil sensor report.", WRITE_TO_LOG_DEBUG_INFO);
    List<TrackData> errorTrackDatas = new ArrayList<>();

    int oilMode = FIELD_PRESENT;
    double oilChargeDropValue = 10;
    String port = "";

    if (report1.getReportType()==Report.ReportType.OIL){
        // For an OIL template not in sensor mode, port stays empty. isFieldPresent then reports
        // FIELD_ABSENT, and every track with points fails with OIL_PORT_NAME_IS_ABSENT.
        if (getOilType(report1)==Report.REPORT_OIL_TYPE_SENSOR){
            String portString = Objects.toString(report1.getFields().get("oil_input_num"),"");
            if (portString.isEmpty()){
                reportResult.postValue(new OilReportFailure(OIL_PORT_NAME_IS_EMPTY,report1,list));
                return;
            }else {
                port = portString;
            }
            try {
            // The threshold comes from the template, or from field slot 1 when the template lacks
            // the key. A value that is not a number keeps 10. A key missing in both places reads
            // as "null", fails to parse, and also keeps 10.
            String valueString = String.valueOf(report1.getFields().containsKey("oil_input_change_value")?report1.getFields().get("oil_input_change_value"):getFields(1).get("oil_input_change_value"));
            oilChargeDropValue = (!valueString.isEmpty())?Double.parseDouble(valueString):10;
        }catch (NumberFormatException e){
            e.printStackTrace();
            Logger.e(Tag,"Error of parsing oil change value. "+e.getMessage()+". Set default value is 10",WRITE_TO_LOG_DEBUG_INFO);
        }
        }
    }else {
        reportResult.postValue(new OilReportFailure(OIL_REPORT_FAILURE,report1,list));
        return;
    }

    // metric is declared outside the tracker loop, so a track with no nonzero reading keeps the
    // metric found for an earlier track.
    String metric = "";

    double prevLatitude = 0;
    double prevLongitude = 0;

    for (TrackData trackData : list) {
        if (trackData==null){
            continue;
        }
        List<DeviceModel> pointModels = trackData.getTrackPoints();
        Commons.DeviceInfo tracker = trackData.getTracker();
        List<OilSensorRow> rowList = new ArrayList<>();
        double distance = 0;
        double oilVolume = 0.0;
        boolean isStop = false;
        double stopLatitude = 0;
        double stopLongitude = 0;

        //строка последнего значения датчика
        OilSensorRow lastRow = null;

        //если есть точки в треке
        if (pointModels!=null&&pointModels.size()!=0){
            // Only the first point decides whether the port exists for the whole track. oilMode
            // keeps the status of the last track that failed it, and that status picks the failure
            // code at the end.
            int portMode = isFieldPresent(port,pointModels.get(0));
            if (portMode!=FIELD_PRESENT){
                oilMode = portMode;
                errorTrackDatas.add(trackData);
                continue;
            }
            //поиск последней точки с ненулевым значением датчика
            int lastPoint = 0;
            // Scans from the end for the last nonzero reading. That point becomes lastRow and sets
            // lastPoint, the last index processed below.
            for (int i=pointModels.size()-1;i>=0;i--){
                DeviceModel stepModel = pointModels.get(i);
                double valueFromInput = getValueFromInputPort(stepModel,port);

                if (valueFromInput!=0){
                lastRow = createOilSensorRow(stepModel,valueFromInput);
                metric = getOilMetric(stepModel,port);
                lastRow.setMetric(metric);
                lastPoint = i;
                break;
                }
            }
            OilSensorRow prevRow = null;
            // With no nonzero reading lastPoint stays 0, so only the first point is processed and
            // no row is made. If the only nonzero reading is at index 0, the first row is written
            // but no final row.
            for (int i=0;i<=lastPoint;i++){
                DeviceModel model = pointModels.get(i);
                if (!port.isEmpty()){
                    //получение значения объема в определенном порту для каждого шага
                    double valueFromPort = getValueFromInputPort(model,port);

                    //если точка нулевые значения скорости и точка на стоянке
                    if ((model.getSpeed()==0||model.getSpeed()<=3)&&!isStop){
                        //координаты начала стоянки
                        stopLatitude = model.getLatitude();
                        stopLongitude = model.getLongitude();
                        //первые значения бака записываем после постановки на стоянку.
                        oilVolume = getValueFromInputPort(model,port);
                        isStop = true;
                    }
                    // The level at the start of a stop is the reading at the first slow point,
                    // which is 0 if the port has no value there. Later slow points in the same
                    // stop do not update it.
                    Logger.d(Tag,"Check stop event. Value = "+isStop+". Oil vol = "+oilVolume, WRITE_TO_LOG_DEBUG_INFO);

                    // Distance grows only while the vehicle is not stopped and starts at 0 for each
                    // tracker. Each row therefore carries the tracker's running total up to that point,
                    // not the distance since the previous row.
                    if (prevRow!=null&&prevLatitude!=0&&prevLongitude!=0&&!isStop){
                        distance = distance + distanceBetween(model,prevLatitude,prevLongitude);
                    }
                    // Rows are made only at points with a nonzero reading. The first such point
                    // writes a plain row with distance 0.
                    if (valueFromPort!=0){
                    if (prevRow==null){
                        Logger.d(Tag,"Create first row for oil rate.", WRITE_TO_LOG_DEBUG_INFO);
                            prevRow = createOilSensorRow(model,valueFromPort);
                            prevRow.setMetric(metric);

                            saveOilRow(rowList,0,prevRow);
                        }else {
                            Logger.d(Tag,"Check point on charge/discharge.", WRITE_TO_LOG_DEBUG_INFO);
                            // Leaving the stop is detected at the next point with speed above 3
                            // and a nonzero reading.
                            if (model.getSpeed()>3&&isStop){
                                double newOilValue = getValueFromInputPort(model,port);
                                Logger.d(Tag,"Stop event changed on move. Oil vol = "+newOilValue, WRITE_TO_LOG_DEBUG_INFO);
                                // difference is the level at the stop minus the level after it. 40
                                // before and 65 after give -25, a FUEL event of 25 when the
                                // threshold is 10. A difference of exactly 10 is not an event.
                                double difference = oilVolume - newOilValue;
                                if (Math.abs(difference)>oilChargeDropValue){
                                    int event = 0;

                                    if (difference<0){
                                        //заправка
                                        event = OilSensorRow.OIL_EVENT_FUEL;
                                    }else {
                                        //слив топлива
                                        event = OilSensorRow.OIL_EVENT_DROP;
                                    }
                                    // The event row takes its time and reading from the departure
                                    // point, but its coordinates and address from the start of the
                                    // stop.
                                    prevRow = createOilSensorRow(model,valueFromPort);
                                    //устанавливаем координаты стоянки у записи
                                    prevRow.setLatitude(stopLatitude);
                                    prevRow.setLongitude(stopLongitude);
                                    prevRow.setAddress(getAddress(stopLatitude,stopLongitude));
                                    prevRow.setEvent(event);
                                    prevRow.setEventVol(Math.abs(difference));
                                    prevRow.setBeforeVol(oilVolume);
                                    prevRow.setAfterVol(newOilValue);

                                    Logger.d(Tag,"Set new event charge/discharge.\n"+
                                            "Event type = "+((event==OilSensorRow.OIL_EVENT_FUEL)?"Charge":"Discharge")+"\n"+
                                            "Fuel difference = "+prevRow.getEventVol()+"\n"+
                                            "Address: "+prevRow.getAddress(), WRITE_TO_LOG_DEBUG_INFO);
                                    prevRow.setMetric(metric);

                                    saveOilRow(rowList,distance,prevRow);
                                }
                                // The stop ends at this point whether or not an event was found.
                                isStop = false;
                            }
                        }
                    }
                    prevLatitude = model.getLatitude();
                    prevLongitude = model.getLongitude();
                    Logger.d(Tag,"Rows size = "+rowList.size(), WRITE_TO_LOG_DEBUG_INFO);
                }

                // The final row repeats the last nonzero reading with the distance so far. When
                // lastPoint is not 0 the backward scan has already set lastRow.
                if (lastPoint!=0&&i==lastPoint){
                    if (lastRow==null){
                    lastRow = createOilSensorRow(model,getValueFromInputPort(model,port));
                    }
                    lastRow.setMetric(metric);

                    saveOilRow(rowList,distance,lastRow);
                    }
            }
            if (tracker != null){
                resultMap.put(tracker,rowList);
            }
        }
    }

    oilSensorReport.postValue(resultMap);
    Logger.v(Tag,"Generate report finished", WRITE_TO_LOG_DEBUG_INFO);

    // oilMode is then FIELD_ABSENT or FIELD_FORMAT_ERROR, taken from the last failing track, so
    // exactly one failure is posted.
    if (errorTrackDatas.size()!=0){
        if (oilMode==FIELD_ABSENT){
            reportResult.postValue(new OilReportFailure(OIL_PORT_NAME_IS_ABSENT,report1,errorTrackDatas));
        }
        if (oilMode==FIELD_FORMAT_ERROR){
            reportResult.postValue(new OilReportFailure(OIL_PORT_NAME_FORMAT_ERROR,report1,errorTrackDatas));
        }
    }else {
        reportResult.postValue(new OilReportSuccess(OIL_PORT_NAME_OK,report1,list));
    }
}

/**
 * Stamps the tracker's running distance on the row as it is stored.
 */
private void saveOilRow(List<OilSensorRow> rows, double distance, OilSensorRow row){
    row.setDistance(distance);
    rows.add(row);
}

/**
 * Row at the point's time and position with the given reading. The address stays empty except on
 * event rows.
 */
private OilSensorRow createOilSensorRow(DeviceModel model, double vol){
    OilSensorRow row = new OilSensorRow();

    row.setVol(vol);
    row.setDate(model.getDate());
    row.setTime(model.getTime());
    row.setLatitude(model.getLatitude());
    row.setLongitude(model.getLongitude());

    return row;
}

/**
 * An input of -1 is always off. With a threshold (moreValue not -1) the engine is on when input is
 * at least the threshold, so threshold 12 gives on for 12.5 and off for 11.9. Otherwise it is on
 * only when input equals engineOnValue. The off test runs afterwards, so when both values are
 * equal the engine reads as off.
 */
public static boolean isEngineStart(double engineOnValue,double engineOffValue, double moreValue, double inputValue){
    boolean isStart = false;

    if (inputValue!=-1){
        if (moreValue!=-1){
            if (inputValue >= moreValue){
                isStart = true;
            }
        }else {
            if (inputValue == engineOnValue){
                isStart = true;
            }
            if (inputValue == engineOffValue){
                isStart = false;
            }
        }
    }

    return isStart;
}

}
