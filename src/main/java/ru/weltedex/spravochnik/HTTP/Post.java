package ru.weltedex.spravochnik.HTTP;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * POST request off the main thread. The arguments after the URL are sent in their order as the
 * form fields arg0, arg1, ... The callbacks run on the main thread: onSuccess with the body,
 * onJsonEmpty when nothing came back (no connection or an empty body), onFailure otherwise.
 * The system property "spravochnik.server" (for example http://127.0.0.1:8080), when set,
 * replaces the scheme, host and port of the URL and keeps its path.
 */
public class Post extends AsyncTask<String, Void, String> {
    private final OnTaskCompleted<String> listener;
    private Exception failure;

    public Post(Context context, OnTaskCompleted<String> listener) {
        this.listener = listener;
    }

    static String target(String url) {
        String server = System.getProperty("spravochnik.server");
        if (server == null || server.isEmpty())
            return url;
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return server + (path < 0 ? "" : url.substring(path));
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 1; i < params.length; i++) {
                if (i > 1)
                    body.append('&');
                body.append("arg").append(i - 1).append('=').append(URLEncoder.encode(String.valueOf(params[i]), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(target(params[0])).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                failure = new IOException("HTTP " + code);
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int length;
                while ((length = in.read(buffer)) > 0)
                    bytes.write(buffer, 0, length);
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } catch (Exception e) {
            failure = e;
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (failure != null)
            listener.onFailure(failure);
        else if (result == null || result.trim().isEmpty())
            listener.onJsonEmpty();
        else
            listener.onSuccess(result);
    }
}
