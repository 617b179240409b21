/*
 * Performs an authenticated HTTP GET and returns the status code together with the decoded body.
 * The stored username and password are sent as a Basic Authorization header on each call. read
 * drains whichever stream the status selects, and the connection is always disconnected
 * afterwards.
 */
package net.talbebex.mobile.eris.web;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import net.talbebex.mobile.lib.web.Response;
import net.talbebex.mobile.lib.web.exception.HttpRequestException;

/**
 * Sends GET requests to the search service, authenticated with HTTP Basic authentication.
 */
public class ErisHttpRequester {

    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Not final: setLogindata can swap the login without creating a new requester.
     */
    private String username;
    private String password;

    public ErisHttpRequester(String username, String password) {
        setLogindata(username, password);
    }

    public void setLogindata(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Gives back the status code and the body, which is null when the service sent none.
     */
    public Response<String> get(String url) throws IOException, HttpRequestException {
        // openConnection does not contact the server yet; the request goes out at getResponseCode.
        URLConnection urlConnection = new URL(url).openConnection();

        // Rejects non-HTTP schemes, such as file URLs, before any cast or network access.
        if (!(urlConnection instanceof HttpURLConnection)) {
            throw new HttpRequestException("Not an HTTP URL: " + url);
        }

        HttpURLConnection connection = (HttpURLConnection) urlConnection;

        try {
            String credentials = username + ":" + password;
            connection.setRequestProperty("Authorization",
                "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);

            int statusCode = connection.getResponseCode();
            // At status 400 and above the body is in the error stream, which is null when the
            // server sent no body; that null becomes a null payload.
            InputStream body = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();

            return new Response<String>(statusCode, body == null ? null : read(body));
        } finally {
            // Runs after the body has been read or after an exception, so the connection is
            // released either way.
            connection.disconnect();
        }
    }

    private String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;

            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }

            // Decodes only after every byte is collected, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
