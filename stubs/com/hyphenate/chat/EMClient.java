// Stand-in for the Hyphenate IM SDK, written from the app's callers.
package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hyphenate.EMCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The IM client. It talks to the IM side of the app's server:
 * <ul>
 * <li>login: POST {@code im/login} with form fields {@code user}, {@code password}; answer
 * {@code {"code":"s_ok"}} means success, anything else an error.</li>
 * <li>while logged in, a background thread POSTs {@code im/pollCmd} with {@code user} about
 * every second; the answer {@code {"code":"s_ok","result":[{ext map}, ...]}} lists the pending
 * command messages, each entry being one message's extension attributes (whole numbers become
 * Long). They are handed to the message listeners' onCmdMessageReceived on the main thread.</li>
 * </ul>
 * logout stops the polling.
 */
public class EMClient {
    private static final String TAG = "EMClient";
    private static final String IM_URL = "http://ar.service.example/im/";
    private static final long POLL_INTERVAL_MS = 1000;
    private static final int TIMEOUT_MS = 10000;

    /** The server refused the login. */
    private static final int ERROR_LOGIN_REFUSED = 1;
    /** The server could not be reached or answered garbage. */
    private static final int ERROR_NETWORK = 2;
    /** A logout or another login came before this login finished. */
    private static final int ERROR_LOGIN_CANCELLED = 3;

    private static EMClient instance;

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private volatile boolean debugMode;
    /** Bumped by every login and logout; a login or poll loop only acts while it is current. */
    private int session;
    private String currentUser;
    private Context appContext;

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    /**
     * Binds the client to the application that starts it. A client still bound to another
     * application (one that has since been replaced, as when the process restarts) ends that
     * application's session and forgets its message listeners first.
     */
    public void init(Context context, EMOptions options) {
        synchronized (this) {
            if (appContext == context) {
                return;
            }
            appContext = context;
        }
        logout(true);
        chatManager.removeAllListeners();
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    /**
     * Logs in on a background thread; the callback is called on that thread. After a success
     * the same thread polls for command messages until logout.
     */
    public void login(final String user, final String password, final EMCallBack callback) {
        final int mySession;
        synchronized (this) {
            mySession = ++session;
            currentUser = null;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response;
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("user", user);
                    params.put("password", password);
                    response = post("login", params);
                } catch (Exception e) {
                    log("login failed: " + e);
                    callback.onError(ERROR_NETWORK, String.valueOf(e.getMessage()));
                    return;
                }
                if (!"s_ok".equals(response.optString("code"))) {
                    callback.onError(ERROR_LOGIN_REFUSED, response.optString("msg", response.optString("code")));
                    return;
                }
                synchronized (EMClient.this) {
                    if (session != mySession) {
                        callback.onError(ERROR_LOGIN_CANCELLED, "login cancelled");
                        return;
                    }
                    currentUser = user;
                }
                callback.onSuccess();
                pollCmdMessages(mySession, user);
            }
        }, "EMClient-" + user);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Ends the session at once: the poll loop stops before its next request.
     */
    public void logout(boolean unbindToken) {
        synchronized (this) {
            session++;
            currentUser = null;
        }
    }

    private synchronized boolean isCurrent(int mySession) {
        return session == mySession && currentUser != null;
    }

    private void pollCmdMessages(int mySession, String user) {
        Map<String, String> params = new HashMap<>();
        params.put("user", user);
        while (isCurrent(mySession)) {
            try {
                JSONObject response = post("pollCmd", params);
                JSONArray result = response.optJSONArray("result");
                if ("s_ok".equals(response.optString("code")) && result != null && result.length() > 0) {
                    final List<EMMessage> messages = new ArrayList<>();
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject entry = result.optJSONObject(i);
                        if (entry != null) {
                            messages.add(new EMMessage(new EMMessageBody(entry.toString()), toExt(entry)));
                        }
                    }
                    if (!messages.isEmpty()) {
                        log("received " + messages.size() + " cmd message(s) for " + user);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                chatManager.deliverCmdMessages(messages);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                log("poll failed: " + e);
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * A message's extension attributes from one poll entry: whole numbers as Long, nested JSON as
     * its text, null values left out.
     */
    private static Map<String, Object> toExt(JSONObject entry) {
        Map<String, Object> ext = new HashMap<>();
        Iterator<String> keys = entry.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = entry.opt(key);
            if (value == null || value == JSONObject.NULL) {
                continue;
            }
            if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
                value = ((Number) value).longValue();
            } else if (value instanceof Number) {
                double d = ((Number) value).doubleValue();
                if (d == Math.rint(d) && !Double.isInfinite(d)) {
                    value = (long) d;
                }
            } else if (value instanceof JSONObject || value instanceof JSONArray) {
                value = value.toString();
            }
            ext.put(key, value);
        }
        return ext;
    }

    private static JSONObject post(String path, Map<String, String> params) throws IOException, org.json.JSONException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        byte[] body = form.toString().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(IM_URL + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + path);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return new JSONObject(new String(bytes.toByteArray(), "UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    private void log(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }
}
