/*
 * Serves an in-memory map from path to bytes over HTTP on a free loopback port, and records each
 * request as "METHOD path [Range]". POST stores the request body under its path. GET and HEAD read
 * it back, and GET honours the start of a byte range. Every non-POST response carries a
 * Last-Modified header built from lastModified. close stops the server with no delay.
 */
package com.ixneren.common.android;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A loopback HTTP server for the library's download tests: GET with Range, HEAD, POST, Last-Modified. */
class LoopbackServer implements AutoCloseable {
  /**
   * Both the test thread and the server's handler thread touch these fields, which is why they use
   * concurrent collections and a volatile field.
   */
  final Map<String, byte[]> files = new ConcurrentHashMap<>();
  final List<String> requests = new CopyOnWriteArrayList<>();
  volatile long lastModified = System.currentTimeMillis();
  private final HttpServer server;

  LoopbackServer() throws IOException {
    // Port 0 lets the system pick a free port, which url() reads back. A backlog of 0 means the
    // system default.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", ex -> {
      String path = ex.getRequestURI().getPath();
      String range = ex.getRequestHeaders().getFirst("Range");
      requests.add(ex.getRequestMethod() + " " + path + (range == null ? "" : " " + range));
      if ("POST".equals(ex.getRequestMethod())) {
        files.put(path, ex.getRequestBody().readAllBytes());
        // A length of -1 sends the 201 status with no body.
        ex.sendResponseHeaders(201, -1);
        ex.close();
        return;
      }
      byte[] body = files.get(path);
      // RFC 1123 dates are in GMT, so the epoch milliseconds are placed in UTC before formatting.
      ex.getResponseHeaders().set("Last-Modified", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(java.time.Instant.ofEpochMilli(lastModified).atZone(java.time.ZoneOffset.UTC)));
      if (body == null) {
        ex.sendResponseHeaders(404, -1);
      } else if ("HEAD".equals(ex.getRequestMethod())) {
        ex.sendResponseHeaders(200, -1);
      } else {
        // Strips every non-digit from the Range value, so "bytes=30000-" gives 30000. With no
        // Range header the body is sent from 0.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        // A start at or past the end, such as 100000 on a 100000-byte file, gets 416 with no body.
        // That is how a client already holding the whole file is answered.
        if (from >= body.length && range != null) {
          ex.sendResponseHeaders(416, -1);
        } else {
          // Ranged requests get 206 instead of 200, and the declared length is the bytes remaining
          // from the start offset.
          ex.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
          try (OutputStream os = ex.getResponseBody()) {
            os.write(body, from, body.length - from);
          }
        }
      }
      ex.close();
    });
    server.start();
  }

  String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
