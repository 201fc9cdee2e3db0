/*
 * Checks ImageSearchController against a shadowed WebView and a local HTTP server. The controller
 * loads its search page into the WebView, and once the page has finished it passes a search to the
 * page as a javascript call. It fetches the request the page hands back through setSearchUrl and
 * calls the page's parseResponse when the body arrives. The page returns image lines through
 * setImages, which become an ImageSearchResult for the listener; a failed connection or an error
 * status goes to onImageSearchError instead. The listener fields and header are written by
 * callbacks and by the server thread, then read by the tests.
 */
package com.ixneren.common.android.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageSearchControllerTest {
	private ImageSearchResult result;
	private int errors;
	/**
	 * Set by the server handler to the X-Token request header it received.
	 */
	private final String[] header = new String[1];

	private ImageSearchController controller(WebView web) {
		ImageSearchController c = new ImageSearchController(web);
		c.setOnImageSearchDoneListener(new ImageSearchController.OnImageSearchDoneListener() {
			public void onImageSearchSuccess(ImageSearchResult r) { result = r; }
			public void onImageSearchError() { errors++; }
		});
		return c;
	}

	private static void waitFor(WebView web, String url) throws InterruptedException {
		// Polls for up to 5 s, running the main looper's queued tasks each pass, until the
		// WebView's last URL is the expected one.
		for (int i = 0; i < 250 && !url.equals(shadowOf(web).getLastLoadedUrl()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void searchFetchesWhatThePageAsksAndHandsBackTheImages() throws Exception {
		// Port 0 picks any free port on the loopback address.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/search", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				header[0] = ex.getRequestHeaders().getFirst("X-Token");
				byte[] body = "line1\nline2".getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		try {
			WebView web = new WebView(RuntimeEnvironment.getApplication());
			ImageSearchController controller = controller(web);
			assertEquals("https://image-search.example/current.html", shadowOf(web).getLastLoadedUrl());
			// Until the page has loaded a search only reloads it.
			assertFalse(controller.startSearch("red cats"));
			shadowOf(web).getWebViewClient().onPageFinished(web, "https://image-search.example/current.html");
			// The query is trimmed and percent-encoded, and the image type is passed by its name.
			assertTrue(controller.startSearch(" red cats ", ImageSearchController.ImageType.Photo));
			assertEquals("javascript:getUrl(\"red%20cats\",\"Photo\")", shadowOf(web).getLastLoadedUrl());

			// The page hands over the request; the response goes back to it.
			controller.setSearchUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/search\nX-Token\nt1");
			waitFor(web, "javascript:parseResponse()");
			assertEquals("line1\nline2", controller.getResponseData());
			assertEquals("t1", header[0]);

			// Lines pair an image with its thumbnail, the unpaired last line is dropped, a space
			// in a URL becomes %20, and the source site is the image's host.
			controller.setImages("http://img.example.com/a b.jpg\nhttp://thumbs.example.com/a.jpg\nhttps://other.org\nhttps://other.org/t.png\nleft-over");
			assertEquals(2, result.getImages().size());
			ImageSearchResult.ImageData first = result.getImages().get(0);
			assertEquals("http://img.example.com/a%20b.jpg", first.getImageUrl());
			assertEquals("http://thumbs.example.com/a.jpg", first.getThumbnailUrl());
			assertEquals("img.example.com", first.getSourceSite());
			assertEquals("other.org", result.getImages().get(1).getSourceSite());
			// A null list gives an empty result.
			controller.setImages(null);
			assertTrue(result.isEmpty());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void unreachableSearchReportsAnError() throws Exception {
		// Binds a free port and closes it again, so the request goes to a port where nothing
		// listens.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		WebView web = new WebView(RuntimeEnvironment.getApplication());
		ImageSearchController controller = controller(web);
		controller.setSearchUrl("http://127.0.0.1:" + port + "/search");
		for (int i = 0; i < 250 && errors == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, errors);
		assertNull(controller.getResponseData());
		// Nothing to fetch: ignored.
		controller.setSearchUrl("");
		controller.cancelSearch();
	}

	@Test
	public void searchAnsweredWithAServerErrorReportsAnError() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/search", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// A 500 status with no body, -1 being the no-body length.
				ex.sendResponseHeaders(500, -1);
				ex.close();
			}
		});
		server.start();
		try {
			WebView web = new WebView(RuntimeEnvironment.getApplication());
			ImageSearchController controller = controller(web);
			controller.setSearchUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/search");
			for (int i = 0; i < 250 && errors == 0; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(1, errors);
			// After an error status, the page is not asked to parse a response.
			assertNotEquals("javascript:parseResponse()", shadowOf(web).getLastLoadedUrl());
		} finally {
			server.stop(0);
		}
	}
}
