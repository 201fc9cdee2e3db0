/*
 * Checks place-name lookup. One test injects a Robolectric-shadowed platform Geocoder into the
 * GeoCodingServiceProvider singleton and reads back the names and the analytics outcome of each
 * lookup. The other serves canned JSON from a local HTTP server to GoogleMapsGeocoder. setUp
 * stores whether the maps service may be used in the remotePrefs preferences that back remote
 * config.
 */
package com.ixneren.common.android.geo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;

import com.ixneren.common.android.AnalyticsBase;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.IxnerenRemoteConfigProvider;
import com.ixneren.common.android.RemoteConfigProviderFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeoCodingServiceProviderTest {
	/**
	 * One result with a street-number component and a locality component; the expected name is the
	 * locality's short name, TLV, not the street number.
	 */
	private static final String MAPS_JSON = "{\"results\":[{\"address_components\":["
			+ "{\"short_name\":\"5\",\"types\":[\"street_number\"]},"
			+ "{\"short_name\":\"TLV\",\"long_name\":\"Tel Aviv\",\"types\":[\"locality\",\"political\"]}]}]}";

	private final List<String> tracked = new ArrayList<>();

	private Context setUp(boolean mapsAllowed) {
		Context c = RuntimeEnvironment.getApplication();
		AnalyticsFactory.setAnalytics(new AnalyticsBase(c, "key") {
			@Override
			public void trackEvent(String name, String... params) {
				// Only the first parameter of each event is kept, which is the outcome compared at
				// the end.
				tracked.add(params[0]);
			}
		});
		IxnerenRemoteConfigProvider remoteConfig = new IxnerenRemoteConfigProvider();
		remoteConfig.initApp(c, GeoCodingServiceProvider.getRemoteConfigDefaultValues());
		c.getSharedPreferences("remotePrefs", 0).edit().putString("googleMapDecodingAllowed", String.valueOf(mapsAllowed)).commit();
		RemoteConfigProviderFactory.set(remoteConfig);
		return c;
	}

	@Test
	public void placeNameFromThePlatformGeocoder() throws Exception {
		Context c = setUp(false);
		Address address = new Address(Locale.US);
		address.setLocality("Haifa");
		address.setSubLocality("Carmel");
		GeoCodingServiceProvider geo = GeoCodingServiceProvider.getInstance();
		// The platform geocoder the provider uses answers with the address.
		Geocoder geocoder = new Geocoder(c);
		// The private geocoder field is replaced by reflection so that the shadow's canned answer
		// is used.
		java.lang.reflect.Field f = GeoCodingServiceProvider.class.getDeclaredField("geocoder");
		f.setAccessible(true);
		f.set(geo, geocoder);
		shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
		// The sublocality wins over the locality when both are set; clearing it falls back to
		// Haifa.
		assertEquals("Carmel", geo.getDescriptivePlaceName(c, 32.8, 35.0));
		address.setSubLocality(null);
		assertEquals("Haifa", geo.getDescriptivePlaceName(c, 32.8, 35.0));

		// Nothing found and the maps service disallowed; zero coordinates; offline.
		shadowOf(geocoder).setFromLocation(Collections.<Address>emptyList());
		assertNull(geo.getDescriptivePlaceName(c, 32.8, 35.0));
		assertNull(geo.getDescriptivePlaceName(c, 0, 0));
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the provider report NoNetwork and return null.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(geo.getDescriptivePlaceName(c, 32.8, 35.0));
		// One event per lookup, in call order: two successes, then disallowed maps, zero
		// coordinates and no network.
		assertEquals(Arrays.asList("GeocoderSuccess", "GeocoderSuccess", "GoogleMapsDisallowed", "ZeroCoordinates", "NoNetwork"), tracked);
	}

	@Test
	public void placeNameFromMapsJson() throws Exception {
		// Port 0 lets the system pick a free loopback port; the handler answers /ok with MAPS_JSON
		// and any other path with an empty results array.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				byte[] body = (ex.getRequestURI().getPath().equals("/ok") ? MAPS_JSON : "{\"results\":[]}").getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			GoogleMapsGeocoder maps = new GoogleMapsGeocoder();
			assertEquals("TLV", maps.getLocationNameFromUrl(base + "/ok"));
			// An empty results array gives null, as does a result with no address components.
			assertNull(maps.getLocationNameFromUrl(base + "/none"));
			assertNull(maps.getLocationNameFromJson("{\"results\":[{\"address_components\":[]}]}"));
		} finally {
			// Stopping the server in finally frees it even when an assertion fails.
			server.stop(0);
		}
	}
}
