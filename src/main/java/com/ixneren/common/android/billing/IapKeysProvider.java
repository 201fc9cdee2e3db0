package com.ixneren.common.android.billing;

/**
 * Provides IAP related keys needed for in app purchase
 */
public class IapKeysProvider {
    private String sku;
    private String obfuscatedKey;
    private String sec1;
    private String sec2;

    /**
     * Values are stored as given, with no null or empty checks. There are no setters, so they stay
     * fixed after construction.
     */
    public IapKeysProvider(String sku, String obfuscatedKey, String sec1, String sec2) {
        this.sku = sku;
        this.obfuscatedKey = obfuscatedKey;
        this.sec1 = sec1;
        this.sec2 = sec2;
    }

    public String getSku() {
        return sku;
    }

    public String getObfuscatedKey() {
        return obfuscatedKey;
    }

    public String getSec1() {
        return sec1;
    }

    public String getSec2() {
        return sec2;
    }
}
