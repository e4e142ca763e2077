package com.dordabex.seriesmate.billing;

import com.android.billingclient.api.Purchase;
import com.dordabex.seriesmate.AppConstants;
import com.dordabex.seriesmate.SeriesMateApp;

import java.util.List;

/**
 * Turns owned products into the app's unlocks: the ads product hides the ads, the extra-features
 * product unlocks the extra features. A pending purchase unlocks nothing, and nothing is locked
 * again here.
 */
public class PurchaseSync {

    public static void applyPurchases(List<Purchase> purchases) {
        if (purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            if (AppConstants.adsProductId.equals(purchase.getSku())) {
                SeriesMateApp.setCardsEnabled(false);
            } else if (AppConstants.extraFeaturesProductId.equals(purchase.getSku())) {
                SeriesMateApp.setTabletLayout(true);
            }
        }
    }
}
