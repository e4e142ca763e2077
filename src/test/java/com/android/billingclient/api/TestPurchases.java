package com.android.billingclient.api;

import org.json.JSONException;

/**
 * Test code only: makes the billing stand-in report a product as owned, or nothing again.
 */
public final class TestPurchases {

    private TestPurchases() {
    }

    public static void own(String productId) throws JSONException {
        add("{\"productId\":\"" + productId + "\",\"purchaseToken\":\"token-" + productId
                + "\",\"purchaseState\":0,\"acknowledged\":true}");
    }

    /** Adds a purchase as Play would list it, e.g. a pending or not yet acknowledged one. */
    public static void add(String json) throws JSONException {
        BillingClient.OWNED.add(new Purchase(json, ""));
    }

    public static void clear() {
        BillingClient.OWNED.clear();
    }
}
