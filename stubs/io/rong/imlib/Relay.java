// Part of the stand-in for RongCloud IMLib (io.rong.imlib), which the registry doesn't serve: HTTP
// to the IM relay on the app's server stand-in (paths /im/..., answer {code, message, data}), the
// user named by the "imToken" header, and the PUT of a media file to the server's file store.
package io.rong.imlib;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Has no counterpart in the RongCloud SDK, whose client reaches RongCloud's servers over its own
 * persistent connection; here each call is a blocking HTTP request, so callers must run it off
 * Android's main thread, where network I/O throws NetworkOnMainThreadException.
 */
final class Relay {

    /** A failed call: what went wrong, as the client reports it. */
    static final class Failure extends Exception {
        final RongIMClient.ErrorCode code;

        Failure(RongIMClient.ErrorCode code, String message) {
            super(message);
            this.code = code;
        }
    }

    private Relay() {
    }

    /** The relay's base URL: RongIMClient.setServerInfo, else the system property crm.im.url. */
    static String base(String configured) throws Failure {
        String url = configured != null ? configured : System.getProperty(RongIMClient.SETTING);
        if (url == null || url.trim().isEmpty()) {
            throw new Failure(RongIMClient.ErrorCode.NETWORK_UNAVAILABLE, "no IM relay: call RongIMClient.setServerInfo or set " + RongIMClient.SETTING);
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /** Calls [path] of the relay; the answer's data (JSONObject, JSONArray, a primitive or JSONObject.NULL). */
    static Object call(String base, String method, String path, Map<String, String> params, String token, int readTimeoutMs) throws Failure {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            boolean get = "GET".equals(method);
            URL url = new URL(base + path + (get && query.length() > 0 ? "?" + query : ""));
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setConnectTimeout(10_000);
            c.setReadTimeout(readTimeoutMs);
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("imToken", token);
            }
            if (!get) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(query.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            JSONObject answer;
            try (InputStream in = c.getInputStream()) {
                answer = (JSONObject) new JSONTokener(new String(readAll(in), StandardCharsets.UTF_8)).nextValue();
            } finally {
                c.disconnect();
            }
            int code = answer.optInt("code");
            if (code != 200) {
                // Only the relay's code 31004, the number the SDK gives TOKEN_INCORRECT, keeps a
                // distinct meaning; every other refused answer becomes SERVER_REFUSED, whatever
                // its code, and any transport, JSON or cast failure becomes NETWORK_UNAVAILABLE.
                throw new Failure(code == 31004 ? RongIMClient.ErrorCode.TOKEN_INCORRECT : RongIMClient.ErrorCode.SERVER_REFUSED,
                        code + " " + answer.optString("message"));
            }
            return answer.opt("data") == null ? JSONObject.NULL : answer.opt("data");
        } catch (IOException | JSONException | ClassCastException e) {
            throw new Failure(RongIMClient.ErrorCode.NETWORK_UNAVAILABLE, String.valueOf(e));
        }
    }

    /** Stores [bytes] in the server's file store under oss/im/[name]; the file's URL. */
    static String upload(String base, String name, String contentType, byte[] bytes) throws Failure {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base + "oss/im/" + URLEncoder.encode(name, "UTF-8")).openConnection();
            c.setConnectTimeout(10_000);
            c.setReadTimeout(60_000);
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(bytes);
            }
            JSONObject answer;
            try (InputStream in = c.getInputStream()) {
                answer = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            } finally {
                c.disconnect();
            }
            if (answer.optInt("code") != 200 || answer.optString("data").isEmpty()) {
                throw new Failure(RongIMClient.ErrorCode.UPLOAD_FAILED, answer.toString());
            }
            return answer.getString("data");
        } catch (IOException | JSONException e) {
            throw new Failure(RongIMClient.ErrorCode.UPLOAD_FAILED, String.valueOf(e));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
