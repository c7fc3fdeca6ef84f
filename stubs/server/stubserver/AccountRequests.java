// Stand-in for the tracking service's server (test stub, not the real service).
// account_info.php and devices.php, answered from State.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public final class AccountRequests {
    private AccountRequests() {}

    /** The device keys devices.php sends, in this order; other keys stored on a device stay private. */
    public static final List<String> DEVICE_KEYS =
            List.of("code", "imei", "name", "model", "model_id", "phone", "group", "group_name", "username", "icon", "status", "server");

    public static void register(Map<String, Handler> handlers) {
        handlers.put("account_info", AccountRequests::accountInfo);
        handlers.put("devices", AccountRequests::devices);
        handlers.put("positions", AccountRequests::positions);
    }

    /**
     * Fields: login|username, passmd (lang, imei, app are accepted and not needed).
     * OK: {"result":"1000", <tariff keys>, "vis":"<JSON text>", "servers":[[id,name,host,port],..], "defaultserver":id}
     * Bad login/password: {"result":10001,"error":"auth"}.
     */
    static Handler.Reply accountInfo(Request req, State state) {
        State.Account acc = req.account(state);
        if (acc == null) return authFailObject();
        JsonObject out = new JsonObject();
        JsonObject tariff = acc.data.getAsJsonObject("tariff");
        if (tariff != null) {
            for (Map.Entry<String, JsonElement> e : tariff.entrySet()) out.add(e.getKey(), e.getValue().deepCopy());
        }
        if (!out.has("result")) out.addProperty("result", "1000");
        // TarifParams reads "vis" with getString and parses it again; JSON text works with every org.json.
        if (out.get("vis") != null && out.get("vis").isJsonObject()) out.addProperty("vis", out.get("vis").toString());
        out.add("servers", acc.data.has("servers") ? acc.data.get("servers").deepCopy() : new JsonArray());
        out.add("defaultserver", acc.data.has("defaultserver") ? acc.data.get("defaultserver") : new com.google.gson.JsonPrimitive(1));
        return Handler.Reply.json(out);
    }

    /**
     * Fields: login|username, passmd.
     * OK: [{"result":1000},{"code","imei","name","model","model_id","phone","group","group_name","username","icon","status","server",
     *     "friends":[names the device is shown to]},..]
     * (username is the owner's login, "" for the account's own devices)
     * Bad login/password: [{"result":10001}].
     */
    static Handler.Reply devices(Request req, State state) {
        State.Account acc = req.account(state);
        if (acc == null) return authFailArray();
        JsonArray out = new JsonArray();
        out.add(result(1000));
        for (JsonObject dev : acc.devices.values()) {
            JsonObject d = new JsonObject();
            for (String k : DEVICE_KEYS) {
                if (dev.has(k)) d.add(k, dev.get(k).deepCopy());
            }
            d.add("friends", TrackerRequests.visibleFriends(dev));
            out.add(d);
        }
        return Handler.Reply.json(out);
    }

    /**
     * Fields: login|username, passmd.
     * OK: [{"result":1000},{"code","imei","port","lat","lon","d","t","speed"},..]: each device's last
     * position (its seed "last"), with the port of the device's server from the servers list.
     */
    static Handler.Reply positions(Request req, State state) {
        State.Account acc = req.account(state);
        if (acc == null) return authFailArray();
        JsonArray out = new JsonArray();
        out.add(result(1000));
        for (JsonObject dev : acc.devices.values()) {
            JsonObject d = dev.has("last") ? dev.getAsJsonObject("last").deepCopy() : new JsonObject();
            d.add("code", dev.get("code"));
            d.add("imei", dev.get("imei"));
            int server = dev.has("server") ? dev.get("server").getAsInt() : 1;
            for (JsonElement row : acc.data.getAsJsonArray("servers")) {
                if (row.getAsJsonArray().get(0).getAsInt() == server) d.add("port", row.getAsJsonArray().get(3));
            }
            out.add(d);
        }
        return Handler.Reply.json(out);
    }

    // Shared reply helpers for later handlers.

    public static JsonObject result(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("result", code);
        return o;
    }

    /** [{"result":code}] */
    public static Handler.Reply resultArray(int code) {
        JsonArray a = new JsonArray();
        a.add(result(code));
        return Handler.Reply.json(a);
    }

    public static Handler.Reply authFailArray() {
        return resultArray(10001);
    }

    public static Handler.Reply authFailObject() {
        JsonObject o = result(10001);
        o.addProperty("error", "auth");
        return Handler.Reply.json(o);
    }
}
