// Stand-in for Play Billing's PurchasesUpdatedListener (the library is not served here).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    /** purchases is null when the flow bought nothing. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
