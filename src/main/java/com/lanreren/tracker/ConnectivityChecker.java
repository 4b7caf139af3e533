/*
 * Tests whether a URL answers an HTTP request, either blocking through isUrlReachable or off the
 * main thread through checkUrlAsync. checkUrlAsync wraps the callback in a UrlCheckTask. The
 * task's background step calls isUrlReachable, and its post-execute step hands the boolean back on
 * the main thread.
 */
package com.lanreren.tracker;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
    This class will check connectivity to a url.
 */
public class ConnectivityChecker {

    public interface ResultCallback{
        void onResult(boolean success);
    }

    /**
     * The callback must not be null, because onPostExecute passes the result to it without a
     * check.
     */
    public static void checkUrlAsync(String url, ResultCallback callback){
        new UrlCheckTask(callback).execute(url);
    }

    /**
     * Attempts to establish a connection with the given URL.
     *
     * @param urlString the URL to request
     * @return true if the response could be read, false on an I/O error
     */
    public static boolean isUrlReachable(String urlString) {
        InputStream urlStream = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection =
                    (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.connect();
            // getInputStream throws an IOException for HTTP error statuses and unreachable hosts,
            // and a malformed URL is an IOException too, so all of these return false.
            urlStream = connection.getInputStream();
            // The whole body is drained, so true means the response was read to its end, with each
            // read limited by the 15 s read timeout.
            while (urlStream.read() != -1) {
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (urlStream != null) {
                try {
                    urlStream.close();
                } catch (IOException e1) {
                    Log.w(ConnectivityChecker.class.getSimpleName(), e1);
                }
            }
        }
    }

    private static class UrlCheckTask extends AsyncTask<String, Void, Boolean> {

        private ResultCallback callback;

        public UrlCheckTask(ResultCallback callback){
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return isUrlReachable(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            callback.onResult(aBoolean);
        }
    }
}
