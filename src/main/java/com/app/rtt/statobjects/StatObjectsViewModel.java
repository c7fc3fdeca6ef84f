/*
 * Fetches the user's static objects from the server, stores them in a local SQLite table and
 * delivers them to observers, and also sends add, edit and delete requests and loads and caches
 * marker icons as PNG files. Each public action starts its own background thread, does its
 * blocking network or disk work there, and posts the outcome to its own MutableLiveData, which the
 * UI reads through the getters. Every request is built the same way, from the login and hashed
 * password kept in the default SharedPreferences. The nested StatObject is both the Gson target
 * for the server's JSON and the payload for save requests, while StatObjectsData and
 * LoadFileResult carry results back to observers.
 */
package com.app.rtt.statobjects;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.app.rtt.viewer.R;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.gson.Gson;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatObjectsViewModel extends AndroidViewModel {

    private static final String Tag = "StatObjectsViewModel";

    /**
     * Values for the getAll argument of loadStatObjects, sent to the server as the "getall"
     * parameter in string form, for example "1" for GET_STAT_OBJECTS_ALL.
     */
    public static final int GET_STAT_OBJECTS_ONLY_MAP_SELECTED = 0;
    public static final int GET_STAT_OBJECTS_ALL = 1;

    /**
     * Colour names are matched as substrings of an object's image path while parsing, and are
     * reused as the "ik-<color>" folder and the file name prefix when icons are loaded.
     */
    public static final String COLOR_BLACK="black";
    public static final String COLOR_RED="red";
    public static final String COLOR_BLUE="blue";
    public static final String COLOR_GREEN="green";

    /**
     * Values for a StatObject's tuse field, sent as the "tuse" parameter; USE_TYPE_ALL is the
     * default in the StatObject constructor.
     */
    public static final int USE_TYPE_ALL = 1;
    public static final int USE_TYPE_MAP = 2;
    public static final int USE_TYPE_GEOZONE = 3;

    /**
     * Values for a StatObject's type field, sent as the "type" parameter; STAT_OBJECT_SHOW_ALWAYS
     * is the default in the StatObject constructor.
     */
    public static final int STAT_OBJECT_SHOW_ALWAYS = 1;
    public static final int STAT_OBJECT_SHOW_FOR_TRACKER = 2;
    public static final int STAT_OBJECT_SHOW_FOR_OPERATOR = 3;

    /**
     * Receives one StatObjectsData per loadStatObjects call, posted from the worker thread.
     */
    private MutableLiveData<StatObjectsData> statObjectsLiveData = new MutableLiveData<>();

    public StatObjectsViewModel(Application application) {
        super(application);
    }

    /**
     * Requests the object list, rebuilds table_stat_objects from it and posts a StatObjectsData
     * whose result is -1 on a missing or unparsable response, or otherwise the status number the
     * server returned.
     */
    public void loadStatObjects(int getAll) {
        Thread thread = new Thread(() -> {
            int result = -1;
            List<StatObject> statObjectList = new ArrayList<>();
            int statObjectCount = 0;
            String resultMessageFromServer;
            resultMessageFromServer = getStatObjects(getApplication().getApplicationContext(),getAll);
            if (resultMessageFromServer != null && !resultMessageFromServer.isEmpty()) {
                Logger.v(Tag, "Request from server is: " + resultMessageFromServer, false);
                // The table is dropped and recreated before the JSON is parsed, so a response that
                // fails to parse or carries another status leaves it empty rather than holding old
                // rows.
                SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS table_stat_objects");
                SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS table_stat_objects( " +
                        "_id integer primary key autoincrement, " +
                        "stat_id text not null, " +
                        "stat_type tinyint not null, " +
                        "stat_code text not null, " +
                        "stat_name text not null, " +
                        "stat_pic text not null, " +
                        "stat_lat text not null, " +
                        "stat_lon text not null" +
                        ");");
                try {
                    JSONArray jsonArray = new JSONArray(resultMessageFromServer);
                    // The response is read as a JSON array: element 0 holds "result", element 1
                    // holds the count "n", and element 2 holds the object array.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    int statusFromServer = jsonObject.getInt("result");
                    // Only status 1000 leads to parsing; any other status skips the objects and is
                    // passed on unchanged as the posted result.
                    if(statusFromServer == 1000){
                        jsonObject = jsonArray.getJSONObject(1);
                        if (!jsonObject.isNull("n")) {
                            statObjectCount = jsonObject.getInt("n");
                        }
                        Logger.v(Tag, "Request from server is correct. Result "+statusFromServer+". Count of stat objects is " + statObjectCount, false);
                        JSONArray statObjects = null;
                        // Element 2 is read only when "n" is positive, so with n = 0 or a null "n"
                        // the list stays empty and nothing is inserted.
                        if (statObjectCount > 0){
                            statObjects = jsonArray.getJSONArray(2);
                        }
                        if (statObjects != null) {
                            for (int i = 0; i < statObjects.length(); i++) {
                                // Each element is read back as a string and turned into a
                                // StatObject by Gson, which fills the fields by name; a null
                                // result is skipped.
                                StatObject statObject = new Gson().fromJson(statObjects.getString(i), StatObject.class);
                                if (statObject == null) {
                                    continue;
                                }
                                // The icon number and colour are derived from the image path: for
                                // "icons/all-ik/ik-red/12.png" the last segment "12.png" splits at
                                // the dot into "12", giving iconId 12 and colour red.
                                if(!statObject.getImage().isEmpty()){
                                    String [] imageFullPathArray = statObject.getImage().split("/");
                                    if(imageFullPathArray != null){
                                        String [] imageName = imageFullPathArray[imageFullPathArray.length-1].split("\\.");
                                        int iconNumber = 0;
                                        try{
                                            // A file name that is not a number, such as "pin.png",
                                            // fails to parse and leaves iconNumber at 0, so the
                                            // object keeps its default iconId and black colour.
                                            iconNumber = Integer.parseInt(imageName[0]);
                                        } catch (Exception iEx){
                                            Logger.v(Tag,"Error of parsing icon index. "+iEx.getMessage(),false);
                                            iconNumber = 0;
                                        }
                                        String color = COLOR_BLACK;
                                        // The three checks run in order and the last match wins,
                                        // so a path containing both "red" and "green" ends up
                                        // green.
                                        if(statObject.getImage().contains(COLOR_RED)) {
                                            color = COLOR_RED;
                                        }
                                        if(statObject.getImage().contains(COLOR_BLUE)) {
                                            color = COLOR_BLUE;
                                        }
                                        if(statObject.getImage().contains(COLOR_GREEN)) {
                                            color = COLOR_GREEN;
                                        }
                                        // Colour and icon are set together and only for a positive
                                        // number, so an object never has a colour without an icon
                                        // number.
                                        if(iconNumber > 0){
                                            statObject.setIconId(iconNumber);
                                            statObject.setColor(color);
                                        }
                                    }
                                }
                                // Text fields are passed through escapeSqlValue because the values
                                // are built into a quoted SQL literal; id, type and coordinates
                                // are numbers and are written in their string form.
                                SQL_DataBaseWrapper.ExecuteQuery("INSERT INTO table_stat_objects " +
                                        "SELECT " +
                                        "null AS _id," +
                                        "'" + statObject.getId() + "' AS stat_id," +
                                        "'" + statObject.getType() + "' AS stat_type," +
                                        "'" + escapeSqlValue(statObject.getCode()) + "' AS stat_code," +
                                        "'" + escapeSqlValue(statObject.getName()) + "' AS stat_name," +
                                        "'" + escapeSqlValue(statObject.getImage()) + "' AS stat_pic," +
                                        "'" + statObject.getLatitude() + "' AS stat_lat," +
                                        "'" + statObject.getLongitude() + "' AS stat_lon");
                                statObjectList.add(statObject);
                            }
                            String[] query_columns = {"_id", "stat_id", "stat_type",
                                    "stat_code", "stat_name",
                                    "stat_pic", "stat_lat",
                                    "stat_lon"};
                            // The cursor is used only to log how many rows the table now holds;
                            // the openDatabase and closeDatabase calls on SQL_DataBaseManager are
                            // kept paired here.
                            Cursor cursor = SQL_DataBaseWrapper.GetValues(SQL_DataBaseManager.getInstance().openDatabase(), query_columns, "", "table_stat_objects");
                            Logger.v(Tag, "StatObject table count is  " + cursor.getCount(), false);
                            cursor.close();
                            SQL_DataBaseManager.getInstance().closeDatabase();
                            Logger.v(Tag, "Parsing json to data model completed. List size is " + statObjectList.size(), false);
                        }
                        // The posted count is the server's "n", which can differ from the number
                        // of objects actually parsed into the list.
                        result = statusFromServer;
                    } else {
                        result = statusFromServer;
                    }
                } catch (JSONException jEx) {
                    // Any malformed element, including a missing "result" or too few array
                    // entries, lands here and discards the status, but objects already added stay
                    // in the posted list.
                    result = -1;
                    Logger.v(Tag, "Request from server is incorrect. Error:  " + jEx, false);
                }
            } else {
                result = -1;
                Logger.v(Tag, "Request from server is null or empty", false);
            }
            // postValue is used because this runs off the main thread; observers receive the list
            // even when the result is -1.
            statObjectsLiveData.postValue(new StatObjectsData(result, statObjectCount, statObjectList));
        });
        thread.start();
    }

    /**
     * Builds the list request from the stored credentials and returns the raw response body as
     * HttpTools.getOkHttpsPostRequest gives it; the caller treats null or empty as failure.
     */
    public static String getStatObjects(Context context, int getAll){
        Logger.v(Tag, "Load stat objects from server.", false);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String login = sharedPreferences.getString("pref_lgt_login", "");
        String password = sharedPreferences.getString("pref_lgt_passwd", "");
        password = CustomTools.getMD5String(password);
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", login);
        params.put("passmd", password);
        params.put("action", "get");
        params.put("app", "mda");
        // When the stored login contains '*', the "getall" parameter is left out of the request
        // entirely, whatever getAll was passed.
        if(!sharedPreferences.getString("pref_lgt_login", "").contains("*")){
            params.put("getall", String.valueOf(getAll));
        }
        return HttpTools.getOkHttpsPostRequest(WebApi.getStatObjectsPhpPath(context), params);
    }

    /**
     * deleteResultData receives the reply for a single delete, deleteResultsData the replies for a
     * batch.
     */
    private final MutableLiveData<String> deleteResultData = new MutableLiveData<>();
    private final MutableLiveData<List<String>> deleteResultsData = new MutableLiveData<>();


    /**
     * Deletes the objects one after another on a single thread and posts all replies at once, in
     * the same order as the input list, after the last request returns.
     */
    public void deleteStatObjects(ArrayList<StatObject>statObjectsList) {
        Thread thread = new Thread(() -> {
            List<String> resultsMessageFromServer = new ArrayList<>();
            for(StatObject statObject : statObjectsList){
                resultsMessageFromServer.add(deleteStatObjects(getApplication().getApplicationContext(), statObject));
            }
            deleteResultsData.postValue(resultsMessageFromServer);
        });
        thread.start();
    }

    /**
     * Sends one delete request on a new thread and posts its raw reply.
     */
    public void deleteStatObject(StatObject statObject) {
        Thread thread = new Thread(() -> {
            deleteResultData.postValue(deleteStatObjects(getApplication().getApplicationContext(), statObject));
        });
        thread.start();
    }

    /**
     * Builds a delete request carrying the object's id and returns the raw server reply unparsed.
     */
    public static String deleteStatObjects(Context context, StatObject statObject) {
        Logger.v(Tag, "Load stat objects from server.", false);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String login = sharedPreferences.getString("pref_lgt_login", "");
        String password = sharedPreferences.getString("pref_lgt_passwd", "");
        password = CustomTools.getMD5String(password);
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", login);
        params.put("passmd", password);
        params.put("action", "delete");
        params.put("app", "mda");
        params.put("id", String.valueOf(statObject.getId()));
        return HttpTools.get_https_post_response(context, WebApi.getStatObjectsPhpPath(context), params);
    }

    /**
     * Receives the raw server reply of each saveObject call.
     */
    private final MutableLiveData<String> saveResultData = new MutableLiveData<>();

    /**
     * Sends an add or edit request on a new thread and posts the raw reply.
     */
    public void saveObject(StatObject statObject,boolean isEditMode) {
        Thread thread = new Thread(() -> {
            saveResultData.postValue(saveStatObjects(getApplication().getApplicationContext(), statObject, isEditMode));
        });
        thread.start();
    }

    /**
     * Builds an add or edit request from the object's fields and returns the raw reply; the image
     * path itself is not sent, only the derived icon number and colour.
     */
    public static String saveStatObjects(Context context, StatObject statObject,boolean editMode) {
        Logger.v(Tag, "Load stat objects from server.", false);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String login = sharedPreferences.getString("pref_lgt_login", "");
        String password = sharedPreferences.getString("pref_lgt_passwd", "");
        password = CustomTools.getMD5String(password);
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", login);
        params.put("passmd", password);
        // Edit mode sends the existing id; an add sends no id at all.
        if(editMode){
            params.put("action", "edit");
            params.put("id", String.valueOf(statObject.getId()));
        }else {
            params.put("action", "add");
        }
        params.put("app", "mda");
        params.put("name", statObject.getName());
        params.put("type", String.valueOf(statObject.getType()));
        params.put("code", statObject.getCode());
        params.put("ident", statObject.getIdent());
        params.put("tuse", String.valueOf(statObject.getToUse()));
        params.put("lat", String.valueOf(statObject.getLatitude()));
        params.put("lon", String.valueOf(statObject.getLongitude()));
        // With the default iconId of 0 neither icon parameter is sent, so colour only goes out
        // together with an icon number.
        if(statObject.getIconId() > 0){
            params.put("icon_number", String.valueOf(statObject.getIconId()));
            params.put("icon_color", statObject.getColor());
        }
        return HttpTools.get_https_post_response(context, WebApi.getStatObjectsPhpPath(context), params);
    }

    //Save
    public static String saveImageToPng(Context context,Bitmap bitmap,String filename){
        // Writes the bitmap into the "Icons" folder under the app's files directory and returns
        // the file's absolute path, or null only when the folder can't be created.
        File folder = new File(context.getFilesDir(), "Icons");
        Logger.v(Tag,"Storage folder for stat objects icons: "+folder.getAbsolutePath(),true);
        String result = null;
        if (!folder.exists()) {
            // create folder
            if (!folder.mkdirs()) {
                return result;
            }
        }
        File saveFile = new File(folder,filename);
        // The path is set before writing, so it is still returned if compression or closing the
        // stream throws and the exception is only printed.
        result = saveFile.getAbsolutePath();
        try {
            OutputStream fOut = new FileOutputStream(saveFile);
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //Read
    public static File getImageFromPng(Context context,String filename) {
        // Looks up a cached icon in the same "Icons" folder, creating the folder if it is missing,
        // and returns the file only when it already exists, otherwise null.
        File folder = new File(context.getFilesDir(), "Icons");
        if (folder.exists() || folder.mkdirs()) {
            File targetFile = new File(folder, filename);
            if (targetFile.exists()) {
                return targetFile;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    //Load
    MutableLiveData<LoadFileResult> imageFileFromServer = new MutableLiveData<>();

    /**
     * Gets the icon for a colour and number from the local cache, or downloads it with Glide and
     * caches it, then posts the file together with statId so the observer can tell which object it
     * belongs to.
     */
    public void loadImageFromServer(int iconId,String iconColor,long statId) {
        Thread thread = new Thread(() -> {
                File fileFromServer = null;
                // For colour "red" and iconId 12 the URL ends in "/icons/all-ik/ik-red/12.png" and
                // the cache file is "red_12.png".
                String urlImage = WebApi.getHttpsDomainPath(getApplication()) + "/icons/";
                urlImage += "all-ik/ik-"+iconColor+"/"+iconId+".png";
                Bitmap bitmap = null;
                try {
                    // The cache is checked first; a download happens only when no
                    // "red_12.png"-style file exists yet, so a cached icon is never fetched again.
                    fileFromServer = getImageFromPng(getApplication().getApplicationContext(),iconColor+"_"+iconId+".png");
                    if(fileFromServer == null){
                        RequestBuilder<Bitmap> glideBuilder = Glide.with(getApplication().getApplicationContext()).asBitmap().load(urlImage).fitCenter()
                                .placeholder(R.drawable.stat_obj_default)
                                .error(R.drawable.stat_obj_default);
                        // submit().get() blocks until Glide finishes, which is why this runs on
                        // its own thread; if it throws, the bitmap stays null and nothing is
                        // saved.
                        bitmap = glideBuilder.submit().get();
                    }
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A downloaded bitmap is written to the cache and then looked up again, so the
                // posted file is the cached copy.
                if (bitmap != null) {
                    String fileImageName = saveImageToPng(getApplication().getApplicationContext(),bitmap,iconColor+"_"+iconId+".png");
                    if(!fileImageName.isEmpty()){
                        fileFromServer = StatObjectsViewModel.getImageFromPng(getApplication().getApplicationContext(),iconColor+"_"+iconId+".png");
                    }
                }
                // The posted file is null when the icon was neither cached nor downloaded.
                imageFileFromServer.postValue(new LoadFileResult(statId,fileFromServer));
        });
        thread.start();
    }

    /**
     * Observers subscribe through these getters to the results posted by the matching background
     * methods.
     */
    public MutableLiveData<String> getDeleteResultData() {
        return deleteResultData;
    }

    public MutableLiveData<List<String>> getDeleteResultsData() {
        return deleteResultsData;
    }

    public MutableLiveData<LoadFileResult> getImageFileFromServer() {
        return imageFileFromServer;
    }

    public static class LoadFileResult{
        /**
         * statId links the loaded file back to the object that requested it; file may be null.
         */
        public long statId;
        public File file;

        public LoadFileResult(long id,File imageFile) {
            statId = id;
            file = imageFile;
        }
    }

    public MutableLiveData<String> getSaveResultData() {
        return saveResultData;
    }

    public MutableLiveData<StatObjectsData> getStatObjectsLiveData() {
        return statObjectsLiveData;
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSqlValue(String value) {
        // A null value passes through unchanged, and a name such as "O'Brien" becomes "O''Brien".
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Класс представляет объект статического объекта
     */
    public static class StatObject implements Comparable<StatObject>{
        /**
         * Gson fills these fields by their names from the server's JSON, so renaming one stops
         * that key from being read.
         */
        private long id;
        private String name;
        private int type;
        private String code;
        private int tuse;
        private String ident;
        private double lat;
        private double lon;
        /**
         * image is the server's icon path; color and iconId are derived from it in
         * loadStatObjects, or set directly before a save.
         */
        private String image;
        private String color;
        private int iconId;

        /**
         * isShow is local only: it is neither stored in the table nor sent to the server, and it
         * starts as true.
         */
        private boolean isShow;

        /**
         * Defaults apply when Gson builds an object and the JSON lacks a key, and they give a new
         * object type STAT_OBJECT_SHOW_ALWAYS, tuse USE_TYPE_ALL and no icon.
         */
        public StatObject(){
            this.id = 0;
            this.type = STAT_OBJECT_SHOW_ALWAYS;
            this.code = "";
            this.tuse = StatObjectsViewModel.USE_TYPE_ALL;
            this.ident = "";
            this.lat = 0;
            this.lon = 0;
            this.image = "";
            this.color = COLOR_BLACK;
            this.iconId = 0;
            this.name = "";
            this.isShow = true;
        }

        /**
         * Colour and icon number are not taken from image here; they stay at black and 0 until
         * set.
         */
        public StatObject(long id, String name, int type, String code, int tuse, String ident, double lat, double lon, String image) {
            this.id = id;
            this.type = type;
            this.code = code;
            this.tuse = tuse;
            this.ident = ident;
            this.lat = lat;
            this.lon = lon;
            this.image = image;
            this.name = name;
            this.color = COLOR_BLACK;
            this.iconId = 0;
            this.isShow = true;
        }

        /**
         * Leaves id at 0, the form used for an object that the server has not assigned an id yet.
         */
        public StatObject(String name, int type, String code, int tuse, String ident, double lat, double lon, String image){
            this.id = 0;
            this.type = type;
            this.code = code;
            this.tuse = tuse;
            this.ident = ident;
            this.lat = lat;
            this.lon = lon;
            this.image = image;
            this.name = name;
            this.color = COLOR_BLACK;
            this.iconId = 0;
            this.isShow = true;
        }

        public String getCode() {
            return code;
        }

        public String getColor() {
            return color;
        }

        public int getIconId() {
            return iconId;
        }

        public long getId() {
            return id;
        }

        public String getIdent() {
            return ident;
        }

        public String getImage() {
            return image;
        }

        public double getLatitude() {
            return lat;
        }

        public double getLongitude() {
            return lon;
        }

        public String getName() {
            return name;
        }

        public int getToUse() {
            return tuse;
        }

        public int getType() {
            return type;
        }

        public boolean isShow() {
            return isShow;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setIconId(int iconId) {
            this.iconId = iconId;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setIdent(String ident) {
            this.ident = ident;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setLatitude(double lat) {
            this.lat = lat;
        }

        public void setLongitude(double lon) {
            this.lon = lon;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setShow(boolean show) {
            isShow = show;
        }

        public void setToUse(int tuse) {
            this.tuse = tuse;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public int compareTo(StatObject o) {
            // Orders by name with String.compareTo, which is case-sensitive, so "Zoo" sorts before
            // "apple".
            return this.name.compareTo(o.name);
        }
    }

    /**
     * Класс представляет данные, используемые в списке статобьектов
     */
    public static class StatObjectsData{
        /**
         * result is -1 on a missing or unparsable response and otherwise the server's status;
         * objectCount is the server's "n", not the size of statObjects.
         */
        private final int result;
        private final int objectCount;
        private final List<StatObject> statObjects;

        public StatObjectsData(int result, int objectCount, List<StatObject> statObjects) {
            this.result = result;
            this.objectCount = objectCount;
            this.statObjects = statObjects;
        }

        public int getObjectCount() {
            return objectCount;
        }

        public int getResult() {
            return result;
        }

        public List<StatObject> getStatObjects() {
            return statObjects;
        }
    }


}
