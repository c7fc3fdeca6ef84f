// Stand-in for the tracking service's server (test stub, not the real service).
// In-memory state: accounts seeded from seed.json. Later requests keep their data here, either as
// extra keys on an account's or a device's JsonObject, or in Account.store (free-form, per account).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class State {

    /** One user account. Devices are keyed by their code (the 'hide code' the app sends as f). */
    public static final class Account {
        public final String login;
        public String password;
        /** The seed's account object minus "devices" (servers, defaultserver, tariff, ...). */
        public final JsonObject data;
        public final Map<String, JsonObject> devices = new LinkedHashMap<>();
        /** Free-form per-account store for later requests (stat objects, operators, ...). */
        public final JsonObject store = new JsonObject();

        Account(JsonObject seed) {
            login = seed.get("login").getAsString();
            password = seed.get("password").getAsString();
            data = seed.deepCopy();
            JsonElement devs = data.remove("devices");
            if (devs != null) {
                for (JsonElement d : devs.getAsJsonArray()) {
                    JsonObject dev = d.getAsJsonObject();
                    devices.put(dev.get("code").getAsString(), dev);
                }
            }
        }

        /** True when passmd is the MD5 of this account's password (hex, any case). */
        public boolean checkPassmd(String passmd) {
            return passmd != null && passmd.equalsIgnoreCase(md5(password));
        }

        public JsonObject device(String code) {
            return code == null ? null : devices.get(code);
        }

        public JsonObject deviceByImei(String imei) {
            for (JsonObject d : devices.values()) {
                if (d.has("imei") && d.get("imei").getAsString().equals(imei)) return d;
            }
            return null;
        }
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();

    public static State load(Path seedFile) throws IOException {
        return fromJson(JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject());
    }

    public static State fromJson(JsonObject seed) {
        State s = new State();
        JsonArray accs = seed.getAsJsonArray("accounts");
        for (JsonElement a : accs) {
            Account acc = new Account(a.getAsJsonObject());
            s.accounts.put(acc.login, acc);
        }
        return s;
    }

    /** The account for login + passmd, or null when either is wrong. */
    public Account auth(String login, String passmd) {
        Account a = login == null ? null : accounts.get(login);
        return a != null && a.checkPassmd(passmd) ? a : null;
    }

    public static String md5(String s) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
