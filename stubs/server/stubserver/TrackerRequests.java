// Stand-in for the tracking service's server (test stub, not the real service).
// The tracker edit screen's requests: a tracker's record (get, save), delete, the models catalogue,
// a tracker's friends (get, save). The tracker is named by its imei.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;

public final class TrackerRequests {
    private TrackerRequests() {}

    public static void register(Map<String, Handler> handlers) {
        handlers.put("tracker", TrackerRequests::tracker);
        handlers.put("tracker_save", TrackerRequests::trackerSave);
        handlers.put("delete_tracker", TrackerRequests::deleteTracker);
        handlers.put("models", TrackerRequests::models);
        handlers.put("friends", TrackerRequests::friends);
        handlers.put("friends_save", TrackerRequests::friendsSave);
    }

    /** Failures of these requests; never a code containing 1000, which the app takes for success. */
    static final int NOT_FOUND = 2;

    /**
     * Fields: login, passmd, imei.
     * OK: [{"result":1000,"data":{"imei","code","trackName","model","modelId","iconId","parentId","phone",
     * "serverId","status":bool,"friends":[names the tracker is shown to]}}]. Else [{"result":2}].
     */
    static Handler.Reply tracker(Request req, State state) {
        JsonObject dev = device(req, state);
        if (dev == null) return AccountRequests.resultArray(NOT_FOUND);
        JsonObject data = new JsonObject();
        data.add("imei", dev.get("imei"));
        data.add("code", dev.get("code"));
        data.addProperty("trackName", str(dev, "name"));
        data.addProperty("model", str(dev, "model"));
        data.addProperty("modelId", num(dev, "model_id"));
        data.addProperty("iconId", num(dev, "icon"));
        data.addProperty("parentId", num(dev, "group"));
        data.addProperty("phone", str(dev, "phone"));
        data.addProperty("serverId", dev.has("server") ? dev.get("server").getAsInt() : 1);
        data.addProperty("status", !dev.has("status") || dev.get("status").getAsInt() == 1);
        data.add("friends", visibleFriends(dev));
        return ok("data", data);
    }

    /**
     * Fields: login, passmd, imei, name, phone, model, model_id, icon, group, server, friends (JSON array of
     * the names the tracker is shown to; the tracker's other friends are hidden). OK: [{"result":1000}].
     */
    static Handler.Reply trackerSave(Request req, State state) {
        JsonObject dev = device(req, state);
        if (dev == null) return AccountRequests.resultArray(NOT_FOUND);
        dev.addProperty("name", req.param("name", str(dev, "name")));
        dev.addProperty("phone", req.param("phone", str(dev, "phone")));
        dev.addProperty("model", req.param("model", str(dev, "model")));
        dev.addProperty("model_id", req.intParam("model_id", num(dev, "model_id")));
        dev.addProperty("icon", req.intParam("icon", num(dev, "icon")));
        dev.addProperty("server", req.intParam("server", num(dev, "server")));
        int group = req.intParam("group", num(dev, "group"));
        dev.addProperty("group", group);
        dev.remove("group_name");
        for (JsonObject other : req.account(state).devices.values()) {
            if (other != dev && num(other, "group") == group && group != 0 && other.has("group_name")) {
                dev.add("group_name", other.get("group_name"));
            }
        }
        if (req.param("friends") != null && dev.has("friends")) {
            JsonArray shown = JsonParser.parseString(req.param("friends")).getAsJsonArray();
            for (Map.Entry<String, JsonElement> f : dev.getAsJsonObject("friends").entrySet()) {
                f.setValue(new JsonPrimitive(shown.contains(new JsonPrimitive(f.getKey())) ? 1 : 0));
            }
        }
        return AccountRequests.resultArray(1000);
    }

    /** Fields: login, passmd, imei. Removes the device. OK: [{"result":1000}]; else [{"result":2}]. */
    static Handler.Reply deleteTracker(Request req, State state) {
        JsonObject dev = device(req, state);
        if (dev == null) return AccountRequests.resultArray(NOT_FOUND);
        req.account(state).devices.remove(dev.get("code").getAsString());
        return AccountRequests.resultArray(1000);
    }

    /** Fields: login, passmd. OK: [{"result":1000,"data":[{"id","name"},..]}] (the account's "models"). */
    static Handler.Reply models(Request req, State state) {
        State.Account acc = req.account(state);
        if (acc == null) return AccountRequests.authFailArray();
        return ok("data", acc.data.has("models") ? acc.data.get("models").deepCopy() : new JsonArray());
    }

    /**
     * Fields: login, passmd, imei, lang. OK: [{"result":1000,"data":{name: 1 shown | 0 hidden,..}}], or
     * "data":[] when the tracker has no friends. Else [{"result":2}].
     */
    static Handler.Reply friends(Request req, State state) {
        JsonObject dev = device(req, state);
        if (dev == null) return AccountRequests.resultArray(NOT_FOUND);
        JsonObject friends = dev.has("friends") ? dev.getAsJsonObject("friends") : new JsonObject();
        return ok("data", friends.size() == 0 ? new JsonArray() : friends.deepCopy());
    }

    /** Fields: login, passmd, imei, friends ({name: 1|0}); names the tracker has are set. OK: [{"result":1000}]. */
    static Handler.Reply friendsSave(Request req, State state) {
        JsonObject dev = device(req, state);
        if (dev == null || req.param("friends") == null) return AccountRequests.resultArray(NOT_FOUND);
        JsonObject friends = dev.has("friends") ? dev.getAsJsonObject("friends") : new JsonObject();
        for (Map.Entry<String, JsonElement> f : JsonParser.parseString(req.param("friends")).getAsJsonObject().entrySet()) {
            if (friends.has(f.getKey())) friends.addProperty(f.getKey(), f.getValue().getAsInt() == 1 ? 1 : 0);
        }
        return AccountRequests.resultArray(1000);
    }

    /** The names of the friends a device is shown to (its "friends" map's entries with 1). */
    public static JsonArray visibleFriends(JsonObject dev) {
        JsonArray names = new JsonArray();
        if (dev.has("friends")) {
            for (Map.Entry<String, JsonElement> f : dev.getAsJsonObject("friends").entrySet()) {
                if (f.getValue().getAsInt() == 1) names.add(f.getKey());
            }
        }
        return names;
    }

    private static JsonObject device(Request req, State state) {
        State.Account acc = req.account(state);
        return acc == null ? null : acc.deviceByImei(req.param("imei"));
    }

    private static Handler.Reply ok(String key, JsonElement value) {
        JsonObject o = AccountRequests.result(1000);
        o.add(key, value);
        JsonArray a = new JsonArray();
        a.add(o);
        return Handler.Reply.json(a);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }
}
