/*
 * Holds one process-wide ConfigurationBase, a default instance until setConfiguration replaces it
 * for later getConfiguration calls.
 */
package com.ixneren.common.android;

public class ConfigurationFactory {
	
	private static ConfigurationBase instance = new ConfigurationBase();

	@Deprecated
	public static ConfigurationBase getConfiguration() {
		return instance;
	}
	
	@Deprecated
	public static void setConfiguration(ConfigurationBase configuration) {
		instance = configuration;
	}
}
