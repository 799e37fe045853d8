package com.mobile.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import io.sigpipe.jbsdiff.Diff;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the client update service (UpdateConfig's /api/updateservice.json, the app's
 * UpdateClient) and the host of its downloads (/update/...). It holds one newer APK and, when
 * given the installed APK, a bsdiff patch from it made with jbsdiff. A check (GET with the query of
 * UpdateRequest, or the sealed POST of the same fields) whose "vn" is older than the held version
 * gets the UpdateInfo JSON, naming the .patch when the client's "old_hash" is the MD5 of the APK the
 * patch starts from, else the .apk; any other check gets 304. Files are served with Content-Length,
 * or chunked without it while chunked is set.
 */
public final class UpdateService implements HttpHandler {
    public static volatile byte[] apk;
    public static volatile int versionCode;
    public static volatile String versionName;
    public static volatile String changeLog;
    /** A bsdiff patch to apk, and the MD5 of the file it applies to. */
    public static volatile byte[] patch;
    public static volatile String patchFrom;
    public static volatile boolean chunked;
    /** The method of each check received, and the answer's status. */
    public static final List<String> checks = new CopyOnWriteArrayList<>();

    /** Holds newApk as the given version; with installed non-null, also the patch to it from there. */
    public static void hold(byte[] newApk, int code, String name, String log, byte[] installed) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (installed != null) {
            Diff.diff(installed, newApk, out);
        }
        patch = installed == null ? null : out.toByteArray();
        patchFrom = installed == null ? null : md5(installed);
        versionCode = code;
        versionName = name;
        changeLog = log;
        apk = newApk;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/update/")) {
            byte[] file = path.endsWith(".patch") ? patch : apk;
            if (chunked && file != null) {
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(file);
                exchange.close();
                return;
            }
            StandInServer.reply(exchange, file == null ? 404 : 200, file);
            return;
        }
        try {
            boolean post = "POST".equals(exchange.getRequestMethod());
            JSONObject request = new JSONObject();
            if (post) {
                String body = new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8);
                request = new JSONObject(StandInServer.open(new JSONObject(body).getString("data")));
            } else {
                for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    request.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            byte[] newApk = apk;
            if (newApk == null || versionCode <= Integer.parseInt(request.getString("vn"))) {
                checks.add(exchange.getRequestMethod() + " 304");
                StandInServer.reply(exchange, 304, null);
                return;
            }
            boolean usePatch = patch != null && request.optString("old_hash").equalsIgnoreCase(patchFrom);
            byte[] file = usePatch ? patch : newApk;
            JSONObject reply = new JSONObject();
            reply.put("download_url", "http://service.example/update/" + versionCode + (usePatch ? ".patch" : ".apk"));
            reply.put("version_name", versionName);
            reply.put("version_code", versionCode);
            reply.put("title", "Update");
            reply.put("content_title", "Version " + versionName);
            reply.put("update_time", "2024-01-01");
            reply.put("change_log", changeLog);
            reply.put("button", new JSONArray());
            reply.put("package_hash", md5(newApk));
            reply.put("file_hash", md5(file));
            String text = post ? StandInServer.seal(reply.toString()) : reply.toString();
            checks.add(exchange.getRequestMethod() + " 200");
            StandInServer.reply(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            StandInServer.reply(exchange, 400, null);
        }
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }
}
