// Stand-in for the tracking service's server (test stub, not the real service).
// A parsed request: the query string and, for POSTs, the x-www-form-urlencoded UTF-8 body.
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {
    public final String method;
    public final String path;
    /** Query and form fields together; a form field wins over a query field of the same name. */
    public final Map<String, String> params = new LinkedHashMap<>();

    public Request(String method, String path, String query, String formBody) {
        this.method = method;
        this.path = path;
        parseInto(params, query);
        parseInto(params, formBody);
    }

    public static void parseInto(Map<String, String> into, String encoded) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null ? def : v;
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The login: field "login", or else "username" (the app uses both names). */
    public String login() {
        String l = params.get("login");
        return l != null ? l : params.get("username");
    }

    /** The account named by login/username whose password MD5 equals passmd, else null. */
    public State.Account account(State state) {
        return state.auth(login(), params.get("passmd"));
    }

    /** The account's device whose code equals field f, else null. */
    public com.google.gson.JsonObject device(State.Account account) {
        return account == null ? null : account.device(params.get("f"));
    }
}
