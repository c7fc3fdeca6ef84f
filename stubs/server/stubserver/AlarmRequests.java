// Stand-in for the tracking service's server (test stub, not the real service).
// alarm.php, save_zone.php and save_settings.php: each device's four geozones, their names and its
// alarm settings, kept on the device as "zones" (the keys alarm.php sends, values as the app posts them).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public final class AlarmRequests {
    private AlarmRequests() {}

    /** The settings save_settings.php stores from value[0..5]; value[6..17] are per zone, three each. */
    private static final String[] SETTINGS = {"ListON_onoff", "ListON", "ListOFF_onoff", "ListOFF", "ListSLEEP_onoff", "ListSLEEP"};

    public static void register(Map<String, Handler> handlers) {
        handlers.put("alarm", AlarmRequests::alarm);
        handlers.put("save_zone", AlarmRequests::saveZone);
        handlers.put("save_settings", AlarmRequests::saveSettings);
    }

    /**
     * Fields: login, passmd, f.
     * The device's stored zones: {"result":"001","zone1":"maxLat;minLon;minLat;maxLon","zone1_name",..,
     * "ListON_onoff",..,"time_off","listZONE_tzoneN","listZONE_onoffN","ListNTFN"}.
     * No f: [{"result":"002"}]. A device the account does not have, or one with nothing stored: [{"result":"003"}].
     * Bad login/password: {"result":10001,"error":"auth"}.
     */
    static Handler.Reply alarm(Request req, State state) {
        State.Account acc = req.account(state);
        if (acc == null) return AccountRequests.authFailObject();
        if (req.param("f", "").isEmpty()) return codeArray("002");
        JsonObject dev = req.device(acc);
        if (dev == null || !dev.has("zones")) return codeArray("003");
        JsonObject out = new JsonObject();
        out.addProperty("result", "001");
        for (Map.Entry<String, JsonElement> e : dev.getAsJsonObject("zones").entrySet()) out.add(e.getKey(), e.getValue().deepCopy());
        return Handler.Reply.json(out);
    }

    /**
     * Fields: login, passmd, f, a (zone 1..4), p (1 outside, 2 inside), value (four numbers by ';'), n (name).
     * Saved: {"result":"001"}; a bad zone number or value: [{"result":"002"}]; no such device: [{"result":"003"}].
     */
    static Handler.Reply saveZone(Request req, State state) {
        State.Account acc = req.account(state);
        if (acc == null) return AccountRequests.authFailObject();
        JsonObject dev = req.device(acc);
        if (dev == null) return codeArray("003");
        int zone = req.intParam("a", 0);
        String value = req.param("value", "");
        if (zone < 1 || zone > 4 || !isZone(value)) return codeArray("002");
        JsonObject zones = zones(dev);
        zones.addProperty("zone" + zone, value);
        zones.addProperty("zone" + zone + "_name", req.param("n", ""));
        zones.addProperty("listZONE_tzone" + zone, req.param("p", "0"));
        return ok();
    }

    /**
     * Fields: login, passmd, f, value[0..17], time_off. value[6], [9], [12], [15] hold no setting (the
     * zone's state goes with save_zone); [7+3k] and [8+3k] are zone k+1's alarm switch and notify type.
     * Saved: {"result":"001"}; a value missing or not a number: [{"result":"002"}]; no such device: [{"result":"003"}].
     */
    static Handler.Reply saveSettings(Request req, State state) {
        State.Account acc = req.account(state);
        if (acc == null) return AccountRequests.authFailObject();
        JsonObject dev = req.device(acc);
        if (dev == null) return codeArray("003");
        for (int i = 0; i < 18; i++) {
            if (req.intParam("value[" + i + "]", -1) < 0) return codeArray("002");
        }
        JsonObject zones = zones(dev);
        for (int i = 0; i < SETTINGS.length; i++) zones.addProperty(SETTINGS[i], req.param("value[" + i + "]"));
        for (int k = 0; k < 4; k++) {
            zones.addProperty("listZONE_onoff" + (k + 1), req.param("value[" + (7 + 3 * k) + "]"));
            zones.addProperty("ListNTF" + (k + 1), req.param("value[" + (8 + 3 * k) + "]"));
        }
        zones.addProperty("time_off", String.valueOf(req.intParam("time_off", 0)));
        return ok();
    }

    /** {"result":"001"} */
    private static Handler.Reply ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", "001");
        return Handler.Reply.json(o);
    }

    private static JsonObject zones(JsonObject dev) {
        if (!dev.has("zones")) dev.add("zones", new JsonObject());
        return dev.getAsJsonObject("zones");
    }

    private static boolean isZone(String value) {
        String[] parts = value.split(";");
        if (parts.length != 4) return false;
        try {
            for (String p : parts) Double.parseDouble(p);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static Handler.Reply codeArray(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("result", code);
        JsonArray a = new JsonArray();
        a.add(o);
        return Handler.Reply.json(a);
    }
}
