package com.ixneren.common.android.billing.v3;

import java.util.HashMap;
import java.util.Map;

/**
 * The products the user owns, by sku, as the billing helper reports them.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    /** @return the purchase of sku, or null if it is not owned */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
