/*
 * Stand-in for the AppBrain ad SDK (not served by any package registry): it shows and fetches no
 * ads, so initialising it does nothing.
 */
package com.appbrain;

import android.content.Context;

public final class AppBrain {
	private AppBrain() {
	}

	public static void init(Context context) {
	}

	public static void initApp(Context context) {
	}
}
