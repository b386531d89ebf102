/*
 * Stand-in for RestVolley's GET request, which no registry here serves: an HTTP GET off the main thread
 * whose body, as text, goes to the callback's onSuccess (status 2xx or 304) or onFail on the main thread.
 */
package com.hujiang.restvolley.webapi.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hujiang.restvolley.webapi.RestVolleyCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The address given to url is read by execute, which opens the connection on a new thread and
 * posts the outcome through a handler on the main looper. Only the first value of each named
 * header is kept, a status of 400 or more reads the body from the error stream as UTF-8, and an
 * IOException before any response leaves status 0, so onFail gets the exception's message.
 */
public class GetRequest {

    private final Handler mHandler;
    private String mUrl;

    public GetRequest(Context context) {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public GetRequest url(String url) {
        mUrl = url;
        return this;
    }

    public void execute(final RestVolleyCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                int status = 0;
                String body = null;
                String message;
                Map<String, String> headers = new HashMap<>();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
                    try {
                        status = connection.getResponseCode();
                        message = connection.getResponseMessage();
                        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                            if (header.getKey() != null) {
                                headers.put(header.getKey(), header.getValue().get(0));
                            }
                        }
                        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                        body = in == null ? null : read(in);
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    message = e.getMessage();
                }
                final boolean ok = status / 100 == 2 || status == 304;
                final int code = status;
                final String data = body;
                final String text = message;
                final Map<String, String> answerHeaders = headers;
                final long time = System.currentTimeMillis() - start;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onSuccess(code, data, answerHeaders, code == 304, time, text);
                        } else {
                            callback.onFail(code, data, answerHeaders, false, time, text);
                        }
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
