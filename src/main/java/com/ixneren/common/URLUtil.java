/*
 * Fetches a URL's body as text, or its Last-Modified time, through java.net connections, with an
 * optional referer header, extra headers and timeouts. The shorter readUrlAsString overloads pass
 * zero timeouts, which URLConnection treats as no limit, and a new 1,024-byte buffer to the full
 * overload. Every method disconnects HTTP connections in a finally block, so this runs on success
 * and on failure.
 */
package com.ixneren.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class URLUtil {

  private static final int READ_INPUT_STREAM_BUF_SIZE = 1024;

  public static String readUrlAsString(String url) throws IOException {
    return readUrlAsString(url, null, 0, 0, new byte[READ_INPUT_STREAM_BUF_SIZE]);
  }
  
  public static String readUrlAsString(String url, String refererUrl) throws IOException {
    return readUrlAsString(url, refererUrl, 0, 0, new byte[READ_INPUT_STREAM_BUF_SIZE]);
  }

  /**
   * The cast assumes an http or https URL; any other scheme throws ClassCastException.
   */
  public static long getLastModified(String urlString, String refererUrl) throws IOException {
    URL url = new URL(urlString);
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) url.openConnection();
      
      if (refererUrl != null) {
        conn.addRequestProperty("referer", refererUrl);
      }
      long lastModified = conn.getLastModified();
      // A 0 means the response had no Last-Modified header. Long.MAX_VALUE is returned instead, so
      // the resource compares as newer than any stored time.
      if (lastModified == 0) {
        return Long.MAX_VALUE;
      }
      return lastModified;
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  public static String readUrlAsString(String urlString, String refererUrl, int readTimeoutMs, int connectTimeoutMs,
                                       byte bytesBuffer[]) throws IOException {
    return readUrlAsString(urlString, null, refererUrl, readTimeoutMs, connectTimeoutMs, bytesBuffer);
  }
  
  public static String readUrlAsString(String urlString, @Nullable Map<String,String> headers, String refererUrl, int readTimeoutMs, int connectTimeoutMs,
                                       byte bytesBuffer[]) throws IOException {
    URL url = new URL(urlString);
    URLConnection conn = null;
    try {
      conn = url.openConnection();
      if (headers != null) {
        for(Map.Entry<String, String> e : headers.entrySet()) {
          conn.setRequestProperty(e.getKey(), e.getValue());
        }
      }
      // Timeouts and headers must be set before getInputStream connects.
      conn.setReadTimeout(readTimeoutMs);
      conn.setConnectTimeout(connectTimeoutMs);
      if (refererUrl != null) {
        // Added after the map entries, so refererUrl is sent in addition to any referer already
        // given in headers.
        conn.addRequestProperty("referer", refererUrl);
      }
      InputStream inputStream = conn.getInputStream();
      String data = FileUtil.readInputStreamAsString(inputStream, bytesBuffer);
      return data;
    } finally {
      // Only HttpURLConnection has disconnect; other connection types are left as they are.
      if (conn != null && (conn instanceof HttpURLConnection)) {
        ((HttpURLConnection)conn).disconnect();    
      }
    }
  }
}
