/*
 * Loads, holds and saves one tracker's alarm settings and up to four rectangular geozones, talking
 * to a web service over HTTPS with the login and password kept in the default shared preferences.
 * getZoneFromServer starts an AlarmTask thread that calls getAlarm, then parses the reply on the
 * main thread into this object's fields and reports a RESULT_* code to the listener. The getters
 * and setters let screens read and edit those fields. saveZone and saveAllSettings each start a
 * thread that posts the values back. Reads and writes share the same fields, so a save sends
 * whatever they hold when its thread runs.
 */
package com.app.rtt.viewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polygon;

public class GeoZone {

    /**
     * RESULT_* values end up in resultCode and are handed to OnAlarmRequestCompete.
     * ALARM_ON/ALARM_OFF fill the *On and *Sleep switch fields, and ALARM_TYPE_* fill the type
     * fields. The type fields default to 2, which is the same number as ALARM_TYPE_EMAIL.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_NO_PARAMS = 2;
    public static final int RESULT_NO_DEVICE = 3;
    public static final int RESULT_EMPTY = 4;
    public static final int RESULT_CANCELED = 5;
    public static final int ALARM_OFF = 2;
    public static final int ALARM_ON = 1;
    public static final int ALARM_TYPE_EMAIL = 2;
    public static final int ALARM_TYPE_SMS = 3;
    public static final int ALARM_TYPE_LOG = 4;
    public static final int ALARM_TYPE_TELEGRAM = 5;
    public static final int ALARM_TYPE_VIBER = 6;
    public static final int ALARM_TYPE_VK = 7;
    /**
     * STATE_* are candidate values for the stateObjectZone fields, which start at 0, matching
     * neither constant, until a load or a setter changes them.
     */
    public static final int STATE_OUTSIDE_ZONE = 1;
    public static final int STATE_INNER_ZONE = 2;

    /**
     * Compared with the device code when the server answers "003": for this code that answer means
     * RESULT_NO_DEVICE instead of a reset to defaults.
     */
    public static String robotCode = "86456123453142658763587";
    private static String TAG = "GeoZone";
    /**
     * Kept for preference lookup and HttpTools calls from the worker threads started below.
     */
    private Context context;
    private SharedPreferences preferences;
    /**
     * The single in-flight load. getZoneFromServer only replaces it once the previous thread has
     * finished.
     */
    private AlarmTask alarmTask;
    /**
     * Bounds of zones 1 to 4. A load that hits a bad number in a zone string sets that zone to
     * null, so these can be null afterwards.
     */
    private ZoneD zone1, zone2, zone3, zone4;
    private String zoneName1, zoneName2, zoneName3, zoneName4;
    /**
     * Stays 0 until the first load finishes or is stopped.
     */
    private int resultCode = 0;
    private int trackerTurnOn = ALARM_OFF;
    private int trackerTypeOn = 2;
    private int trackerTurnOff = ALARM_OFF;
    private int trackerTypeOff = 2;
    private int trackerSleep = ALARM_OFF;
    private int trackerSleepType = 2;
    /**
     * Sent as the separate time_off parameter, not inside the value[] list.
     */
    private int trackerTimeOff = 0;
    private int stateObjectZone1 = 0;
    private int stateObjectZone2 = 0;
    private int stateObjectZone3 = 0;
    private int stateObjectZone4 = 0;
    private int alarmZoneOn1 = ALARM_OFF;
    private int alarmZoneOn2 = ALARM_OFF;
    private int alarmZoneOn3 = ALARM_OFF;
    private int alarmZoneOn4 = ALARM_OFF;
    private int alarmZoneType1 = 2;
    private int alarmZoneType2 = 2;
    private int alarmZoneType3 = 2;
    private int alarmZoneType4 = 2;

    /**
     * Zones start as all-zero ZoneD objects and names as empty strings, so the getters return
     * non-null values before any load.
     */
    public GeoZone(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        zoneName4 = zoneName3 = zoneName2 = zoneName1 = "";
        zone1 = new ZoneD();
        zone2 = new ZoneD();
        zone3 = new ZoneD();
        zone4 = new ZoneD();
    }

    /**
     * Runs the request on the calling thread and returns the raw reply body. It returns "" when
     * preferences are missing or the login or password is empty, and AlarmTask then treats that as
     * RESULT_EMPTY. AlarmTask calls it from its own thread.
     */
    public static String getAlarm(final Context context, final String deviceCode) {

        Logger.i(TAG, "Get alarm by device: " + deviceCode, true);
        String response_body = "";
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            String login = pref.getString("pref_lgt_login", "");
            String password = pref.getString("pref_lgt_passwd", "");

            if (!login.equals("") && !password.equals("")) {

                Map<String, String> params = new HashMap<>();
                params.put("login", login);
                // The password is not sent as stored: passmd carries the result of
                // CustomTools.getMD5String for it.
                params.put("passmd", CustomTools.getMD5String(password));
                params.put("f", deviceCode);

                String packName = context.getPackageName();
                // The app=mda parameter is added only when the package name contains "rtt.viewer";
                // other packages send the request without it.
                if (packName.contains("rtt.viewer")) params.put("app", "mda");
                response_body = HttpTools.get_https_post_response(context, WebApi.getAlarmPhpPath(context), params);
            }
        }
        return response_body;
    }

    /**
     * Fire-and-forget: the caller gets no result, and nothing is logged or sent when the login or
     * password is empty. value carries coords.toString(), the same "left;top;right;bottom" layout
     * AlarmTask parses back.
     */
    public void saveZone(final String deviceCode, final int numZone, final int stateObject, final ZoneD coords, final String zoneName) {

        Thread thread = new Thread(() -> {

            Logger.i(TAG, "Start saving geozone", true);
            String login = "";
            String password = "";

            if (preferences != null) {
                login = preferences.getString("pref_lgt_login", "");
                password = preferences.getString("pref_lgt_passwd", "");
            }

            // Both credentials must be non-empty; the preferences null check above leaves them as
            // "" so this test also covers that case.
            if (!login.equals("") && !password.equals("")) {

                Map<String, String> params = new HashMap<>();
                params.put("login", login);
                params.put("passmd", CustomTools.getMD5String(password));
                params.put("f", deviceCode);
                params.put("a", String.valueOf(numZone));
                params.put("p", String.valueOf(stateObject));
                params.put("value", coords.toString());
                params.put("n", zoneName);
                HttpTools.get_https_post_response(context, WebApi.getTrackerSaveZonePhpPath(context), params);
                // Logged after the call returns, whatever the reply body was, because the response
                // is not examined.
                Logger.i(TAG, "Geozone saved succesfully", true);
            }
        });
        thread.start();
    }

    /**
     * Joins the same 18 values that saveAllSettings sends as value[0]..value[17] with ";". With
     * every field at its default the result is "2;2;2;2;2;2;0;2;2;0;2;2;0;2;2;0;2;2".
     */
    private String getValues() {

        StringBuilder sb = new StringBuilder("");
        sb.append(trackerTurnOn).append(";");
        sb.append(trackerTypeOn).append(";");
        sb.append(trackerTurnOff).append(";");
        sb.append(trackerTypeOff).append(";");
        sb.append(trackerSleep).append(";");
        sb.append(trackerSleepType).append(";");
        sb.append(0).append(";");
        sb.append(alarmZoneOn1).append(";");
        sb.append(alarmZoneType1).append(";");
        sb.append(0).append(";");
        sb.append(alarmZoneOn2).append(";");
        sb.append(alarmZoneType2).append(";");
        sb.append(0).append(";");
        sb.append(alarmZoneOn3).append(";");
        sb.append(alarmZoneType3).append(";");
        sb.append(0).append(";");
        sb.append(alarmZoneOn4).append(";");
        sb.append(alarmZoneType4);
        return sb.toString();
    }

    /**
     * Sends all switches and notification types in one request on a new thread. The lambda reads
     * the fields when the thread runs, not when this method is called, so edits made in between
     * are included.
     */
    public void saveAllSettings(final String deviceCode) {

        Thread thread = new Thread(() -> {

            Logger.i(TAG, "Start saving settings", true);
            String login = "";
            String password = "";

            if (preferences != null) {
                login = preferences.getString("pref_lgt_login", "");
                password = preferences.getString("pref_lgt_passwd", "");
            }

            if (!login.equals("") && !password.equals("")) {

                Map<String, String> params = new HashMap<>();
                params.put("login", login);
                params.put("passmd", CustomTools.getMD5String(password));
                params.put("f", deviceCode);
                params.put("value[0]", String.valueOf(trackerTurnOn));
                params.put("value[1]", String.valueOf(trackerTypeOn));
                params.put("value[2]", String.valueOf(trackerTurnOff));
                params.put("value[3]", String.valueOf(trackerTypeOff));
                params.put("value[4]", String.valueOf(trackerSleep));
                params.put("value[5]", String.valueOf(trackerSleepType));
                // Slots 6, 9, 12 and 15 are always "0". Each one sits before a zone's on/off and
                // type pair, keeping zone N's pair at 4+3N and 5+3N.
                params.put("value[6]", String.valueOf(0));
                params.put("value[7]", String.valueOf(alarmZoneOn1));
                params.put("value[8]", String.valueOf(alarmZoneType1));
                params.put("value[9]", String.valueOf(0));
                params.put("value[10]", String.valueOf(alarmZoneOn2));
                params.put("value[11]", String.valueOf(alarmZoneType2));
                params.put("value[12]", String.valueOf(0));
                params.put("value[13]", String.valueOf(alarmZoneOn3));
                params.put("value[14]", String.valueOf(alarmZoneType3));
                params.put("value[15]", String.valueOf(0));
                params.put("value[16]", String.valueOf(alarmZoneOn4));
                params.put("value[17]", String.valueOf(alarmZoneType4));
                params.put("time_off", String.valueOf(trackerTimeOff));
                HttpTools.get_https_post_response(context, WebApi.getSaveSettingsPhpPath(context), params);
                Logger.i(TAG, "Settings saved succesfully", true);

            } else {
                Logger.i(TAG, "Settings not saved. Login or password is empty", true);
            }

        });
        thread.start();
    }

    /**
     * Finds the bounding box of the polygon's points. The polygon needs at least one point,
     * because point 0 seeds all four extremes and get(0) throws on an empty list.
     */
    public ZoneD getZoneFromPolygon(Polygon item) {

        double north = item.getPoints().get(0).getLatitude();
        double south = item.getPoints().get(0).getLatitude();
        double west = item.getPoints().get(0).getLongitude();
        double east = item.getPoints().get(0).getLongitude();

        // Point 0 is visited again, which changes nothing. Example: points (59.9, 30.1) and (59.7,
        // 30.5) give north 59.9, south 59.7, west 30.1, east 30.5.
        for (GeoPoint point : item.getPoints()) {

            if (point.getLatitude() > north) north = point.getLatitude();
            if (point.getLatitude() < south) south = point.getLatitude();
            if (point.getLongitude() < west) west = point.getLongitude();
            if (point.getLongitude() > east) east = point.getLongitude();
        }
        return new ZoneD(north, west, south, east);
    }

    /**
     * A call made while a load is still running is ignored, including its listener, so only the
     * first caller's listener hears about that load.
     */
    public void getZoneFromServer(final String deviceCode, final OnAlarmRequestCompete listener) {

        if (alarmTask == null || !alarmTask.isAlive()) {
            alarmTask = new AlarmTask(listener);
            alarmTask.setParams(deviceCode).start();
        }
    }

    /**
     * Goes through AlarmTask.interrupt, which marks the task canceled so its pending main-thread
     * callback returns without parsing or notifying anyone.
     */
    public void stopLoad() {

        if (alarmTask != null && alarmTask.isAlive()) alarmTask.interrupt();
    }

    public int getAlarmZoneOn1() {
        return alarmZoneOn1;
    }

    public int getAlarmZoneOn2() {
        return alarmZoneOn2;
    }

    public int getAlarmZoneOn3() {
        return alarmZoneOn3;
    }

    public int getAlarmZoneOn4() {
        return alarmZoneOn4;
    }

    public int getAlarmZoneType1() {
        return alarmZoneType1;
    }

    public int getAlarmZoneType2() {
        return alarmZoneType2;
    }

    public int getAlarmZoneType3() {
        return alarmZoneType3;
    }

    public int getAlarmZoneType4() {
        return alarmZoneType4;
    }

    // #################### СТАНДАРТЫЕ МЕТОДЫ GETTER/SETTER  ######################

    public int getResultCode() {
        // RESULT_* of the last finished or stopped load, or 0 before any. stopLoad sets
        // RESULT_CANCELED immediately, without a callback.
        return resultCode;
    }

    public int getStateObjectZone1() {
        return stateObjectZone1;
    }

    public int getStateObjectZone2() {
        return stateObjectZone2;
    }

    public int getStateObjectZone3() {
        return stateObjectZone3;
    }

    public int getStateObjectZone4() {
        return stateObjectZone4;
    }

    public int getTrackerSleep() {
        return trackerSleep;
    }

    public int getTrackerSleepType() {
        return trackerSleepType;
    }

    public int getTrackerTimeOff() {
        return trackerTimeOff;
    }

    public int getTrackerTurnOff() {
        return trackerTurnOff;
    }

    public int getTrackerTurnOn() {
        return trackerTurnOn;
    }

    public int getTrackerTypeOff() {
        return trackerTypeOff;
    }

    public int getTrackerTypeOn() {
        return trackerTypeOn;
    }

    /**
     * Returns the stored object itself, not a copy, so changing it changes what saveZone callers
     * may later pass from here. It can be null after a load that hit a bad number.
     */
    public ZoneD getZone1() {
        return zone1;
    }

    public ZoneD getZone2() {
        return zone2;
    }

    public ZoneD getZone3() {
        return zone3;
    }

    public ZoneD getZone4() {
        return zone4;
    }

    public String getZoneName1() {
        return zoneName1;
    }

    public String getZoneName2() {
        return zoneName2;
    }

    public String getZoneName3() {
        return zoneName3;
    }

    public String getZoneName4() {
        return zoneName4;
    }

    public void setAlarmZoneOn1(int alarmZoneOn1) {
        this.alarmZoneOn1 = alarmZoneOn1;
    }

    public void setAlarmZoneOn2(int alarmZoneOn2) {
        this.alarmZoneOn2 = alarmZoneOn2;
    }

    public void setAlarmZoneOn3(int alarmZoneOn3) {
        this.alarmZoneOn3 = alarmZoneOn3;
    }

    public void setAlarmZoneOn4(int alarmZoneOn4) {
        this.alarmZoneOn4 = alarmZoneOn4;
    }

    public void setAlarmZoneType1(int alarmZoneType1) {
        this.alarmZoneType1 = alarmZoneType1;
    }

    public void setAlarmZoneType2(int alarmZoneType2) {
        this.alarmZoneType2 = alarmZoneType2;
    }

    public void setAlarmZoneType3(int alarmZoneType3) {
        this.alarmZoneType3 = alarmZoneType3;
    }

    public void setAlarmZoneType4(int alarmZoneType4) {
        this.alarmZoneType4 = alarmZoneType4;
    }

    public void setStateObjectZone1(int stateObjectZone1) {
        this.stateObjectZone1 = stateObjectZone1;
    }

    public void setStateObjectZone2(int stateObjectZone2) {
        this.stateObjectZone2 = stateObjectZone2;
    }

    public void setStateObjectZone3(int stateObjectZone3) {
        this.stateObjectZone3 = stateObjectZone3;
    }

    public void setStateObjectZone4(int stateObjectZone4) {
        this.stateObjectZone4 = stateObjectZone4;
    }

    public void setTrackerSleep(int trackerSleep) {
        this.trackerSleep = trackerSleep;
    }

    public void setTrackerSleepType(int trackerSleepType) {
        this.trackerSleepType = trackerSleepType;
    }

    public void setTrackerTimeOff(int trackerTimeOff) {
        this.trackerTimeOff = trackerTimeOff;
    }

    public void setTrackerTurnOff(int trackerTurnOff) {
        this.trackerTurnOff = trackerTurnOff;
    }

    public void setTrackerTurnOn(int trackerTurnOn) {
        this.trackerTurnOn = trackerTurnOn;
    }

    public void setTrackerTypeOff(int trackerTypeOff) {
        this.trackerTypeOff = trackerTypeOff;
    }

    public void setTrackerTypeOn(int trackerTypeOn) {
        this.trackerTypeOn = trackerTypeOn;
    }

    /**
     * Stores the given reference as it is; a later load may replace it with a new object or null.
     */
    public void setZone1(ZoneD zone1) {
        this.zone1 = zone1;
    }

    public void setZone2(ZoneD zone2) {
        this.zone2 = zone2;
    }

    public void setZone3(ZoneD zone3) {
        this.zone3 = zone3;
    }

    public void setZone4(ZoneD zone4) {
        this.zone4 = zone4;
    }

    public void setZoneName1(String zoneName1) {
        this.zoneName1 = zoneName1;
    }

    public void setZoneName2(String zoneName2) {
        this.zoneName2 = zoneName2;
    }

    public void setZoneName3(String zoneName3) {
        this.zoneName3 = zoneName3;
    }

    public void setZoneName4(String zoneName4) {
        this.zoneName4 = zoneName4;
    }

    // ####################### ПРОЧЕЕ #########################

    //"0;0;0;0";    //left=0;top=0;right=0;bottom=0
    public static class ZoneD {

        private double top = 0;
        private double left = 0;
        private double bottom = 0;
        private double right = 0;

        /**
         * Arguments come in the order left, top, right, bottom, matching toString and the four
         * parts AlarmTask splits out of a zone string.
         */
        public ZoneD(double left, double top, double right, double bottom) {
            this.top = top;
            this.left = left;
            this.bottom = bottom;
            this.right = right;
        }

        public ZoneD() {
            top = 0;
            left = 0;
            bottom = 0;
            right = 0;
        }

        /**
         * Copies the four sides into a new object; a null source throws NullPointerException.
         */
        public ZoneD(ZoneD source) {
            top = source.getTop();
            left = source.getLeft();
            bottom = source.getBottom();
            right = source.getRight();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("");
            // A side equal to zero prints as "0" instead of "0.0", while others use the usual
            // double text. Example: left 30.1, top 0, right 30.5, bottom 59.7 gives
            // "30.1;0;30.5;59.7".
            sb.append(left == 0 ? "0" : left).append(";");
            sb.append(top == 0 ? "0" : top).append(";");
            sb.append(right == 0 ? "0" : right).append(";");
            sb.append(bottom == 0 ? "0" : bottom);
            return sb.toString();
        }

        public double getBottom() {
            return bottom;
        }

        public double getLeft() {
            return left;
        }

        public double getRight() {
            return right;
        }

        public double getTop() {
            return top;
        }

        /**
         * False when any side is exactly 0, so a default ZoneD is never available, and neither is
         * one whose side lies exactly at 0.
         */
        public boolean isAvailabe() {

            return (top != 0 && left != 0 && right != 0 && bottom != 0);
        }

        /**
         * Same argument order as the four-value constructor.
         */
        public void set(double left, double top, double right, double bottom) {
            this.top = top;
            this.left = left;
            this.bottom = bottom;
            this.right = right;
        }

        public void setBottom(double bottom) {
            this.bottom = bottom;
        }

        public void setLeft(double left) {
            this.left = left;
        }

        public void setRight(double right) {
            this.right = right;
        }

        public void setTop(double top) {
            this.top = top;
        }

    }

    /**
     * One-shot loader thread. It fetches the reply off the main thread, then parses it on the main
     * looper, so every field write and the listener call happen on the main thread.
     */
    private class AlarmTask extends Thread {

        String deviceCode = "";
        private OnAlarmRequestCompete listener;
        /**
         * Set only by interrupt; read by the posted callback to drop the result.
         */
        private boolean canceled = false;

        public AlarmTask(OnAlarmRequestCompete listener) {
            this.listener = listener;
        }

        /**
         * Marks the task canceled before interrupting. resultCode is set to RESULT_CANCELED on the
         * caller's thread right away. If the callback has already run, its result stays in place
         * apart from resultCode.
         */
        public void interrupt() {
            resultCode = RESULT_CANCELED;
            canceled = true;
            super.interrupt();
        }

        /**
         * Only params[0] is used; calling it with no arguments throws
         * ArrayIndexOutOfBoundsException. It returns this so it can be chained with start().
         */
        public AlarmTask setParams(String... params) {
            deviceCode = params[0];
            return this;
        }

        @Override
        public void run() {
            // The task is built without a Runnable, so Thread.run here has nothing to run.
            super.run();

            final String res = GeoZone.getAlarm(context, deviceCode);
            // Parsing is posted to the main looper, so the listener is always called on the main
            // thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                // A stopped load keeps RESULT_CANCELED and tells the listener nothing.
                if (canceled) return;

                if (res != null && !res.equals("")) {
                    // A reply that is not JSON, or has an unknown result, counts as an empty one.
                    resultCode = RESULT_EMPTY;

                    try {
                        String result;
                        // The error replies "002" and "003" are parsed as a JSON array and read
                        // from their first element; any other reply is parsed as a single object.
                        // Example: [{"result":"002"}] takes the array branch and ends as
                        // RESULT_NO_PARAMS. A "001" reply sent as an array would fail the object
                        // parse and stay RESULT_EMPTY.
                        if (res.contains("\"result\":\"002\"") || res.contains("\"result\":\"003\"")) {
                            JSONArray jArr = new JSONArray(res);
                            JSONObject jArrObj = jArr.getJSONObject(0);//Объект массива
                            result = jArrObj.getString("result");
                            Logger.i(TAG, "Get alarm failed: " + res, true);

                        } else {
                            JSONObject jObj = new JSONObject(res);
                            result = jObj.getString("result");
                        }

                        if (result.equals("001")) {

                            // Parsed again as an object here because the branch above may have
                            // kept only the result string.
                            JSONObject jObj = new JSONObject(res);
                            resultCode = RESULT_OK;

                            // Each field below is overwritten only when its key is present and not
                            // null; absent keys leave the value from earlier loads or setters.
                            if (!jObj.isNull("zone1")) {

                                String sCoords = jObj.getString("zone1");
                                if (!sCoords.equals("")) {
                                    try {
                                        // Four ";"-separated parts become left, top, right,
                                        // bottom. Example: "30.1;59.9;30.5;59.7" gives left 30.1,
                                        // top 59.9, right 30.5, bottom 59.7. Any other count
                                        // leaves zone1 unchanged. Java's split drops trailing
                                        // empty parts, so "1;2;3;" counts as three.
                                        String[] arr = sCoords.split(";");
                                        if (arr.length == 4) zone1 = new ZoneD(Double.valueOf(arr[0]), Double.valueOf(arr[1]), Double.valueOf(arr[2]), Double.valueOf(arr[3]));
                                    } catch (NumberFormatException e) {
                                        // A part that is not a number makes the zone null, not
                                        // zero, so callers of getZone1 must handle null.
                                        zone1 = null;
                                    }
                                }
                            }

                            if (!jObj.isNull("zone2")) {

                                String sCoords = jObj.getString("zone2");
                                if (!sCoords.equals("")) {
                                    try {
                                        String[] arr = sCoords.split(";");
                                        if (arr.length == 4) zone2 = new ZoneD(Double.valueOf(arr[0]), Double.valueOf(arr[1]), Double.valueOf(arr[2]), Double.valueOf(arr[3]));
                                    } catch (NumberFormatException e) {
                                        zone2 = null;
                                    }
                                }
                            }

                            if (!jObj.isNull("zone3")) {

                                String sCoords = jObj.getString("zone3");
                                if (!sCoords.equals("")) {
                                    try {
                                        String[] arr = sCoords.split(";");
                                        if (arr.length == 4) zone3 = new ZoneD(Double.valueOf(arr[0]), Double.valueOf(arr[1]), Double.valueOf(arr[2]), Double.valueOf(arr[3]));
                                    } catch (NumberFormatException e) {
                                        zone3 = null;
                                    }
                                }
                            }

                            if (!jObj.isNull("zone4")) {

                                String sCoords = jObj.getString("zone4");
                                if (!sCoords.equals("")) {
                                    try {
                                        String[] arr = sCoords.split(";");
                                        if (arr.length == 4) zone4 = new ZoneD(Double.valueOf(arr[0]), Double.valueOf(arr[1]), Double.valueOf(arr[2]), Double.valueOf(arr[3]));
                                    } catch (NumberFormatException e) {
                                        zone4 = null;
                                    }
                                }
                            }

                            // Names are copied as received, and an empty string replaces an
                            // earlier name.
                            if (!jObj.isNull("zone1_name")) zoneName1 = jObj.getString("zone1_name");
                            if (!jObj.isNull("zone2_name")) zoneName2 = jObj.getString("zone2_name");
                            if (!jObj.isNull("zone3_name")) zoneName3 = jObj.getString("zone3_name");
                            if (!jObj.isNull("zone4_name")) zoneName4 = jObj.getString("zone4_name");
                            if (!jObj.isNull("ListON_onoff")) {

                                String val = jObj.getString("ListON_onoff");
                                try {
                                    // Every numeric setting follows this pattern: parse with
                                    // Integer.valueOf, and on a non-number fall back to the
                                    // field's initial default (ALARM_OFF, 2 or 0) instead of
                                    // keeping the old value.
                                    trackerTurnOn = Integer.valueOf(val);
                                } catch (NumberFormatException e) {
                                    trackerTurnOn = ALARM_OFF;
                                }
                            }
                            if (!jObj.isNull("ListON")) {

                                String val = jObj.getString("ListON");
                                try {
                                    trackerTypeOn = Integer.valueOf(val);
                                } catch (NumberFormatException e) {
                                    trackerTypeOn = 2;
                                }
                            }

                            if (!jObj.isNull("ListOFF_onoff")) {

                                String val = jObj.getString("ListOFF_onoff");
                                try {
                                    trackerTurnOff = Integer.valueOf(val);
                                } catch (NumberFormatException e) {
                                    trackerTurnOff = ALARM_OFF;
                                }
                            }
                            if (!jObj.isNull("ListOFF")) {

                                String val = jObj.getString("ListOFF");
                                try {
                                    trackerTypeOff = Integer.valueOf(val);
                                } catch (NumberFormatException e) {
                                    trackerTypeOff = 2;
                                }
                            }
                            if (!jObj.isNull("ListSLEEP_onoff")) {

                                String val = jObj.getString("ListSLEEP_onoff");

                                try {
                                    trackerSleep = Integer.valueOf(val);
                                } catch (NumberFormatException e) {
                                    trackerSleep = ALARM_OFF;
                                }
                            }
                            if (!jObj.isNull("ListSLEEP")) {

                                String val = jObj.getString("ListSLEEP");
                                try {
                                    trackerSleepType = Integer.valueOf(val);
                                } catch (NumberFormatException e) {
                                    trackerSleepType = 2;
                                }
                            }
                            if (!jObj.isNull("time_off")) {

                                String val = jObj.getString("time_off");
                                try {
                                    trackerTimeOff = Integer.valueOf(val);
                                } catch (NumberFormatException e) {
                                    trackerTimeOff = 0;
                                }
                            }


                            // The listZONE_tzone keys fill the stateObjectZone fields, the state
                            // for each zone that saveZone sends as p.
                            if (!jObj.isNull("listZONE_tzone1")) {

                                String val = jObj.getString("listZONE_tzone1");
                                try {
                                    stateObjectZone1 = Integer.valueOf(val);
                                } catch (NumberFormatException e) {
                                    stateObjectZone1 = 0;
                                }
                            }
                            if (!jObj.isNull("listZONE_tzone2")) {

                                String val = jObj.getString("listZONE_tzone2");
                                try {
                                    stateObjectZone2 = Integer.valueOf(val);
                                } catch (NumberFormatException e) {
                                    stateObjectZone2 = 0;
                                }
                            }
                            if (!jObj.isNull("listZONE_tzone3")) {

                                String val = jObj.getString("listZONE_tzone3");

                                try {
                                    stateObjectZone3 = Integer.valueOf(val);
                                } catch (NumberFormatException e) {
                                    stateObjectZone3 = 0;
                                }
                            }
                            if (!jObj.isNull("listZONE_tzone4")) {

                                String val = jObj.getString("listZONE_tzone4");

                                try {
                                    stateObjectZone4 = Integer.valueOf(val);
                                } catch (NumberFormatException e) {
                                    stateObjectZone4 = 0;
                                }
                            }

                            if (!jObj.isNull("listZONE_onoff1")) {

                                String val = jObj.getString("listZONE_onoff1");
                                try {
                                    alarmZoneOn1 = Integer.valueOf(val);
                                } catch (NumberFormatException e) {
                                    alarmZoneOn1 = ALARM_OFF;
                                }
                            }
                            if (!jObj.isNull("listZONE_onoff2")) {

                                String val = jObj.getString("listZONE_onoff2");
                                try {
                                    alarmZoneOn2 = Integer.valueOf(val);
                                } catch (NumberFormatException e) {
                                    alarmZoneOn2 = ALARM_OFF;
                                }
                            }
                            if (!jObj.isNull("listZONE_onoff3")) {

                                String val = jObj.getString("listZONE_onoff3");
                                try {
                                    alarmZoneOn3 = Integer.valueOf(val);
                                } catch (NumberFormatException e) {
                                    alarmZoneOn3 = ALARM_OFF;
                                }
                            }
                            if (!jObj.isNull("listZONE_onoff4")) {

                                String val = jObj.getString("listZONE_onoff4");
                                try {
                                    alarmZoneOn4 = Integer.valueOf(val);
                                } catch (NumberFormatException e) {
                                    alarmZoneOn4 = ALARM_OFF;
                                }
                            }

                            if (!jObj.isNull("ListNTF1")) {

                                String val = jObj.getString("ListNTF1");

                                try {
                                    alarmZoneType1 = Integer.valueOf(val);
                                } catch (NumberFormatException e) {
                                    alarmZoneType1 = 2;
                                }
                            }
                            if (!jObj.isNull("ListNTF2")) {

                                String val = jObj.getString("ListNTF2");
                                try {
                                    alarmZoneType2 = Integer.valueOf(val);
                                } catch (NumberFormatException e) {
                                    alarmZoneType2 = 2;
                                }
                            }
                            if (!jObj.isNull("ListNTF3")) {

                                String val = jObj.getString("ListNTF3");

                                try {
                                    alarmZoneType3 = Integer.valueOf(val);
                                } catch (NumberFormatException e) {
                                    alarmZoneType3 = 2;
                                }
                            }
                            if (!jObj.isNull("ListNTF4")) {

                                String val = jObj.getString("ListNTF4");
                                try {
                                    alarmZoneType4 = Integer.valueOf(val);
                                } catch (NumberFormatException e) {
                                    alarmZoneType4 = 2;
                                }
                            }
                            Logger.i(TAG, "Get alarm request succesfully", true);

                        } else if (result.equals("002")) {

                            resultCode = RESULT_NO_PARAMS;

                        } else if (result.equals("003")) {

                            // For any other device code, "003" is treated as a device with nothing
                            // saved: everything below returns to constructor defaults and the load
                            // counts as RESULT_OK. Zone names are not cleared.
                            if (deviceCode.equals(robotCode)) {

                                resultCode = RESULT_NO_DEVICE;

                            } else {

                                resultCode = RESULT_OK;

                                trackerTurnOn = ALARM_OFF;
                                trackerTypeOn = 2;
                                trackerTurnOff = ALARM_OFF;
                                trackerTypeOff = 2;
                                trackerSleep = ALARM_OFF;
                                trackerSleepType = 2;
                                trackerTimeOff = 0;
                                stateObjectZone1 = 0;
                                stateObjectZone2 = 0;
                                stateObjectZone3 = 0;
                                stateObjectZone4 = 0;
                                alarmZoneOn1 = ALARM_OFF;
                                alarmZoneOn2 = ALARM_OFF;
                                alarmZoneOn3 = ALARM_OFF;
                                alarmZoneOn4 = ALARM_OFF;
                                alarmZoneType1 = 2;
                                alarmZoneType2 = 2;
                                alarmZoneType3 = 2;
                                alarmZoneType4 = 2;
                                // Fresh all-zero zones, so objects handed out earlier by
                                // getZone1..4 are no longer the ones held here.
                                zone1 = new ZoneD();
                                zone2 = new ZoneD();
                                zone3 = new ZoneD();
                                zone4 = new ZoneD();
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.i(TAG, "Get alarm json error: " + e.getMessage(), true);
                    }

                } else resultCode = RESULT_EMPTY;

                // Reached for every outcome except a canceled task, including empty replies and
                // JSON errors.
                if (listener != null) listener.OnRequestComplete(resultCode);
            });
        }


    }

    /**
     * Called once per load that finishes without being stopped, on the main thread, with one of
     * the RESULT_* codes. Fields are already updated by then.
     */
    public interface OnAlarmRequestCompete {

        void OnRequestComplete(int responseCode);
    }
}
