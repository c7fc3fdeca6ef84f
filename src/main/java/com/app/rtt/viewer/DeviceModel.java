/*
 * Turns the server's JSON replies into device positions. fromJson reads a positions list with
 * org.json and fills only the code, port, place, date, time and speed. fromGson reads a track with
 * Gson and passes each point's extra fields through fieldValue, which turns sensor objects into
 * BigData. The models are filled only inside this class; callers read them through the getters.
 */
package com.app.rtt.viewer;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A device's position as the server gives it: its code, the port of its server, and where and
 * when it was. A point of a track (fromGson) also carries its fix kind and the tracker's extra
 * fields.
 */
public class DeviceModel {
    /**
     * Text fields start as empty strings, so a model that never got a field returns "" rather than
     * null.
     */
    private String code = "";
    private int port;
    private double latitude;
    private double longitude;
    private String date = "";
    private String time = "";
    private double speed;
    private String gpslbs = "";
    /**
     * Filled only by fromGson, so models from fromJson keep both collections empty.
     */
    private HashMap<String, Object> diffFields = new HashMap<>();
    private List<BigData> bigData = new ArrayList<>();

    /**
     * Reads the positions reply stored in "multiple_device_position": an array whose first
     * element holds the result and whose other elements are positions. Text that is not such an
     * array gives an empty list.
     */
    public static ArrayList<DeviceModel> fromJson(Context context, String data) {
        ArrayList<DeviceModel> models = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Elements without a code, such as the leading result object, are skipped rather
                // than failing the read.
                if (!item.has("code")) {
                    continue;
                }
                DeviceModel model = new DeviceModel();
                model.code = item.getString("code");
                model.port = item.optInt("port");
                // optDouble with no default gives NaN when lat or lon is missing, while speed
                // falls back to 0 and a missing port to 0.
                model.latitude = item.optDouble("lat");
                model.longitude = item.optDouble("lon");
                model.date = item.optString("d");
                model.time = item.optString("t");
                model.speed = item.optDouble("speed", 0);
                models.add(model);
            }
        } catch (JSONException e) {
            // One element that is not an object drops every model already read, so the result is
            // all or nothing.
            models.clear();
        }
        return models;
    }

    public String getCode() {
        return code;
    }

    public int getPort() {
        return port;
    }

    /**
     * Reads the track reply of TrackPath.loadTracks: [{"result":1000},{"n":N},[point,..]], each
     * point {"d":"yyyy-MM-dd","t":"HH:mm:ss","lat","lon","speed","gpslbs","params":{..}}. A reply
     * with another result or no points gives an empty list; text that is not such an array gives
     * null.
     */
    public static List<DeviceModel> fromGson(Context context, String json) {
        return fromGson(context, json, null);
    }

    /**
     * As fromGson(Context, String), keeping only the extra field paramName (by name, or by a
     * sensor's id) on each point.
     */
    public static List<DeviceModel> fromGson(Context context, String json, String paramName) {
        List<DeviceModel> models = new ArrayList<>();
        try {
            JsonArray reply = JsonParser.parseString(json).getAsJsonArray();
            // The size is checked first, so the result object and the points array are only read
            // on a three-part reply.
            if (reply.size() != 3 || reply.get(0).getAsJsonObject().get("result").getAsInt() != 1000) {
                return models;
            }
            // Each point must carry d, t, lat and lon; a missing one makes get return null, and
            // the dereference throws, so the whole track becomes null.
            for (JsonElement element : reply.get(2).getAsJsonArray()) {
                JsonObject point = element.getAsJsonObject();
                DeviceModel model = new DeviceModel();
                model.date = point.get("d").getAsString();
                model.time = point.get("t").getAsString();
                model.latitude = point.get("lat").getAsDouble();
                model.longitude = point.get("lon").getAsDouble();
                model.speed = point.has("speed") ? point.get("speed").getAsDouble() : 0;
                model.gpslbs = point.has("gpslbs") ? point.get("gpslbs").getAsString() : "";
                JsonObject params = point.has("params") ? point.getAsJsonObject("params") : new JsonObject();
                for (Map.Entry<String, JsonElement> field : params.entrySet()) {
                    // The value is built before the filter, because a sensor can match paramName
                    // by its id while its key differs.
                    Object value = fieldValue(field.getKey(), field.getValue());
                    // With paramName set, a field is kept when its key equals paramName, or when
                    // it is BigData whose id equals it; e.g. paramName "t1" keeps key "t1" and
                    // also a sensor under key "s" whose id is "t1".
                    if (paramName != null && !paramName.equals(field.getKey())
                            && !(value instanceof BigData && paramName.equals(((BigData) value).id))) {
                        continue;
                    }
                    model.diffFields.put(field.getKey(), value);
                    // BigData values go into both the map and the list as the same object, so
                    // either view shows the same reading.
                    if (value instanceof BigData) {
                        model.bigData.add((BigData) value);
                    }
                }
                models.add(model);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return models;
    }

    /** A sensor object becomes BigData; a whole number an Integer, another number a Double, anything else -1. */
    private static Object fieldValue(String name, JsonElement value) {
        if (value.isJsonObject()) {
            JsonObject sensor = value.getAsJsonObject();
            BigData data = new BigData();
            data.name = name;
            // A sensor without its own id takes the field name, so a filter by key still matches
            // it.
            data.id = sensor.has("id") ? sensor.get("id").getAsString() : name;
            data.value = sensor.has("value") ? sensor.get("value").getAsString() : "";
            data.prefix = sensor.has("prefix") ? sensor.get("prefix").getAsString() : "";
            return data;
        }
        try {
            String text = value.getAsString();
            // Only an optional minus followed by digits counts as whole: "42" gives Integer 42 and
            // "4.5" gives Double 4.5, while "abc" makes Double.valueOf throw.
            return text.matches("-?\\d+") ? (Object) Integer.valueOf(text) : (Object) Double.valueOf(text);
        } catch (RuntimeException e) {
            // This is the Integer -1; it is also returned for a whole number beyond int range, for
            // an array, and for null, since each of these throws above.
            return -1;
        }
    }

    /** yyyy-MM-dd */
    public String getDate() {
        return date;
    }

    /** HH:mm:ss */
    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** km/h */
    public double getSpeed() {
        return speed;
    }

    /** "A" for a GPS fix, anything else for a position from the cell network (LBS). */
    public String getGpslbs() {
        return gpslbs;
    }

    /** The extra fields by name: Integer, Double (-1 for a value that is no number) or BigData. */
    public HashMap<String, Object> getDiffFields() {
        return diffFields;
    }

    public List<BigData> getBigData() {
        return bigData;
    }

    /** A sensor reading: its name (the field's key), the sensor's id, the value as text and its unit. */
    public static class BigData {
        /**
         * Set only by fieldValue, which, being in the outer class, can write these private fields.
         */
        private String id = "";
        private String name = "";
        private String value = "";
        private String prefix = "";

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public String getPrefix() {
            return prefix;
        }
    }
}
