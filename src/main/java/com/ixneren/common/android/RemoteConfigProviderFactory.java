/*
 * Holds one process-wide RemoteConfigProvider in a static field: get returns null until set is
 * called, and each set replaces it.
 */
package com.ixneren.common.android;

public class RemoteConfigProviderFactory {
    private static RemoteConfigProvider remoteConfigProvider;

    public static RemoteConfigProvider get() {
        return remoteConfigProvider;
    }

    public static void set(RemoteConfigProvider remoteConfigProvider) {
        RemoteConfigProviderFactory.remoteConfigProvider = remoteConfigProvider;
    }
}
