// Stand-in for the tracking service's server (test stub, not the real service).
// stat_objects.php (the account's stat objects, seeded from the account's "stat_objects" list) and the
// icon files GET /icons/all-ik/ik-<colour>/<number>.png that the objects' "image" paths name.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class StatObjectRequests {
    private StatObjectRequests() {}

    /** Result of add, edit or delete for an id the account has no object with, and of an unknown action. */
    public static final int NOT_FOUND = 1001;
    /** tuse of objects that serve only as geozones: getall=0 leaves them out. */
    static final int USE_TYPE_GEOZONE = 3;
    private static final Pattern ICON = Pattern.compile("/icons/all-ik/ik-(black|red|blue|green)/[1-9][0-9]*\\.png");
    private static final Map<String, Integer> COLORS =
            Map.of("black", 0x000000, "red", 0xE53935, "blue", 0x1E88E5, "green", 0x43A047);

    public static void register(Map<String, Handler> handlers) {
        handlers.put("stat_objects", StatObjectRequests::statObjects);
    }

    /**
     * Fields: username|login, passmd, action, app.
     * get [getall: 0 = only objects used on the map (tuse 1 or 2), 1 or absent = all]:
     *   [{"result":1000},{"n":N},[{"id","name","type","code","tuse","ident","lat","lon","image"},..]]
     * add (name, type, code, ident, tuse, lat, lon [, icon_number, icon_color]) and edit (the same plus id):
     *   [{"result":1000,"id":id}]; image is "icons/all-ik/ik-<icon_color>/<icon_number>.png", or "" without an icon.
     * delete (id): [{"result":1000}].
     * Unknown id or action: [{"result":1001}]. Bad login/password: [{"result":10001}].
     */
    static Handler.Reply statObjects(Request req, State state) {
        State.Account acc = req.account(state);
        if (acc == null) return AccountRequests.authFailArray();
        if (!acc.data.has("stat_objects")) acc.data.add("stat_objects", new JsonArray());
        JsonArray objects = acc.data.getAsJsonArray("stat_objects");
        switch (req.param("action", "")) {
            case "get": {
                JsonArray list = new JsonArray();
                for (JsonElement o : objects) {
                    if (!"0".equals(req.param("getall")) || o.getAsJsonObject().get("tuse").getAsInt() != USE_TYPE_GEOZONE) list.add(o.deepCopy());
                }
                JsonObject n = new JsonObject();
                n.addProperty("n", list.size());
                JsonArray out = new JsonArray();
                out.add(AccountRequests.result(1000));
                out.add(n);
                out.add(list);
                return Handler.Reply.json(out);
            }
            case "add": {
                long id = 1;
                for (JsonElement o : objects) id = Math.max(id, o.getAsJsonObject().get("id").getAsLong() + 1);
                JsonObject o = new JsonObject();
                o.addProperty("id", id);
                objects.add(fill(o, req));
                return idReply(id);
            }
            case "edit": {
                JsonObject o = find(objects, req.param("id"));
                if (o == null) return AccountRequests.resultArray(NOT_FOUND);
                fill(o, req);
                return idReply(o.get("id").getAsLong());
            }
            case "delete": {
                JsonObject o = find(objects, req.param("id"));
                if (o == null) return AccountRequests.resultArray(NOT_FOUND);
                objects.remove(o);
                return AccountRequests.resultArray(1000);
            }
            default:
                return AccountRequests.resultArray(NOT_FOUND);
        }
    }

    private static JsonObject fill(JsonObject o, Request req) {
        o.addProperty("name", req.param("name", ""));
        o.addProperty("type", req.intParam("type", 1));
        o.addProperty("code", req.param("code", ""));
        o.addProperty("tuse", req.intParam("tuse", 1));
        o.addProperty("ident", req.param("ident", ""));
        o.addProperty("lat", Double.parseDouble(req.param("lat", "0")));
        o.addProperty("lon", Double.parseDouble(req.param("lon", "0")));
        o.addProperty("image", req.param("icon_number") == null ? ""
                : "icons/all-ik/ik-" + req.param("icon_color") + "/" + req.param("icon_number") + ".png");
        return o;
    }

    private static JsonObject find(JsonArray objects, String id) {
        for (JsonElement o : objects) {
            if (o.getAsJsonObject().get("id").getAsString().equals(id)) return o.getAsJsonObject();
        }
        return null;
    }

    private static Handler.Reply idReply(long id) {
        JsonObject r = AccountRequests.result(1000);
        r.addProperty("id", id);
        JsonArray a = new JsonArray();
        a.add(r);
        return Handler.Reply.json(a);
    }

    /** GET /icons/all-ik/ik-<colour>/<number>.png: a 24x24 PNG of the one colour, made now; 404 for other paths. */
    static void icon(HttpExchange ex) throws IOException {
        Matcher m = ICON.matcher(ex.getRequestURI().getPath());
        byte[] png = new byte[0];
        if (m.matches()) {
            BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 24 * 24; i++) image.setRGB(i % 24, i / 24, COLORS.get(m.group(1)));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(image, "png", bytes);
            png = bytes.toByteArray();
            ex.getResponseHeaders().set("Content-Type", "image/png");
        }
        ex.sendResponseHeaders(m.matches() ? 200 : 404, png.length == 0 ? -1 : png.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(png);
        }
    }
}
