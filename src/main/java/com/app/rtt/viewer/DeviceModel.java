package com.app.rtt.viewer;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A device's position as the server gives it: its code, the port of its server, and where and
 * when it was.
 */
public class DeviceModel {
    private String code = "";
    private int port;
    private double latitude;
    private double longitude;
    private String date = "";
    private String time = "";
    private double speed;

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
                if (!item.has("code")) {
                    continue;
                }
                DeviceModel model = new DeviceModel();
                model.code = item.getString("code");
                model.port = item.optInt("port");
                model.latitude = item.optDouble("lat");
                model.longitude = item.optDouble("lon");
                model.date = item.optString("d");
                model.time = item.optString("t");
                model.speed = item.optDouble("speed", 0);
                models.add(model);
            }
        } catch (JSONException e) {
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

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
