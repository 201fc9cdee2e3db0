/*
 * Keeps one process-wide IapKeysProvider in a static field; the getter returns null until
 * setIapKeysProvider has been called.
 */
package com.ixneren.common.android.billing;

public class IapKeysProviderFactory {

    private static IapKeysProvider iapKeysProvider;

    public static IapKeysProvider getIapKeysProvider() {
        return iapKeysProvider;
    }

    public static void setIapKeysProvider(IapKeysProvider iapKeysProvider) {
        IapKeysProviderFactory.iapKeysProvider = iapKeysProvider;
    }

}
