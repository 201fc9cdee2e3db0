/*
 * Drives InstagramApp's OAuth flow under Robolectric. authorize() shows a dialog holding a
 * WebView, and the test calls that view's client directly with callback URLs to stand for the
 * redirect. The token exchange is made to fail by pointing the HTTPS proxy system properties at a
 * loopback port that was just closed; the @After method clears these properties again, because
 * they are process-wide. Stored tokens go through InstagramSession on the same activity, which new
 * InstagramApp instances read when they are created.
 */
package com.ixneren.common.android.instagram;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InstagramAppTest {
	/**
	 * Redirect URI handed to InstagramApp. The web view client intercepts URLs that start with it
	 * and lets other pages load.
	 */
	private static final String CALLBACK = "http://localhost/instagram-callback";

	@After
	public void noProxy() {
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	/** The token service is only reached through a proxy on a closed loopback port here. */
	private static void closedProxy() throws Exception {
		// Binding port 0 gets a free port; closing the socket right away leaves nothing listening
		// there, so proxied connections should be refused.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(port));
	}

	private static WebView showDialog(InstagramApp app) {
		app.authorize();
		// Runs whatever authorize() posted to the main looper before the dialog is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return findWebView(dialog.getWindow().getDecorView());
	}

	/**
	 * Depth-first search of the view tree; returns the first WebView found, or null when the tree
	 * has none.
	 */
	private static WebView findWebView(android.view.View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				WebView w = findWebView(g.getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	@Test
	public void authorizeHandsTheCodeToTheTokenRequest() throws Exception {
		closedProxy();
		Activity activity = Robolectric.setupActivity(Activity.class);
		InstagramApp app = new InstagramApp(activity, "client1", "secret1", CALLBACK);
		assertFalse(app.hasAccessToken());
		// A one-element array, because the anonymous listener can only capture effectively final
		// locals.
		final String[] result = new String[1];
		app.setListener(new InstagramApp.OAuthAuthenticationListener() {
			public void onSuccess() { result[0] = "success"; }
			public void onFail(String error) { result[0] = "fail"; }
		});

		WebView web = showDialog(app);
		Dialog oauth = ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(
				"https://api.instagram.com/oauth/authorize/?client_id=client1&redirect_uri=" + CALLBACK + "&response_type=code"));
		// Pages other than the callback stay in the web view.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://api.instagram.com/accounts/login"));
		// Returning true means the callback URL is handled by the app instead of loading; the code
		// in it closes the OAuth dialog and starts the token request.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, CALLBACK + "?code=abc123"));
		assertFalse(oauth.isShowing());
		// The token request runs behind a progress dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);

		// The token request can't reach the service: the listener hears of the failure.
		for (int i = 0; i < 250 && result[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("fail", result[0]);
		assertFalse(app.hasAccessToken());
	}

	@Test
	public void deniedAuthorizationFailsAndStoredTokenIsUsed() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		InstagramApp app = new InstagramApp(activity, "client1", "secret1", CALLBACK);
		final String[] result = new String[1];
		app.setListener(new InstagramApp.OAuthAuthenticationListener() {
			public void onSuccess() { result[0] = "success"; }
			public void onFail(String error) { result[0] = error; }
		});
		WebView web = showDialog(app);
		// An error parameter in place of a code fails at once with the fixed message
		// "Authorization failed", without any network request.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, CALLBACK + "?error=access_denied"));
		assertEquals("Authorization failed", result[0]);

		try {
			// Without a token, fetching images throws AuthenticationException instead of making a
			// request.
			app.getImages(InstagramApp.ImagesFilter.FEED);
			fail();
		} catch (InstagramApp.AuthenticationException expected) {
		}

		// A token stored through the session is seen by a new instance. resetAccessToken() clears
		// that stored token, so the third instance, created afterwards, has none.
		new InstagramSession(activity).storeAccessToken("tok", "1", "user", "User");
		InstagramApp signedIn = new InstagramApp(activity, "client1", "secret1", CALLBACK);
		assertTrue(signedIn.hasAccessToken());
		signedIn.resetAccessToken();
		assertFalse(signedIn.hasAccessToken());
		assertFalse(new InstagramApp(activity, "client1", "secret1", CALLBACK).hasAccessToken());
	}
}
