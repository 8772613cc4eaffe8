package com.weather.radar.channel.free.apps.today.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking GET helper that returns the response body as one string, or null if opening, connecting
 * or reading throws.
 */
public class HttpFetcher {

    /**
     * Runs on the calling thread; the exception is printed and swallowed, so callers only see a
     * null result.
     */
    public String fetch(String url) {

        HttpURLConnection urlConnection = null;
        InputStream stream = null;
        String result = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            stream = urlConnection.getInputStream();
            result = readStream(stream);
            // Logs the full body under the tag "response".
            Log.d("response", result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed only when a connection was opened, and a failure while closing
            // is printed but does not change the result.
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                    if (stream != null) stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Joins lines without their line breaks, so "a\nb" comes back as "ab"; bytes are decoded with
     * the platform default charset.
     */
    private String readStream(InputStream is) throws IOException {
        // available() is only a starting capacity hint; the builder still grows as needed.
        StringBuilder sb = new StringBuilder(is.available());
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown so fetch treats a read failure the same as a connection failure.
            throw e;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }


}
