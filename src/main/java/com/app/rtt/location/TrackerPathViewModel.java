/*
 * Keeps the state of a map screen that shows a road route between a start and a stop point, and
 * loads the data that screen needs. The data covers OSRM routes, the ordered parameters of the top
 * panel, device models parsed from text, the sizes of the track cache folders and a device
 * geozone. Each loader does its work off the calling thread and hands the result back through
 * postValue on a LiveData that the UI reads via the getters. Route requests pass through one
 * single-thread executor and compare the new points with the last points stored here, so a route
 * is fetched again only when a point leaves the current road. The remaining plain fields only hold
 * screen modes and flags between calls.
 */
package com.app.rtt.location;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.StrictMode;

import androidx.cardview.widget.CardView;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.app.rtt.deivcefragments.Tracker;
import com.app.rtt.settings.dao.TopParamsDao;
import com.app.rtt.settings.dao.TopParamsDb;
import com.app.rtt.settings.dao.TopSheetParam;
import com.app.rtt.statobjects.StatObjectsViewModel;
import com.app.rtt.viewer.App_Application;
import com.app.rtt.viewer.DeviceModel;
import com.app.rtt.viewer.GeoZone;
import com.app.rtt.viewer.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.logger.Logger;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.osmdroid.bonuspack.routing.OSRMRoadManager;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.util.GeoPoint;

/**
 * TrackerPathViewModel
 * Класс ViewModel для упрощения хранения данных и их обработки
 * Для событий используются MutableLiveData
 */

public class TrackerPathViewModel extends AndroidViewModel {

    /**
     * Class name used as the log tag by every Logger call and by the network check in getOsmPath.
     */
    private final String Tag = getClass().getName();

    /**
     * Values kept in deviceSelectMode; this class stores them and never branches on them.
     */
    public static final int DEVICE_SELECT_MODE = 1;
    public static final int DEVICE_SELECT_MULTILIST = 2;

    /**
     * Values kept in createZoneMode; ZONE_EMPTY is its starting value.
     */
    public static final int ZONE_EMPTY = -1;
    public static final int ZONE_STANDART_MODE = 1;
    public static final int ZONE_QUICK_MODE = 2;

    /**
     * Starts at -1 and is changed only through setPointType.
     */
    private int pointType = -1;
    /**
     * Point names passed to checkPointMoved; only POINT_STOP picks the last route point, and only
     * POINT_START gets the tolerance taken from the route's first segment.
     */
    public static final String POINT_START = "start";
    public static final String POINT_STOP = "stop";

    /**
     * Set to POINT_MOVED by getOsmPath after three failed route attempts; otherwise it changes
     * only through setPathMode.
     */
    private int pathMode = PATH_NOT_CHANGED;
    /**
     * Results of checkPointMoved, ordered from no change to full reload; getOsmPath fetches a new
     * road only when either point returns PATH_NEED_RELOAD.
     */
    public static final int PATH_NOT_CHANGED = 0;
    public static final int POINT_MOVED = 1;
    public static final int PATH_NEED_RELOAD = 2;

    private boolean bottomTrackMode = false;
    private boolean showFromCache = false;

    private int deviceSelectMode = DEVICE_SELECT_MODE;
    private boolean selectMode = false;

    private boolean paramDialogMode = false;
    private int createZoneMode = ZONE_EMPTY;

    /**
     * Bottom sheet behaviour stored for the UI so it can find the open sheet again later.
     */
    private BottomSheetBehavior<CardView> launchedDialog = null;
    private String oldAutoUpdateState = "";

    private StatObjectsViewModel.StatObject centeredStatObject;
    private boolean needClearCache = false;

    //Точки старта и остановки трека
    private GeoPoint startLocation;
    /**
     * Last points given to getOsmPath; the next call measures its new points against these. They
     * are stored before the route is fetched, so they change even if that fetch fails.
     */
    private GeoPoint stopLocation;

    /**
     * Built once here; getOsmPath builds its own OSRMRoadManager for each request and does not
     * read this field.
     */
    private RoadManager roadManager;

    /**
     * Latest road posted by getOsmPath, whether or not its status is OK. checkPointMoved reads it
     * on the worker thread to decide whether the route still fits the new points.
     */
    private MutableLiveData<Road> roadData = new MutableLiveData<>();
    // Route requests run one at a time, in the order they are made, so the last one is posted last.
    private final ExecutorService routeExecutor = Executors.newSingleThreadExecutor();

    /**
     * Application context, so background threads that outlive a screen do not hold an Activity.
     */
    private Context context;
    private MutableLiveData<ArrayList<Tracker>> selectedTrackersForPath = new MutableLiveData<>();
    private MutableLiveData<ArrayList<Tracker>> selectedBottomTrackers = new MutableLiveData<>();

    /**
     * Starts true and changes only through setFirstPath.
     */
    private boolean firstPath = true;

    /**
     * Posted true when saveParams finishes, even when the database or DAO was missing and nothing
     * was written.
     */
    private MutableLiveData<Boolean> updateParamsComplete = new MutableLiveData<>();

    private MutableLiveData<ArrayList<DeviceModel>> deviceModelsData = new MutableLiveData<>();

    private MutableLiveData<CacheInfo> cacheInfoData = new MutableLiveData<>();

    /**
     * Данные для произвольных значений для заголовка
     */
    private MutableLiveData<List<TopSheetParam>> topSheetParamsData = new MutableLiveData<>();

    /**
     * Доступные значения для верхней панели после парсинга объекта данных
     */
    private MutableLiveData<List<TopItem>> topPanelItemValue = new MutableLiveData<>();

    /**
     * Public so the UI can observe it directly; loadGeozonesData posts either the filled zone or
     * null.
     */
    public MutableLiveData<GeoZone> geoZoneMutableLiveData = new MutableLiveData<>();


    /**
     * The AndroidViewModel constructor is needed so the application context is available to the
     * background loaders.
     */
    public TrackerPathViewModel(Application application) {
        super(application);

        context = application.getApplicationContext();

        //Init OSRM manager
        roadManager = new OSRMRoadManager(context, "lgtmd");

    }

    /**
     * Returns one of the PATH_ constants for one endpoint. It starts from PATH_NEED_RELOAD and
     * falls back to a smaller result only when the current road is OK and the new point lies close
     * to the matching end of that road. Example: the start point moved 30 m (POINT_MOVED), the
     * first route point is 50 m from it, and route points 0 and 1 are 80 m apart; the tolerance is
     * then 80, 50 ≤ 80, so POINT_MOVED is returned.
     */
    public int checkPointMoved(GeoPoint oldLocation, GeoPoint newLocation, String pointName)
    {
        Logger.v(Tag, "Point: " + pointName + ". Checking the location for compliance with the route",  false);
        //Если маршрут не загружен или точка маршрута не найдена, маршрут требуется перезагрузить
        int result = PATH_NEED_RELOAD;
        // A null old point means no route has been requested yet, so a reload is needed.
        if (oldLocation == null || newLocation == null) {
            Logger.v(Tag, "Point: " + pointName + ". The location is null. Route not loaded yet. Set PATH_NEED_RELOAD flag.",  false);
        } else {
            //Если точка сместилась более чем на 20 метров, тогда устанавливаем флаг
            Location oldPoint = new Location("GPS");
            oldPoint.setLatitude(oldLocation.getLatitude());
            oldPoint.setLongitude(oldLocation.getLongitude());
            // Both points are wrapped in android Location so distanceTo can give the distance in
            // metres.
            Location newPoint = new Location("GPS");
            newPoint.setLatitude(newLocation.getLatitude());
            newPoint.setLongitude(newLocation.getLongitude());
            // Any movement of 20 m or less counts as no change; this only decides between
            // PATH_NOT_CHANGED and POINT_MOVED.
            int moveResult = PATH_NOT_CHANGED;
            if (newPoint.distanceTo(oldPoint) > 20) {
                Logger.v(Tag, "Point: " + pointName + ". Location moved on 20 meters. Set START_POINT_MOVED flag.",  false);
                moveResult = POINT_MOVED;
            }

            // A missing road or one whose status is not OK skips this block, so the result stays
            // PATH_NEED_RELOAD.
            Road currentRoad = roadData.getValue();
            if (currentRoad != null && currentRoad.mStatus == Road.STATUS_OK) {
                if (currentRoad.mRouteHigh != null && currentRoad.mRouteHigh.size() > 0) {
                    GeoPoint checkLocation = null;
                    //Определяем с какой стороны брать точку маршрута
                    if (pointName.equals(POINT_STOP)) {
                        // The stop point is checked against the last vertex of the detailed route,
                        // and any other name against the first vertex.
                        checkLocation = currentRoad.mRouteHigh.get(currentRoad.mRouteHigh.size() - 1);
                    } else {
                        checkLocation = currentRoad.mRouteHigh.get(0);
                    }

                    // A null vertex also leaves the result at PATH_NEED_RELOAD.
                    if (checkLocation != null) {

                        Location loc = new Location("GPS");
                        loc.setLatitude(checkLocation.getLatitude());
                        loc.setLongitude(checkLocation.getLongitude());

                        //определяем минимальную величину разброса точки маршрута от после начальной
                        double minLengthBetweenPoints = 100.0;
                        // For the start point the tolerance becomes the length of the first route
                        // segment, but only when the route has more than two vertices; in every
                        // other case it stays 100 m.
                        if (pointName.equals(POINT_START)) {
                            if (currentRoad.mRouteHigh.size() > 2) {
                                GeoPoint tmpMinPoint = currentRoad.mRouteHigh.get(1);
                                if (tmpMinPoint != null) {
                                    Location locTmpPoint = new Location("GPS");
                                    locTmpPoint.setLatitude(tmpMinPoint.getLatitude());
                                    locTmpPoint.setLongitude(tmpMinPoint.getLongitude());
                                    minLengthBetweenPoints = locTmpPoint.distanceTo(loc);
                                    Logger.v(Tag, "Point: " + pointName + ". Set MAX distance beetween route's points is " + minLengthBetweenPoints,  false);
                                }
                            }
                        }

                        //Дистанция между первой или послеждней точками маршрута и точкой, которую пользователь выбрал на карте
                        if (loc.distanceTo(newPoint) > minLengthBetweenPoints) {
                            // Leaving the result at PATH_NEED_RELOAD makes getOsmPath fetch a new
                            // road.
                            Logger.v(Tag, "Point: " + pointName + ". The location deviated " + minLengthBetweenPoints + " meters from the route. Set PATH_NEED_RELOAD flag.", false);
                        } else {
                            result = moveResult;
                        }
                    }

                } else {
                    // A road with status OK but no vertices cannot be checked, so only the 20 m
                    // movement test decides.
                    result = moveResult;
                }
            }
        }

        if (result == PATH_NOT_CHANGED) {
            Logger.v(Tag, "Point: " + pointName + ". The route not changed. Set PATH_NOT_CHANGED flag.",  false);
        }

        return result;
    }

    /**
     * With a network connection, the route check and any fetch run on routeExecutor, and the
     * result is posted to roadData. When nothing moved far enough, nothing is posted. Without a
     * network connection, the road already held is posted again so observers still get a value.
     */
    public void getOsmPath(final GeoPoint startPoint, final GeoPoint stopPoint) {

        final boolean isConnect = CustomTools.haveNetworkConnection(context, Tag);

        if (isConnect) {
            // Because the executor runs one task at a time, two calls cannot read and write
            // startLocation and stopLocation at the same moment.
            routeExecutor.execute(() -> {
                //Если мы взяли уже рассчитанный путь у OSRM раньше, тогда пытаемся пересчитать его,
                //иначе, считаем его с нуля, если была изменена одна из точек
                int startPointChanged = checkPointMoved(startLocation, startPoint, POINT_START);
                // Both endpoints are checked before either stored point is replaced, since
                // checkPointMoved compares against those stored values.
                int stopPointChanged = checkPointMoved(stopLocation, stopPoint, POINT_STOP);

                boolean needReload = startPointChanged == PATH_NEED_RELOAD || stopPointChanged == PATH_NEED_RELOAD;

                startLocation = startPoint;
                stopLocation = stopPoint;

                if (needReload) {
                    Logger.i(Tag, "Load OSM route",  true);
                    // Lets this worker thread do network and disk work without StrictMode
                    // penalties; the policy is set on the executor's thread, so it stays in place
                    // for later tasks.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    // When either point is null the stored points are still updated, but no road
                    // is requested or posted.
                    if (startPoint != null && stopPoint != null) {
                        ArrayList<GeoPoint> waypoints = new ArrayList<>();
                        waypoints.add(startPoint);
                        // The stop point is added as a new GeoPoint built from it, while the start
                        // point goes in as the caller's object.
                        waypoints.add(new GeoPoint(stopPoint));

                        //Кол-во попыток получения маршрута
                        int tryCount = 0;

                        //инициализируем менеджер маршрутов каждый раз при получении рассчета дороги
                        RoadManager manager = new OSRMRoadManager(TrackerPathViewModel.this.context, "lgtmd");

                        Road road;
                        // The road is requested at most three times; the loop stops at the first
                        // STATUS_OK, so a fully failed request takes three calls.
                        do {
                            road = manager.getRoad(waypoints);
                            Logger.v(Tag, "Get road status = " + road.mStatus, true);
                            tryCount++;
                        } while (road.mStatus != Road.STATUS_OK && tryCount < 3);

                        // After three failures, pathMode is set to POINT_MOVED. The failed road is
                        // still posted below, so observers must check mStatus.
                        if (road.mStatus != Road.STATUS_OK) {
                            //Устанавливаем режим отображения пути
                            pathMode = POINT_MOVED;
                            Logger.v(Tag, "Set path mode to " + pathMode, true);
                        }

                        roadData.postValue(road);
                    }
                } else {
                    Logger.i(Tag, "OSM route reading is not required.",  false);
                }
            });
        } else {
            //Если нет интернет соединения, и значение roadData уже установлено,
            //тогда повторяем передачу данных из roadData
            if (roadData.getValue() != null) {
                // Posting the current value again sends it to observers once more; when no road
                // exists yet, nothing is posted.
                roadData.postValue(roadData.getValue());
            }
        }
    }

    /**
     * Сохраняем значения из топа в базу (порядок параметров)
     * @param params параметры для сохранения
     * @param showHeaders флаг показывать заголовки или нет
     */
    public void saveParams(ArrayList<TopSheetParam> params, boolean showHeaders) {
        // The database is written on a new thread; the caller learns that it finished through
        // updateParamsComplete.
        Thread tracksThread = new Thread(() -> {
            TopParamsDb paramsDb = App_Application.getInstance().getTopParamsDb();
            if (paramsDb != null) {
                TopParamsDao paramsDao = paramsDb.topParamsDao();
                if (paramsDao!= null) {
                    int position = 0;
                    // Positions are renumbered 0, 1, 2 … in list order, and the header flag is set
                    // on the caller's objects before each one is updated. For a list of three, the
                    // params get 0, 1 and 2 whatever their old positions were.
                    for (TopSheetParam param : params) {
                        // Logs the old position before it is overwritten.
                        Logger.v(Tag, "position: " + param.getPosition(), false);
                        param.setPosition(position);
                        param.setHeaderShow(showHeaders);
                        paramsDao.update(param);
                        position++;
                    }
                }
            }
            updateParamsComplete.postValue(true);
        });

        tracksThread.start();

    }

    /**
     * Парсим данные и ложим в очередь данных
     * @param data данные об устройствах
     */
    public void parseDeviceModelData(String data) {
        // The parse runs off the calling thread and the list reaches observers of deviceModelsData
        // through postValue.
        Thread tracksThread = new Thread(() -> {
            ArrayList<DeviceModel> deviceModels = DeviceModel.fromJson(getApplication().getApplicationContext(), data);
            deviceModelsData.postValue(deviceModels);
        });

        tracksThread.start();
    }

    /**
     * Парсим данные
     * @param data данные об устройствах
     */
    public ArrayList<DeviceModel> parseDeviceModel(String data) {
        // Same parse as parseDeviceModelData, but it runs on the caller's thread and returns the
        // list directly.
        return DeviceModel.fromJson(getApplication().getApplicationContext(), data);
    }


    /**
     * Класс для хранения данных об информации о размере кеше и пути
     */
    public static class CacheInfo {
        /**
         * All four values are display strings; loadCacheInfo puts "-" in any value it could not
         * work out.
         */
        private String path;
        private String currentDeviceCode;
        private String allSize;
        private String currentSize;

        public CacheInfo(String path, String currentDeviceCode, String allSize, String currentSize) {
            this.path = path;
            this.currentDeviceCode = currentDeviceCode;
            this.allSize = allSize;
            this.currentSize = currentSize;
        }

        public String getAllSize() {
            return allSize;
        }

        public String getCurrentDeviceCode() {
            return currentDeviceCode;
        }

        public String getCurrentSize() {
            return currentSize;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * Поулчение данных об информации о кеше
     * @param context контекст
     * @param currentDeviceCode код текущего устройства
     */
    public void loadCacheInfo(final Context context, final String currentDeviceCode) {
        // Works out the cache path and sizes on a new thread and always posts one CacheInfo at the
        // end, so observers get a result even when every value is still "-".
        Thread thread = new Thread(() ->
        {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Placeholders shown when the folder preference is empty, the cache folder or device
            // folder is not found, or the device code is empty.
            String appFolderPath = "-";
            String cacheFolderSize = "-";
            String currentDeviceCacheSize = "-";

            // One branch reaches the cache folder through a stored document-tree URI; the other
            // builds a plain file path from the "pref_app_folder" preference.
            if (FileUtils.isNewApiRequired()) {
                String folderTreeUri = preferences.getString("app_folder_tree", "");
                // An empty tree URI means no folder was granted, so nothing is looked up.
                if (!folderTreeUri.isEmpty()) {
                    DocumentFile docRootDir = DocumentFile.fromTreeUri(context, Uri.parse(folderTreeUri));
                    if (docRootDir != null) {
                        // The sizes are measured for the "cache" child of the granted tree, not
                        // for the tree root.
                        docRootDir = docRootDir.findFile("cache");
                    }
                    if (docRootDir != null) {
                        appFolderPath = FileUtils.getAbsoluteFileFromTreeUri(context, docRootDir.getUri());

                        try {
                            //Получаем размер папки cache
                            double folderSize = CustomTools.getFolderSize(docRootDir) / 1024;

                            if (folderSize <= 1024) {
                                // setScale(2, RoundingMode.UP) keeps two decimals and rounds away
                                // from zero, so 1.234 is shown as 1.24.
                                cacheFolderSize = new BigDecimal(folderSize).setScale(2, RoundingMode.UP).doubleValue() + " " + context.getString(R.string.track_cache_size_kb);
                            } else {
                                folderSize = folderSize / 1024;
                                cacheFolderSize = new BigDecimal(folderSize).setScale(2, RoundingMode.UP).doubleValue() + " " + context.getString(R.string.track_cache_size_mb);
                            }

                            if (!currentDeviceCode.isEmpty()) {
                                // The device folder is a child of the cache folder named by the
                                // device code; when it is missing, the device size stays "-".
                                docRootDir = docRootDir.findFile(currentDeviceCode);
                                if (docRootDir != null) {
                                    folderSize = CustomTools.getFolderSize(docRootDir) / 1024;
                                    if (folderSize <= 1024) {
                                        currentDeviceCacheSize = new BigDecimal(folderSize).setScale(2, RoundingMode.UP).doubleValue() + " " + context.getString(R.string.track_cache_size_kb);
                                    } else {
                                        folderSize = folderSize / 1024;
                                        currentDeviceCacheSize = new BigDecimal(folderSize).setScale(2, RoundingMode.UP).doubleValue() + " " + context.getString(R.string.track_cache_size_mb);
                                    }
                                }
                            }

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            Logger.e(Tag, "", e,  false);
                        }
                    }


                }
            } else {
                // Without the document-tree API, the cache folder is "<pref_app_folder>/cache";
                // with an empty preference this becomes "/cache".
                appFolderPath = preferences.getString("pref_app_folder", "") + "/cache";
                File cacheDir = new File(appFolderPath);
                try {
                    //Получаем размер папки cache
                    double folderSize = CustomTools.getFolderSize(cacheDir) / 1024;

                    if (folderSize <= 1024) {
                        cacheFolderSize = new BigDecimal(folderSize).setScale(2, RoundingMode.UP).doubleValue() + " " + context.getString(R.string.track_cache_size_kb);
                    } else {
                        folderSize = folderSize / 1024;
                        cacheFolderSize = new BigDecimal(folderSize).setScale(2, RoundingMode.UP).doubleValue() + " " + context.getString(R.string.track_cache_size_mb);
                    }

                    if (!currentDeviceCode.isEmpty()) {
                        File deviceCacheDir = new File(cacheDir, currentDeviceCode);
                        // The device size is measured only when its folder exists on disk.
                        if (deviceCacheDir.exists()) {
                            folderSize = CustomTools.getFolderSize(deviceCacheDir) / 1024;
                            if (folderSize <= 1024) {
                                currentDeviceCacheSize = new BigDecimal(folderSize).setScale(2, RoundingMode.UP).doubleValue() + " " + context.getString(R.string.track_cache_size_kb);
                            } else {
                                folderSize = folderSize / 1024;
                                currentDeviceCacheSize = new BigDecimal(folderSize).setScale(2, RoundingMode.UP).doubleValue() + " " + context.getString(R.string.track_cache_size_mb);
                            }
                        }
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Logger.e(Tag, "", e,  false);
                }
            }

            cacheInfoData.postValue(new CacheInfo(appFolderPath, currentDeviceCode, cacheFolderSize, currentDeviceCacheSize));
        });

        thread.start();
    }

    /**
     * Получаем данные верхней панели в зависимости от установленного режима отображения полей
     * @param enabledOnly флаг отображения данных, true - отображаем только включенные параметры, false - отобразить все
     */
    public void getTopSheetParams(boolean enabledOnly)
    {
        // Reads the rows on a new thread. When the database or DAO is null, nothing is posted.
        Thread tracksThread = new Thread(() -> {
            Logger.v(Tag, "Load top sheet params from db",  false);
            List<TopSheetParam> sheetParams;
            TopParamsDb paramsDb = App_Application.getInstance().getTopParamsDb();
            if (paramsDb != null) {
                TopParamsDao paramsDao = paramsDb.topParamsDao();
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());

                if (paramsDao!= null) {
                    // On the first run, which is the default while the flag is unset, the table is
                    // cleared and the flag is saved with commit, so the write finishes before any
                    // defaults are inserted.
                    if (settings.getBoolean("first_init_top_param", true)) {
                        paramsDao.deleteAll();
                        settings.edit().putBoolean("first_init_top_param", false).commit();

                        long count = paramsDao.getParamsCount();
                        // Defaults are inserted only when the table is empty after the clear, and
                        // only on that first run; later calls just read.
                        if (count == 0) {
                            List<Long> addedIds = paramsDao.insert(TopSheetParam.getFirstData());
                            Logger.v(Tag, "Init top sheet params db. Added items: " + addedIds.size(),  true);
                        }

                    }

                    // enabledOnly picks the DAO query, and the chosen list is posted as it comes
                    // back.
                    if (enabledOnly) {
                        sheetParams = paramsDao.getEnabledSheetParams();
                    } else {
                        sheetParams = paramsDao.getSheetParams();
                    }

                    topSheetParamsData.postValue(sheetParams);

                }
            }
        });

        tracksThread.start();

    }

    /**
     * Отдаем данные верхней панели
     * @param data значения для верхней панели
     */
    public void setTopItemValue(List<TopItem> data) {
        // postValue lets the panel values be set from any thread.
        topPanelItemValue.postValue(data);
    }


    /**
     * One top panel entry: a parameter code and the text shown for it, both fixed once built.
     */
    public static class TopItem {
        private final String code;
        private final String value;

        public TopItem(String code, String value) {
            this.code = code;
            this.value = value;
        }

        public String getCode() {
            return code;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Загрузка данных о геозоне трекера
     * @param deviceCode код устройства
     * @param geoZone геозона для заполнения
     */
    public void loadGeozonesData(final String deviceCode, final GeoZone geoZone) {
        // The zone is requested through GeoZone, and the result arrives in the callback; postValue
        // lets that callback run on any thread.
        geoZone.getZoneFromServer(deviceCode, result -> {
            Logger.v(Tag, "Load geozone result = " + result, false);
            // RESULT_OK means the zone was filled in. Any other result posts null, so
            // observers must handle a null zone.
            if (result == GeoZone.RESULT_OK) {
                geoZoneMutableLiveData.postValue(geoZone);
            } else {
                geoZoneMutableLiveData.postValue(null);
            }
        });

    }

    public MutableLiveData<CacheInfo> getCacheInfoData() {
        return cacheInfoData;
    }

    public StatObjectsViewModel.StatObject getCenteredStatObject() {
        return centeredStatObject;
    }

    public int getCreateZoneMode() {
        return createZoneMode;
    }

    public MutableLiveData<ArrayList<DeviceModel>> getDeviceModelsData() {
        return deviceModelsData;
    }

    public int getDeviceSelectMode() {
        return deviceSelectMode;
    }

    public BottomSheetBehavior<CardView> getLaunchedDialog() {
        return launchedDialog;
    }

    public String getOldAutoUpdateState() {
        return oldAutoUpdateState;
    }

    public int getPathMode() {
        return pathMode;
    }

    public int getPointType() {
        return pointType;
    }

    /**
     * Observers get every road posted by getOsmPath, including failed ones, so they must check
     * mStatus.
     */
    public MutableLiveData<Road> getRoadData() {
        return roadData;
    }

    public MutableLiveData<ArrayList<Tracker>> getSelectedBottomTrackers() {
        return selectedBottomTrackers;
    }

    public MutableLiveData<ArrayList<Tracker>> getSelectedTrackersForPath() {
        return selectedTrackersForPath;
    }

    /**
     * This is the baseline that getOsmPath checks new points against.
     */
    public GeoPoint getStartLocation() {
        return startLocation;
    }

    public GeoPoint getStopLocation() {
        return stopLocation;
    }

    public MutableLiveData<List<TopItem>> getTopPanelItemValue() {
        return topPanelItemValue;
    }

    public MutableLiveData<List<TopSheetParam>> getTopSheetParamsData() {
        return topSheetParamsData;
    }

    public MutableLiveData<Boolean> getUpdateParamsComplete() {
        return updateParamsComplete;
    }

    public boolean isBottomTrackMode() {
        return bottomTrackMode;
    }

    public boolean isFirstPath() {
        return firstPath;
    }

    public boolean isNeedClearCache() {
        return needClearCache;
    }

    public boolean isParamDialogMode() {
        return paramDialogMode;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public boolean isShowFromCache() {
        return showFromCache;
    }

    public void setBottomTrackMode(boolean bottomTrackMode) {
        this.bottomTrackMode = bottomTrackMode;
    }

    public void setCenteredStatObject(StatObjectsViewModel.StatObject centeredStatObject) {
        this.centeredStatObject = centeredStatObject;
    }

    public void setCreateZoneMode(int createZoneMode) {
        this.createZoneMode = createZoneMode;
    }

    public void setDeviceSelectMode(int deviceSelectMode) {
        this.deviceSelectMode = deviceSelectMode;
    }

    public void setFirstPath(boolean firstPath) {
        this.firstPath = firstPath;
    }

    public void setLaunchedDialog(BottomSheetBehavior<CardView> launchedDialog) {
        this.launchedDialog = launchedDialog;
    }

    public void setNeedClearCache(boolean needClearCache) {
        this.needClearCache = needClearCache;
    }

    public void setOldAutoUpdateState(String oldAutoUpdateState) {
        this.oldAutoUpdateState = oldAutoUpdateState;
    }

    public void setParamDialogMode(boolean paramDialogMode) {
        this.paramDialogMode = paramDialogMode;
    }

    /**
     * Setting PATH_NOT_CHANGED here overrides the POINT_MOVED that getOsmPath sets after a failed
     * fetch.
     */
    public void setPathMode(int pathMode) {
        this.pathMode = pathMode;
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setShowFromCache(boolean showFromCache) {
        this.showFromCache = showFromCache;
    }

    /**
     * Replacing the stored start or stop point changes the next checkPointMoved result. Setting it
     * to null forces a reload on the next getOsmPath call.
     */
    public void setStartLocation(GeoPoint startLocation) {
        this.startLocation = startLocation;
    }

    public void setStopLocation(GeoPoint stopLocation) {
        this.stopLocation = stopLocation;
    }

    @Override
    protected void onCleared() {
        // shutdownNow drops queued route requests and interrupts the one that is running. The
        // plain threads started by the other loaders are not stopped here.
        routeExecutor.shutdownNow();
    }

}
