package com.ixneren.common.android;

import android.os.Build;

/**
 * Base configuration class, provides "reasonable defaults" for configurations that are not auto generated.
 * Each app can subclass and override. 
 */
public class ConfigurationBase {

	@Deprecated
	public boolean isAnalyticsEnabled() {
		// Analytics is enabled only on API level 10 and above.
		return Build.VERSION.SDK_INT >= 10;
	}
	
	@Deprecated
	public boolean isCrashReportingEnabled() {
		return true;
	}
	
	@Deprecated
	public boolean shouldSwallowFC() {
		return true;
	}
}
