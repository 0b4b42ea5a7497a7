package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;
import java.util.Map;

/**
 * One request to the replacement server, HTTP or TCP: its param and pub (JSON objects, empty when
 * not sent), the raw form fields, uploaded files and headers, and the user its pub.uid/pub.uat prove.
 */
public class Call {

    /** The HTTP path without host and query; null on TCP. */
    public final String path;
    /** The TCP command; 0 on HTTP. */
    public final int command;
    public final JsonObject param;
    public final JsonObject pub;
    public final Map<String, String> fields;
    public final Map<String, byte[]> files;
    private final Map<String, String> headers;
    private final State state;
    /** The authenticated user, 0 when the call carries no uid and no uat. */
    int uid;

    Call(State state, String path, int command, Map<String, String> fields, Map<String, byte[]> files, Map<String, String> headers) {
        this.state = state;
        this.path = path;
        this.command = command;
        this.fields = fields;
        this.files = files;
        this.headers = headers;
        param = object(fields.get("param"));
        pub = object(fields.get("pub"));
    }

    /** Checks pub.uid and pub.uat against the token the last log-in issued. */
    void authenticate() throws Refusal {
        int claimed = (int) num(pub, "uid");
        String uat = text(pub, "uat");
        if (claimed == 0 && uat == null) {
            return;
        }
        User user = state.users.get(claimed);
        if (uat == null || user == null || !uat.equals(user.uat)) {
            throw new Refusal("Your login has expired, please log in again");
        }
        uid = claimed;
    }

    /** The caller's user id; refuses a call that isn't logged in. */
    public int uid() throws Refusal {
        if (uid == 0) {
            throw new Refusal("Please log in first");
        }
        return uid;
    }

    public User user() throws Refusal {
        return state.users.get(uid());
    }

    /** A param value as text, null when absent. */
    public String str(String key) {
        return text(param, key);
    }

    /** A param value as a number (also from text), 0 when absent. */
    public double num(String key) {
        return num(param, key);
    }

    public String header(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    static double num(JsonObject object, String key) {
        String text = text(object, key);
        try {
            return text == null ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonObject object(String json) {
        try {
            JsonElement element = json == null ? null : JsonParser.parseString(json);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }
}
