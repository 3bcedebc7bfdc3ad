// Part of the stand-in for RongCloud IMLib (io.rong.message), which the registry doesn't serve:
// the UTF-8 JSON that the built-in message types encode to and decode from.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

final class Json {
    private Json() {
    }

    /** The object in [data]; an empty one when the bytes are not a JSON object. */
    static JSONObject parse(byte[] data) {
        try {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    static byte[] bytes(JSONObject o) {
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    static void put(JSONObject o, String key, Object value) {
        try {
            if (value != null) {
                o.put(key, value);
            }
        } catch (JSONException ignored) {
            // only non-finite numbers are refused, and none are put
        }
    }

    static String string(JSONObject o, String key) {
        return o.has(key) && !o.isNull(key) ? o.optString(key) : null;
    }
}
