package com.android.billingclient.api;

import org.json.JSONException;

/**
 * Test code only: makes the billing stand-in report a product as owned, or nothing again.
 */
public final class TestPurchases {

    private TestPurchases() {
    }

    public static void own(String productId) throws JSONException {
        BillingClient.OWNED.add(new Purchase("{\"productId\":\"" + productId + "\",\"purchaseToken\":\"token-" + productId
                + "\",\"purchaseState\":0,\"acknowledged\":true}", ""));
    }

    public static void clear() {
        BillingClient.OWNED.clear();
    }
}
