package com.ixneren.common.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.WorkerThread;

import com.ixneren.common.FileUtil;
import com.ixneren.common.IoUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;

public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    /**
     * The URL must be http or https, since other connection types fail the cast. A non-success
     * response throws IOException from getInputStream.
     */
    public static void download(String url, String localPath) throws IOException {

        HttpURLConnection urlConnection = null;
        try {
            URL remoteUrl = new URL(url);
            urlConnection = (HttpURLConnection) remoteUrl.openConnection();
            FileUtil.copyFile(new BufferedInputStream(urlConnection.getInputStream()), new File(localPath));
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Downloads a URL to the cache dir, based on the hash of the url.
     * If the url is not http, returns the url.
     * If the cacheDir already contains a file named the same as the hashcode, it is presumed to be the cached download, and returned.
     * If the file cannot be downloaded, the failure is logged, the local file is deleted and the IOException is rethrown.
     * 
     * MUST NOT BE CALLED FROM UI THREAD
     * @param url
     * @return The local path to the downloaded file.
     * @throws IOException
     */
    @WorkerThread
    public static String downloadUrl(String url, String cacheDir) throws IOException {
        if (!url.toLowerCase(Locale.ENGLISH).startsWith("http")) {
            return url;
        }
        
        // The cache file is named only by the absolute URL hash, with no extension. Example: hash
        // -42 gives "42".
        String local = FileUtil.appendPath(cacheDir, String.valueOf(Math.abs(url.hashCode())));
        if (FileUtil.fileExists(local)) {
            Log.d(TAG, "File already in cache: " + url);
            return local;
        }
        try {
            download(url, local);
            Log.d(TAG, "Successfully downloaded: " + url);
        } catch (IOException e) {
            HandledExceptionLogger hel = HandledExceptionLoggerFactory.getInstance();
            hel.log(TAG+": Could not download URL ["+url+"]. Deleting local path [" + local + "]");
            hel.logException(e);
            // A partial file must not remain, because the exists check above would return it as a
            // cached download.
            FileUtil.deleteFile(local);
            throw e;
        }
        return local;
    }
    
    /**
     * The stream is closed in finally. The connection itself is not disconnected.
     */
    public static String readUrlAsString(String urlString, byte[] buffer) throws IOException {
        BufferedInputStream in = null;
        try {
            URL url = new URL(urlString);
            URLConnection urlConnection = url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream());
            return FileUtil.readInputStreamAsString(in, buffer);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
    
    public static byte[] readUrlAsByteArray(String urlString, byte[] buffer) throws IOException {
        BufferedInputStream in = null;
        try {
            URL url = new URL(urlString);
            URLConnection urlConnection = url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream());
            return FileUtil.readInputStreamAsByteArray(in, buffer);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Sends the body "&name=value" in UTF-8 using chunked streaming with the default chunk size.
     * Name and value are not URL-encoded here. Returns the HTTP status code.
     */
    public static int postString(String url, String fieldName, String fieldValue) throws IOException {
        HttpURLConnection uc = null;
        BufferedOutputStream os = null;
        try {
            uc = (HttpURLConnection) new URL(url).openConnection();
            uc.setDoOutput(true);
            uc.setChunkedStreamingMode(0);
            os = new BufferedOutputStream(uc.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write("&" + fieldName + "=" + fieldValue);
            writer.flush();
            // Closing the writer finishes the request body before the response code is read.
            writer.close();
            int responseCode = uc.getResponseCode();
            return responseCode;
        } finally {
            IoUtil.quietClose(os);
            if (uc != null) {
                uc.disconnect();
            }
        }
    }

    /**
     * Creates a URL from a base, path and vararg encoded parameters.
     * @param urlBase base url
     * @param path path
     * @param keyValuePairs pairs of key-value params
     * @return a url
     */
    public static String formatUrlString(String urlBase, String path, String... keyValuePairs) {
        String url = FileUtil.appendPath(urlBase, path) + "?";
        StringBuilder sb = new StringBuilder(url);
        // keyValuePairs must have even length. With an odd length, the last key is appended and
        // then reading i + 1 throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValuePairs.length; i += 2) {
            try {
                sb.append(URLEncoder.encode(keyValuePairs[i], "UTF-8"));
                sb.append("=");
                // URLEncoder turns spaces into '+' and '&' into "%26", e.g. the pair "a", "1 2"
                // adds "a=1+2&".
                sb.append(URLEncoder.encode(keyValuePairs[i + 1], "UTF-8"));
                sb.append('&');
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Keys and values never contain a raw '&', so the last one found is always the trailing
        // separator.
        int lastSeparator = sb.lastIndexOf("&");
        if (lastSeparator >= 0) {
            sb.setLength(lastSeparator);
        } else {
            // no parameters were added, drop the trailing '?'
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * Reports only whether an active network is connected, not whether a given host is reachable.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

}
