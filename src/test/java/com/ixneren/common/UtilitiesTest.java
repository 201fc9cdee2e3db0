/*
 * Exercises assorted utilities, each on its own: character-alternative strings, word patterns, hex
 * text, a typed map, a time-window password, a one-shot signal, a simulated clock, partial
 * sorting, exponential backoff, duration printing, a file-backed map, and URL reading against a
 * local HTTP server.
 */
package com.ixneren.common;

import static org.junit.Assert.*;

import com.ixneren.common.concurrent.OneTimeSignal;
import com.ixneren.common.memory.StandardSorter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class UtilitiesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void stringsAndMaps() {
		StringWithAlternativeCharacters alt = StringWithAlternativeCharacters.parse("a[bc]d");
		// a[bc]d expands to one string per bracketed choice, in bracket order, and serializes back
		// to the same form.
		assertEquals(Arrays.asList("abd", "acd"), Arrays.asList(alt.getAllPermutations()));
		assertEquals("a[bc]d", alt.serialize());

		WordsMatcher matcher = new WordsMatcher();
		// The star covers the words between open and door, here two of them.
		assertNotNull(matcher.match("open the red door", new WordsPattern("open * door")));
		assertNull(matcher.match("open the window", new WordsPattern("open * door")));

		assertEquals("שלום", Hex64.fromHex(Hex64.toHex("שלום")));
		MultiTypeMap map = new MultiTypeMap();
		map.putIntArray("a", new int[] { 1, 2 });
		map.putInt("n", 7);
		assertArrayEquals(new int[] { 1, 2 }, map.getIntArray("a"));
		assertEquals(7, map.getInt("n", 0));
		assertEquals(3, map.getInt("missing", 3));

		SimpleOneTimePassword otp = new SimpleOneTimePassword();
		// Both times fall in the same 60-second window starting at 300000 ms, so the passwords
		// match; the next window gives a different one.
		assertEquals(otp.get(60000 * 5), otp.get(60000 * 5 + 59999));
		assertNotEquals(otp.get(60000 * 5), otp.get(60000 * 6));
	}

	@Test
	public void signalsClocksAndSorting() throws Exception {
		final OneTimeSignal signal = new OneTimeSignal();
		// Before signal is called, await returns false once its 10 ms wait ends.
		assertFalse(signal.await(10));
		new Thread() {
			public void run() {
				signal.signal();
			}
		}.start();
		assertTrue(signal.await(5000));
		assertTrue(signal.wasSignaled());

		Clocks.SimulatedClock clock = Clocks.getSimulatedClock();
		long start = clock.getCurrentTimeMillis();
		// The simulated clock moves only when it is advanced.
		clock.advance(1500);
		assertEquals(start + 1500, clock.getCurrentTimeMillis());

		Integer[] values = { 5, 3, 9, 1, 0 };
		// Only the first 4 elements are sorted, so the 0 at index 4 stays last.
		new StandardSorter<Integer>().sort(values, 4, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				return a - b;
			}
		});
		assertArrayEquals(new Integer[] { 1, 3, 5, 9, 0 }, values);
	}

	@Test
	public void backoffWaitsAfterEveryFailure() throws Exception {
		// Many failures in a row must keep execution blocked, however far the wait has grown.
		ExponentialBackoff many = new ExponentialBackoff(1, 3600);
		for (int i = 0; i < 32; i++) {
			many.onFail();
		}
		assertFalse(many.canExecute());

		// Both bounds are 1, so each failure blocks only for that capped wait. After 1.1 s
		// execution is allowed again, and a new failure blocks it again.
		ExponentialBackoff capped = new ExponentialBackoff(1, 1);
		capped.onFail();
		Thread.sleep(1100);
		assertTrue(capped.canExecute());
		capped.onFail();
		assertFalse(capped.canExecute());
	}

	@Test
	public void prettyPrintKeepsMinutes() {
		// 90000 ms is a minute and a half, and the leftover seconds are dropped.
		assertEquals("1 minute", TimeUtil.humanReadableDurationPrettyPrint(Locale.US, 90000));
	}

	@Test
	public void persistentMap() throws Exception {
		String file = tmp.newFile().getPath();
		PersistentHashMap<String, Integer> map = new PersistentHashMap<String, Integer>(file);
		map.put("a", 1);
		map.save();
		PersistentHashMap<String, Integer> loaded = new PersistentHashMap<String, Integer>(file);
		// load returns true when it reads back the file saved above.
		assertTrue(loaded.load());
		assertEquals(Integer.valueOf(1), loaded.getValue("a"));
	}

	@Test
	public void readUrlOnLoopback() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The reply echoes the received Referer header, so the body shows what URLUtil sent. It
		// also carries a fixed Last-Modified header.
		server.createContext("/", exchange -> {
			byte[] body = ("hello " + exchange.getRequestHeaders().getFirst("referer")).getBytes();
			exchange.getResponseHeaders().add("Last-Modified", "Tue, 15 Nov 1994 12:45:26 GMT");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			// Port 0 let the system pick a free port, which is read back here.
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
			assertEquals("hello http://ref", URLUtil.readUrlAsString(url, "http://ref"));
			// The Last-Modified header's date, expressed as epoch milliseconds.
			assertEquals(784903526000L, URLUtil.getLastModified(url, null));
		} finally {
			server.stop(0);
		}
	}
}
