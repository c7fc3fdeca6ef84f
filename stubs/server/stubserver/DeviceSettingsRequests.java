// Stand-in for the tracking service's server (test stub, not the real service).
// odometers.php, tar_tables.php and notify.php: a tracker's three odometer totals with their events,
// its tar (value -> label) tables and its notify thresholds, kept on the device's JsonObject under
// "odometers" ({"totals":[t1,t2,t3],"events":[..],"next":id}), "tables" and "notify".
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;

public final class DeviceSettingsRequests {
    private DeviceSettingsRequests() {}

    public static final int NO_DATA = 10061;
    public static final int BAD_REQUEST = 10002;
    public static final int NO_DEVICE = 10004;

    private static final List<String> EVENT_INTS = List.of("odi", "odometr", "tpe", "tpn", "val", "rInp", "rCh");
    private static final List<String> EVENT_TEXTS = List.of("dsc", "d");
    private static final List<String> NOTIFY_FLOATS = List.of("pmin", "pmax");
    private static final List<String> NOTIFY_INTS = List.of("pminen", "pmaxen", "pminmaxen", "perc", "flapping", "typenotify");

    public static void register(Map<String, Handler> handlers) {
        handlers.put("odometers", DeviceSettingsRequests::odometers);
        handlers.put("tar_tables", DeviceSettingsRequests::tarTables);
        handlers.put("notify", DeviceSettingsRequests::notify);
    }

    /** The account's device whose imei is field imei; null with the error reply in reply[0]. */
    private static JsonObject device(Request req, State state, Handler.Reply[] reply) {
        State.Account acc = req.account(state);
        JsonObject dev = acc == null ? null : acc.deviceByImei(req.param("imei"));
        if (acc == null) reply[0] = AccountRequests.authFailArray();
        else if (dev == null) reply[0] = AccountRequests.resultArray(NO_DEVICE);
        return dev;
    }

    /**
     * Fields: login|username, passmd, imei, action.
     * get: [{"result":1000,"data":[{"odometr1","odometr2","odometr3","cntval"}, event, ..]}], totals 0 until set.
     * value (id 1..3, value): sets that total; [{"result":1000}].
     * event (event: {"odi","odometr" 1..3,"tpe","tpn","val","dsc","d","rInp","rCh"}): odi -1 adds the event
     * under a new id, another odi replaces the stored event; [{"result":1000,"ido":id}].
     * delete (odi): [{"result":1000}].
     * An unknown id or a malformed value: [{"result":10002}]; unknown imei: [{"result":10004}].
     */
    static Handler.Reply odometers(Request req, State state) {
        Handler.Reply[] fail = new Handler.Reply[1];
        JsonObject dev = device(req, state, fail);
        if (dev == null) return fail[0];
        if (!dev.has("odometers")) {
            JsonObject odm = new JsonObject();
            JsonArray totals = new JsonArray();
            for (int i = 0; i < 3; i++) totals.add(0);
            odm.add("totals", totals);
            odm.add("events", new JsonArray());
            odm.addProperty("next", 1);
            dev.add("odometers", odm);
        }
        JsonObject odm = dev.getAsJsonObject("odometers");
        JsonArray totals = odm.getAsJsonArray("totals");
        JsonArray events = odm.getAsJsonArray("events");
        switch (req.param("action", "")) {
            case "get": {
                JsonObject head = new JsonObject();
                for (int i = 0; i < 3; i++) head.add("odometr" + (i + 1), totals.get(i));
                head.addProperty("cntval", events.size());
                JsonArray data = new JsonArray();
                data.add(head);
                for (JsonElement e : events) data.add(e.deepCopy());
                JsonObject out = AccountRequests.result(1000);
                out.add("data", data);
                return reply(out);
            }
            case "value": {
                int id = req.intParam("id", 0);
                double value;
                try {
                    value = Double.parseDouble(req.param("value", "").trim());
                } catch (NumberFormatException e) {
                    return AccountRequests.resultArray(BAD_REQUEST);
                }
                if (id < 1 || id > 3 || !Double.isFinite(value)) return AccountRequests.resultArray(BAD_REQUEST);
                totals.set(id - 1, new JsonPrimitive(value));
                return AccountRequests.resultArray(1000);
            }
            case "event": {
                JsonObject event = event(req.param("event"));
                if (event == null) return AccountRequests.resultArray(BAD_REQUEST);
                int id = event.get("odi").getAsInt();
                if (id == -1) {
                    id = odm.get("next").getAsInt();
                    odm.addProperty("next", id + 1);
                    event.addProperty("odi", id);
                    events.add(event);
                } else {
                    int at = indexOf(events, id);
                    if (at < 0) return AccountRequests.resultArray(BAD_REQUEST);
                    events.set(at, event);
                }
                JsonObject out = AccountRequests.result(1000);
                out.addProperty("ido", id);
                return reply(out);
            }
            case "delete": {
                int at = indexOf(events, req.intParam("odi", -1));
                if (at < 0) return AccountRequests.resultArray(BAD_REQUEST);
                events.remove(at);
                return AccountRequests.resultArray(1000);
            }
            default:
                return AccountRequests.resultArray(BAD_REQUEST);
        }
    }

    /**
     * Fields: login|username, passmd, imei, action.
     * get: [{"result":1000,"data":{id:{"n":name,"t":{real:view,..}},..}}], or [{"result":10061}] with no tables.
     * set (data: the whole set in the same shape, may be {}): replaces the stored tables; [{"result":1000}].
     * A table without a name: [{"result":10002}] and nothing stored; a table without rows is stored as it is.
     */
    static Handler.Reply tarTables(Request req, State state) {
        Handler.Reply[] fail = new Handler.Reply[1];
        JsonObject dev = device(req, state, fail);
        if (dev == null) return fail[0];
        switch (req.param("action", "")) {
            case "get": {
                JsonObject tables = dev.getAsJsonObject("tables");
                if (tables == null || tables.size() == 0) return AccountRequests.resultArray(NO_DATA);
                JsonObject out = AccountRequests.result(1000);
                out.add("data", tables.deepCopy());
                return reply(out);
            }
            case "set": {
                JsonObject tables = new JsonObject();
                try {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(req.param("data")).getAsJsonObject().entrySet()) {
                        JsonObject in = e.getValue().getAsJsonObject();
                        JsonObject rows = new JsonObject();
                        for (Map.Entry<String, JsonElement> r : in.getAsJsonObject("t").entrySet()) {
                            rows.addProperty(r.getKey(), r.getValue().getAsString());
                        }
                        JsonObject table = new JsonObject();
                        table.addProperty("n", in.get("n").getAsString());
                        table.add("t", rows);
                        tables.add(e.getKey(), table);
                    }
                } catch (RuntimeException e) {
                    return AccountRequests.resultArray(BAD_REQUEST);
                }
                dev.add("tables", tables);
                return AccountRequests.resultArray(1000);
            }
            default:
                return AccountRequests.resultArray(BAD_REQUEST);
        }
    }

    /**
     * Fields: login|username, passmd, imei, action.
     * get: [{"result":1000,"data":[{"param","pmin","pmax","pminen","pmaxen","pminmaxen","perc","flapping","typenotify"},..]}],
     * or [{"result":10061}] with an empty list.
     * set (data: the whole list as a JSON array, may be []): replaces the stored list; [{"result":1000}].
     */
    static Handler.Reply notify(Request req, State state) {
        Handler.Reply[] fail = new Handler.Reply[1];
        JsonObject dev = device(req, state, fail);
        if (dev == null) return fail[0];
        switch (req.param("action", "")) {
            case "get": {
                JsonArray list = dev.getAsJsonArray("notify");
                if (list == null || list.size() == 0) return AccountRequests.resultArray(NO_DATA);
                JsonObject out = AccountRequests.result(1000);
                out.add("data", list.deepCopy());
                return reply(out);
            }
            case "set": {
                JsonArray list = new JsonArray();
                try {
                    for (JsonElement e : JsonParser.parseString(req.param("data")).getAsJsonArray()) {
                        JsonObject in = e.getAsJsonObject();
                        JsonObject n = new JsonObject();
                        n.addProperty("param", in.has("param") ? in.get("param").getAsString() : "");
                        for (String k : NOTIFY_FLOATS) n.addProperty(k, in.has(k) ? in.get(k).getAsFloat() : 0f);
                        for (String k : NOTIFY_INTS) n.addProperty(k, in.has(k) ? in.get(k).getAsInt() : 0);
                        list.add(n);
                    }
                } catch (RuntimeException e) {
                    return AccountRequests.resultArray(BAD_REQUEST);
                }
                dev.add("notify", list);
                return AccountRequests.resultArray(1000);
            }
            default:
                return AccountRequests.resultArray(BAD_REQUEST);
        }
    }

    /** The event in the app's keys with typed values, or null when it is malformed or its odometer is not 1..3. */
    private static JsonObject event(String text) {
        try {
            JsonObject in = JsonParser.parseString(text).getAsJsonObject();
            JsonObject e = new JsonObject();
            for (String k : EVENT_INTS) e.addProperty(k, in.has(k) ? in.get(k).getAsInt() : 0);
            for (String k : EVENT_TEXTS) e.addProperty(k, in.has(k) ? in.get(k).getAsString() : "");
            int odometer = e.get("odometr").getAsInt();
            return odometer >= 1 && odometer <= 3 ? e : null;
        } catch (RuntimeException ex) {
            return null;
        }
    }

    private static int indexOf(JsonArray events, int id) {
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).getAsJsonObject().get("odi").getAsInt() == id) return i;
        }
        return -1;
    }

    /** [object] */
    private static Handler.Reply reply(JsonObject object) {
        JsonArray a = new JsonArray();
        a.add(object);
        return Handler.Reply.json(a);
    }
}
