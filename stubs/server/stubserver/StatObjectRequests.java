// Stand-in for the tracking service's server (test stub, not the real service).
// stat_objects.php: the account's stat objects, seeded from the account's "stat_objects" list.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

public final class StatObjectRequests {
    private StatObjectRequests() {}

    public static void register(Map<String, Handler> handlers) {
        handlers.put("stat_objects", StatObjectRequests::statObjects);
    }

    /** The account's stat objects, kept in its store (a copy of the seed list at first use). */
    static JsonArray objects(State.Account acc) {
        if (!acc.store.has("stat_objects")) {
            acc.store.add("stat_objects", acc.data.has("stat_objects") ? acc.data.get("stat_objects").deepCopy() : new JsonArray());
        }
        return acc.store.getAsJsonArray("stat_objects");
    }

    /**
     * Fields: username|login, passmd, action.
     * action=get: [{"result":1000},{"n":N},[{"id","name","type","code","tuse","ident","lat","lon","image"},..]].
     * Another action: [{"result":10004}]; bad login/password: [{"result":10001}].
     */
    static Handler.Reply statObjects(Request req, State state) {
        State.Account acc = req.account(state);
        if (acc == null) return AccountRequests.authFailArray();
        if (!"get".equals(req.param("action"))) return AccountRequests.resultArray(10004);
        JsonArray list = objects(acc);
        JsonArray out = new JsonArray();
        out.add(AccountRequests.result(1000));
        JsonObject n = new JsonObject();
        n.addProperty("n", list.size());
        out.add(n);
        out.add(list.deepCopy());
        return Handler.Reply.json(out);
    }
}
