/*
 * Connects to Play Billing in the constructor and reports purchases through two paths that end in
 * the same listener call. When the connection succeeds, onBillingSetupFinished signals readiness
 * and then queries the owned in-app purchases. launchPurchase looks up one product and opens the
 * purchase flow, whose outcome comes back to onPurchasesUpdated. Every report acknowledges
 * unacknowledged bought items before it reaches the listener. The one BillingClient is shared by
 * all of these methods, and destroy ends it.
 */
package com.dordabex.seriesmate.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

/**
 * Connects to Play Billing for one screen, or for the app's process. Once connected it reports the
 * owned in-app purchases, and again after every purchase flow that ends with a purchase.
 */
public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * onBillingReady comes first, once per successful connection. onPurchasesChanged then gets
     * either the full owned list from a query or the list from one finished purchase flow.
     */
    public interface BillingListener {
        void onBillingReady();

        void onPurchasesChanged(List<Purchase> purchases);
    }

    /**
     * launchPurchase casts this to Activity, so an owner that starts purchases must pass an
     * Activity.
     */
    private final Context context;
    private final BillingListener listener;
    private final BillingClient billingClient;

    public BillingManager(Context context, BillingListener listener) {
        this.context = context;
        this.listener = listener;
        // Pending purchases are accepted here; they arrive with a PENDING state, which acknowledge
        // skips, as does PurchaseSync.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        // This object is both the connection listener and the purchase listener, so setup results
        // and purchase results can arrive any time after construction.
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // isReady is false once destroy has run, so a closed screen gets no reports.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && billingClient.isReady()) {
            listener.onBillingReady();
            queryPurchases();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    /**
     * Looks the product up and opens the purchase flow for it over the screen. The result arrives
     * in onPurchasesUpdated.
     */
    public void launchPurchase(String productId, String skuType) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(productId))
                .setType(skuType)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A failed lookup or an unknown id ends here quietly: no flow opens and the
                // listener is not called.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                        || skuDetailsList == null || skuDetailsList.isEmpty()) {
                    return;
                }
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsList.get(0))
                        .build();
                billingClient.launchBillingFlow((Activity) context, flowParams);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        // Purchases are acknowledged before the listener sees them. A cancelled flow and any other
        // error code fall through and report nothing.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            acknowledge(purchases);
            listener.onPurchasesChanged(purchases);
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Bought before, so the owned purchases are reported again.
            queryPurchases();
        }
    }

    /**
     * The owner calls this when it is destroyed; the client is not reconnected afterwards.
     */
    public void destroy() {
        billingClient.endConnection();
    }

    private void queryPurchases() {
        // Only in-app products are queried, so subscriptions never reach the listener.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        // A failed query reports nothing, and the listener keeps whatever it applied before.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && result.getPurchasesList() != null) {
            acknowledge(result.getPurchasesList());
            listener.onPurchasesChanged(result.getPurchasesList());
        }
    }

    /**
     * Play refunds a purchase that is not acknowledged within three days.
     */
    private void acknowledge(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // The acknowledgement response is not examined. A purchase whose acknowledgement
            // failed is still unacknowledged at the next query, so it is tried again then.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    }
                });
            }
        }
    }
}
