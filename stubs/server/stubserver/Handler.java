// Stand-in for the tracking service's server (test stub, not the real service).
// One request handler, registered by name: "<name>.php" is dispatched to the handler under <name>.
package stubserver;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface Handler {

    /** Called with the state locked, so handlers may read and change it freely. */
    Reply handle(Request req, State state);

    /** HTTP status, content type and body of a reply. */
    record Reply(int status, String contentType, String body) {
        public static Reply json(JsonElement body) {
            return json(200, body);
        }

        public static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json; charset=utf-8", body.toString());
        }

        public static Reply text(int status, String body) {
            return new Reply(status, "text/plain; charset=utf-8", body);
        }
    }
}
