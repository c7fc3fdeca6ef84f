// Stand-in for the tracking service's server (test stub, not the real service).
// alarm.php: a device's zones, from the device's seed "zones" object.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public final class AlarmRequests {
    private AlarmRequests() {}

    public static void register(Map<String, Handler> handlers) {
        handlers.put("alarm", AlarmRequests::alarm);
    }

    /**
     * Fields: login, passmd, f (device code).
     * Zones stored: {"result":"001","zone1":"maxLat;minLon;minLat;maxLon","zone1_name":..,..}.
     * None stored: [{"result":"002"}]; not a device of the account: [{"result":"003"}];
     * bad login/password: {"result":10001,"error":"auth"}.
     */
    static Handler.Reply alarm(Request req, State state) {
        State.Account acc = req.account(state);
        if (acc == null) return AccountRequests.authFailObject();
        JsonObject dev = req.device(acc);
        if (dev == null || !dev.has("zones")) {
            JsonObject result = new JsonObject();
            result.addProperty("result", dev == null ? "003" : "002");
            JsonArray out = new JsonArray();
            out.add(result);
            return Handler.Reply.json(out);
        }
        JsonObject out = new JsonObject();
        out.addProperty("result", "001");
        for (Map.Entry<String, JsonElement> e : dev.getAsJsonObject("zones").entrySet()) out.add(e.getKey(), e.getValue().deepCopy());
        return Handler.Reply.json(out);
    }
}
