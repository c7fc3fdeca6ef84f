/*
 * Sends the track request for one device. loadTracks turns the TrackParams dates into d1 and d2
 * and the times into t1 and t2, adds them to the account parameters and posts them. The reply text
 * goes back to the caller for DeviceModel.fromGson.
 */
package com.app.rtt.viewer;

import android.content.Context;

import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * Loads a tracker's track for a period from the server (track.php); DeviceModel.fromGson reads the
 * reply.
 */
public class TrackPath {

    /** The display model of a loaded track. */
    public static class TrackInfo {
        public TrackInfo() {
        }
    }

    /**
     * What to load: with period 1 the days from the first to the last date, otherwise the first
     * date only; on each day the points from timeFrom to timeTo ("HH:mm", both included).
     */
    public static class TrackParams {
        /**
         * 1 means a range; any other value, including the default 0, means a single day.
         */
        private int period;
        private String timeFrom = "00:00";
        private String timeTo = "23:59";
        /**
         * Must hold at least one date before loadTracks, which reads element 0; an empty list
         * throws IndexOutOfBoundsException.
         */
        private ArrayList<Calendar> date = new ArrayList<>();

        public TrackParams() {
        }

        public void setPeriod(int period) {
            this.period = period;
        }

        public void setTimeFrom(String timeFrom) {
            this.timeFrom = timeFrom;
        }

        public void setTimeTo(String timeTo) {
            this.timeTo = timeTo;
        }

        public void setDate(ArrayList<Calendar> date) {
            this.date = date;
        }
    }

    /**
     * Asks the server for the track of the device with the given code. Returns the reply text, or
     * "" when the request failed.
     */
    public static String loadTracks(Context context, String code, TrackParams params) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar first = params.date.get(0);
        // For a range the last element is the end, so the list must be in order: three selected
        // days with period 1 send the first day as d1 and the third as d2, while with period 0
        // both are the first day.
        Calendar last = params.period == 1 ? params.date.get(params.date.size() - 1) : first;

        Map<String, String> m = Commons.accountParams(context, "");
        m.put("f", code);
        m.put("d1", format.format(first.getTime()));
        m.put("d2", format.format(last.getTime()));
        m.put("t1", params.timeFrom);
        m.put("t2", params.timeTo);
        return HttpTools.get_https_post_response(context, WebApi.getPhpPath(context, "track"), m);
    }
}
