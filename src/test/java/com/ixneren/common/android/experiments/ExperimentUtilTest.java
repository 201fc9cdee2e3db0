/*
 * Checks experiment variant assignment under Robolectric. Analytics calls are captured into a
 * list, and remote config is backed by the remotePrefs shared preferences, which the test edits to
 * drive overrides. The single test runs in order, so later assertions depend on the variant stored
 * by forceVariant and on the prefs singleton being reset by reflection at the end.
 */
package com.ixneren.common.android.experiments;

import static org.junit.Assert.*;

import android.content.Context;

import com.ixneren.common.android.AnalyticsBase;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.IxnerenRemoteConfigProvider;
import com.ixneren.common.android.RemoteConfigProviderFactory;
import com.ixneren.common.android.experiments.ExperimentList.ExperimentId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExperimentUtilTest {

	@Test
	public void variantInEachBranch() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		final List<String> tracked = new ArrayList<>();
		// Only custom dimensions and events are recorded, as index=value and as the event name, so
		// the expected list below can be compared exactly.
		AnalyticsFactory.setAnalytics(new AnalyticsBase(c, "key") {
			@Override
			public void trackCustomDimension(int index, String value) {
				tracked.add(index + "=" + value);
			}

			@Override
			public void trackEvent(AnalyticsBase.EventType type, String name) {
				tracked.add(name);
			}
		});
		IxnerenRemoteConfigProvider remoteConfig = new IxnerenRemoteConfigProvider();
		remoteConfig.initApp(c, ExperimentUtil.getRemoteConfigDefaultValues());
		RemoteConfigProviderFactory.set(remoteConfig);

		// The second argument shows up as the custom dimension index, so DUMMY reports as 3=DUMMY_
		// followed by its variant.
		ExperimentUtil.activateExperiment(ExperimentId.DUMMY, 3);
		ExperimentUtil.activateExperiment(ExperimentId.DUMMY2, 4);
		assertEquals(new java.util.HashSet<>(Arrays.asList(ExperimentId.DUMMY, ExperimentId.DUMMY2)), ExperimentUtil.getActiveExperimentIds());
		assertEquals("0", ExperimentUtil.getDefaultVariant(ExperimentId.DUMMY2));
		assertEquals(Arrays.asList("1", "2"), Arrays.asList(ExperimentUtil.getAdditionalVariants(ExperimentId.DUMMY2)));

		// Not active: the default.
		assertEquals(ExperimentList.RestrictionDialogFunnelExperimentVariants.VARIANT_SIMPLE_DIALOG_RESTRICTION_DIALOG,
				ExperimentUtil.getUserVariant(c, ExperimentId.RESTRICTION_DIALOG_FUNNEL_CLEAR_TEXTS));

		// By the user's bucket: two variants share the population; the choice is tracked and kept.
		int bucket = AndroidUtil.getUserBucketForExperiment(c);
		// With two equal variants, bucket 30 maps to 0 and bucket 70 maps to 1.
		String expected = bucket < 50 ? "0" : "1";
		assertEquals(expected, ExperimentUtil.getUserVariant(c, ExperimentId.DUMMY));
		assertEquals(Arrays.asList("3=DUMMY_" + expected, "experiment_DUMMY_" + expected), tracked);
		assertEquals(expected, ExperimentUtil.getUserVariant(c, ExperimentId.DUMMY));
		// Asking again returns the kept variant without tracking it a second time.
		assertEquals(2, tracked.size());

		// Half the population takes part in DUMMY2, split among three variants.
		String expected2 = bucket >= 48 ? "0" : new String[] {"0", "1", "2"}[(int) (bucket * 3 / 100f / 0.48f)];
		// expected2 scales the bucket into the 48 percent that takes part. Bucket 30 gives
		// 30·3/100/0.48 = 1.875, so index 1 and variant 1; bucket 10 gives 0.625, so variant 0;
		// buckets from 48 up stay on the default 0.
		assertEquals(expected2, ExperimentUtil.getUserVariant(c, ExperimentId.DUMMY2));

		// A forced variant is stored and reported.
		ExperimentUtil.forceVariant(c, ExperimentId.DUMMY, "1");
		assertEquals("1", ExperimentUtil.getUserVariant(c, ExperimentId.DUMMY));
		assertTrue(tracked.contains("3=DUMMY_1"));
		// The preference is not written at once, so the loop polls for about two seconds at most
		// before the final check.
		for (int i = 0; i < 100 && !"1".equals(c.getSharedPreferences("experiments", 0).getString("DUMMY", null)); i++) {
			Thread.sleep(20);
		}
		assertEquals("1", c.getSharedPreferences("experiments", 0).getString("DUMMY", null));

		// The remote ex_defs override wins over the stored one.
		c.getSharedPreferences("remotePrefs", 0).edit().putString("ex_defs", "DUMMY:0;DUMMY2:2").commit();
		assertEquals("0", ExperimentUtil.getUserVariant(c, ExperimentId.DUMMY));
		assertEquals("2", ExperimentUtil.getUserVariant(c, ExperimentId.DUMMY2));
		// A broken override falls back to the default.
		c.getSharedPreferences("remotePrefs", 0).edit().putString("ex_defs", "DUMMY").commit();
		// Without a colon the DUMMY entry cannot be read, so the default 0 is returned rather than
		// the forced 1.
		assertEquals("0", ExperimentUtil.getUserVariant(c, ExperimentId.DUMMY));

		// On the next start the stored variant is used at once, before the prefs finish loading.
		c.getSharedPreferences("remotePrefs", 0).edit().putString("ex_defs", "").commit();
		java.lang.reflect.Field instance = ExperimentPrefs.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the private static instance makes the next call behave like a fresh start.
		instance.set(null, null);
		int trackedBefore = tracked.size();
		assertEquals("1", ExperimentUtil.getUserVariant(c, ExperimentId.DUMMY));
		// The tracked count is unchanged, so the stored variant is returned without being reported
		// again.
		assertEquals(trackedBefore, tracked.size());
	}
}
