// Part of the stand-in for the OpenIM SDK (not served by any registry): the link of one IM core to
// the replacement server, which relays messages over plain HTTP on its /stub/im/* routes.
package com.alibaba.mobileim.channel;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.login.IYWConnectionListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ImRelay {
    public static final String SERVER = "http://127.0.0.1:18080";

    /** Set by YWAPI.init; keeps the poll position across restarts. */
    public static Application application;

    /** A reply other than 200. */
    public static final class StatusException extends IOException {
        public final int status;

        StatusException(int status, String body) {
            super("HTTP " + status + " " + body);
            this.status = status;
        }
    }

    public volatile String userId = "";
    public volatile String appKey = "";
    public volatile String session;
    public final List<IYWConnectionListener> connectionListeners = new CopyOnWriteArrayList<IYWConnectionListener>();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "im-relay");
            t.setDaemon(true);
            return t;
        }
    });

    public void execute(Runnable task) {
        worker.execute(task);
    }

    public static void runOnMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            return value;
        }
    }

    /** Sends one request and returns the reply body; a status other than 200 throws StatusException. */
    public String call(String method, String pathAndQuery, byte[] body, String contentType, int timeoutMs)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + pathAndQuery).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(Math.min(timeoutMs, 10000));
            conn.setReadTimeout(timeoutMs);
            String s = session;
            if (s != null) {
                conn.setRequestProperty("X-IM-Session", s);
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in == null ? "" : new String(readAll(in), "UTF-8");
            if (status != 200) {
                throw new StatusException(status, text);
            }
            return text;
        } finally {
            conn.disconnect();
        }
    }

    public JSONObject postJson(String path, JSONObject body, int timeoutMs) throws IOException, JSONException {
        String reply = call("POST", path, body.toString().getBytes("UTF-8"), "application/json; charset=utf-8",
                timeoutMs);
        return new JSONObject(reply.length() == 0 ? "{}" : reply);
    }

    /** Uploads a local file and returns the http URL the server serves it under. */
    public String upload(String path, String ext, int timeoutMs) throws IOException, JSONException {
        InputStream in = new FileInputStream(new File(path));
        byte[] bytes;
        try {
            bytes = readAll(in);
        } finally {
            in.close();
        }
        String reply = call("POST", "/stub/im/media?ext=" + encode(ext), bytes, "application/octet-stream", timeoutMs);
        return new JSONObject(reply).getString("url");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
