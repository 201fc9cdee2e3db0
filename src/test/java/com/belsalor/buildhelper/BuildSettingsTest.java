/*
 * Checks the store link built for a target package. Its referrer campaign names the calling app,
 * which is taken from the context's package name.
 */
package com.belsalor.buildhelper;

import static org.junit.Assert.*;

import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildSettingsTest {

	/**
	 * Wraps the test application so that getPackageName reports the given name, letting one test
	 * act as several different calling apps.
	 */
	private static ContextWrapper app(final String packageName) {
		return new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public String getPackageName() {
				return packageName;
			}
		};
	}

	@Test
	public void marketUrlWithCampaignOfTheCallingApp() {
		assertTrue(BuildSettings.isDistributorGoogle());
		// The referrer is URL-encoded. A known calling package maps to a short campaign name,
		// while an unknown one, as below, uses its full package name.
		assertEquals("market://details?id=" + ApplicationsPackages.MIND_READER_MARKET_PKG
				+ "&referrer=utm_source%3Dmagicapps%26utm_medium%3Dbanner%26utm_campaign%3Dpicknumber",
				BuildSettings.getAppUrl(app(ApplicationsPackages.PICK_NUMBER_MARKET_PKG),
						ApplicationsPackages.MIND_READER_MARKET_PKG).toString());
		assertTrue(BuildSettings.getAppUrl(app("com.other.app"), ApplicationsPackages.HOUDINI_MARKET_PKG).toString()
				.endsWith("utm_campaign%3Dcom.other.app"));
	}
}
