// Stand-in for the tracking service's server (test stub, not the real service).
// track.php and events.php for the reports, answered from each device's seed "track" and "events".
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public final class ReportRequests {
    private ReportRequests() {}

    public static void register(Map<String, Handler> handlers) {
        handlers.put("track", ReportRequests::track);
        handlers.put("events", ReportRequests::events);
    }

    /**
     * Fields: login, passmd, f (device code), d1, d2 (yyyy-MM-dd), t1, t2 (HH:mm).
     * OK: [{"result":1000},{"n":N},[{"d","t","lat","lon","speed","gpslbs","params":{..}},..]]: the
     * device's points dated d1..d2 whose time of day is t1..t2 (minutes included whole), in time order.
     * Unknown device: [{"result":10002}]; bad login/password: [{"result":10001}].
     */
    static Handler.Reply track(Request req, State state) {
        State.Account acc = req.account(state);
        if (acc == null) return AccountRequests.authFailArray();
        JsonObject dev = req.device(acc);
        if (dev == null) return AccountRequests.resultArray(10002);
        String d1 = req.param("d1", ""), d2 = req.param("d2", "");
        String t1 = req.param("t1", "00:00"), t2 = req.param("t2", "23:59") + ":59";
        JsonArray points = new JsonArray();
        if (dev.has("track")) {
            for (JsonElement e : dev.getAsJsonArray("track")) {
                JsonObject p = e.getAsJsonObject();
                String d = p.get("d").getAsString(), t = p.get("t").getAsString();
                if (d.compareTo(d1) >= 0 && d.compareTo(d2) <= 0 && t.compareTo(t1) >= 0 && t.compareTo(t2) <= 0) {
                    points.add(p.deepCopy());
                }
            }
        }
        JsonArray out = new JsonArray();
        out.add(AccountRequests.result(1000));
        JsonObject n = new JsonObject();
        n.addProperty("n", points.size());
        out.add(n);
        out.add(points);
        return Handler.Reply.json(out);
    }

    /**
     * Fields: login, passmd, imei (comma-separated), event (type code), lang, d1, d2 (yyyy-MM-dd,
     * optionally with " HH:mm:ss"; a date alone covers its whole day), type (passed on, not used).
     * OK: [{"result":1000},{"imei","device","d","t","dEvent","tEvent","text","position"},..]: the
     * stored events of that type of the account's devices with those IMEIs, received (d "dd-MM-yyyy",
     * t) in d1..d2; text in lang, else English. Bad dates: [{"result":10003}].
     */
    static Handler.Reply events(Request req, State state) {
        State.Account acc = req.account(state);
        if (acc == null) return AccountRequests.authFailArray();
        String from = stamp(req.param("d1", ""), "00:00:00"), to = stamp(req.param("d2", ""), "23:59:59");
        if (from == null || to == null) return AccountRequests.resultArray(10003);
        String type = req.param("event", "");
        String lang = req.param("lang", "en");
        JsonArray out = new JsonArray();
        out.add(AccountRequests.result(1000));
        for (String imei : req.param("imei", "").split(",")) {
            JsonObject dev = acc.deviceByImei(imei.trim());
            if (dev == null || !dev.has("events")) continue;
            for (JsonElement e : dev.getAsJsonArray("events")) {
                JsonObject ev = e.getAsJsonObject();
                String[] dmy = ev.get("d").getAsString().split("-");
                String at = dmy[2] + "-" + dmy[1] + "-" + dmy[0] + " " + ev.get("t").getAsString();
                if (!ev.get("event").getAsString().equals(type) || at.compareTo(from) < 0 || at.compareTo(to) > 0) continue;
                JsonObject row = new JsonObject();
                row.add("imei", dev.get("imei"));
                row.add("device", dev.get("name"));
                for (String k : new String[]{"d", "t", "dEvent", "tEvent", "position"}) row.add(k, ev.get(k));
                JsonElement text = ev.get("text");
                if (text.isJsonObject()) {
                    JsonObject texts = text.getAsJsonObject();
                    text = texts.has(lang) ? texts.get(lang) : texts.get("en");
                }
                row.add("text", text);
                out.add(row);
            }
        }
        return Handler.Reply.json(out);
    }

    /** "yyyy-MM-dd[ HH:mm[:ss]]" as "yyyy-MM-dd HH:mm:ss", the missing part from dayTime; null if malformed. */
    private static String stamp(String text, String dayTime) {
        String s = text.trim();
        if (!s.matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}(:\\d{2})?)?")) return null;
        if (s.length() == 10) return s + " " + dayTime;
        return s.length() == 16 ? s + dayTime.substring(5) : s;
    }
}
