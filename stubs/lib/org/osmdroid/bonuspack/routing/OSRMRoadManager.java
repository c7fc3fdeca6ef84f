// Stand-in for the unavailable osmbonuspack library (org.osmdroid.bonuspack.routing): written from the app's call sites only.
package org.osmdroid.bonuspack.routing;

import android.content.Context;
import android.util.Log;

import com.lib.customtools.WebApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Routing through an OSRM v5 service at WebApi.getHttpsDomainPath(ctx) + "/route/v1/driving/".
 * A network failure gives STATUS_TECHNICAL_ISSUE with the waypoints as the route; a reply whose
 * "code" is not "Ok" gives STATUS_INVALID.
 */
public class OSRMRoadManager extends RoadManager {

    private static final String Tag = "OSRMRoadManager";

    private final Context context;
    private final String userAgent;

    public OSRMRoadManager(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    @Override
    public Road getRoad(ArrayList<GeoPoint> waypoints) {
        ArrayList<GeoPoint> points = waypoints == null ? new ArrayList<GeoPoint>() : waypoints;
        String reply = httpGet(buildUrl(points));
        if (reply == null) {
            Road road = new Road();
            road.mStatus = Road.STATUS_TECHNICAL_ISSUE;
            road.mRouteHigh = new ArrayList<GeoPoint>(points);
            return road;
        }
        Road road = new Road();
        try {
            JSONObject json = new JSONObject(reply);
            if (!"Ok".equals(json.optString("code"))) {
                road.mStatus = Road.STATUS_INVALID;
                return road;
            }
            JSONArray routes = json.getJSONArray("routes");
            if (routes.length() == 0) {
                road.mStatus = Road.STATUS_INVALID;
                return road;
            }
            JSONObject route = routes.getJSONObject(0);
            // Only status, length, duration and mRouteHigh are filled; osmbonuspack's
            // OSRMRoadManager also builds the road's nodes, legs and bounding box from the reply.
            road.mLength = route.optDouble("distance", 0.0) / 1000.0;
            road.mDuration = route.optDouble("duration", 0.0);
            JSONArray coords = route.getJSONObject("geometry").getJSONArray("coordinates");
            ArrayList<GeoPoint> high = new ArrayList<GeoPoint>(coords.length());
            for (int i = 0; i < coords.length(); i++) {
                JSONArray lonLat = coords.getJSONArray(i);
                high.add(new GeoPoint(lonLat.getDouble(1), lonLat.getDouble(0)));
            }
            road.mRouteHigh = high;
            road.mStatus = Road.STATUS_OK;
        } catch (Exception e) {
            Log.w(Tag, "Bad OSRM reply: " + e);
            road = new Road();
            road.mStatus = Road.STATUS_TECHNICAL_ISSUE;
            road.mRouteHigh = new ArrayList<GeoPoint>(points);
        }
        return road;
    }

    private String buildUrl(ArrayList<GeoPoint> waypoints) {
        // The service URL always comes from WebApi here; the library's OSRMRoadManager instead
        // uses its default OSRM service or the one given with setService, which this stub lacks.
        StringBuilder sb = new StringBuilder(WebApi.getHttpsDomainPath(context));
        sb.append("/route/v1/driving/");
        for (int i = 0; i < waypoints.size(); i++) {
            GeoPoint p = waypoints.get(i);
            if (i > 0) sb.append(';');
            sb.append(String.format(Locale.US, "%.6f,%.6f", p.getLongitude(), p.getLatitude()));
        }
        sb.append("?overview=full&geometries=geojson");
        return sb.toString();
    }

    /** GET; returns the body (also of an HTTP error reply, which OSRM sends as JSON), or null on a network failure. */
    private String httpGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (userAgent != null) conn.setRequestProperty("User-Agent", userAgent);
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) return null;
            try (in) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Log.w(Tag, "GET " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
