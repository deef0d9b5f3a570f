/*
 * Wraps one BillingClient for one listener. The constructor builds the client with pending
 * purchases enabled and starts the connection, and the setup result comes back through
 * onServiceConnected. After that, getSkuDetails, launchBillingFLow and getPurchasedItems each pass
 * their outcome to one listener callback, and endConnection closes the client. Every purchase list
 * that reaches this class, whether from a purchase update or a query, goes through acknowledge
 * before the listener sees it.
 */
package com.bridavik.nutrition.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play Billing for the premium subscription and reports to its listener. It connects
 * at once; the listener hears onServiceConnected with the setup's response code, always on the main
 * thread after the constructor has returned (so the caller holds the helper by then). Purchases that are
 * PURCHASED get acknowledged. Written in Java so that listeners may override the callbacks with
 * List or MutableList and nullable or non-null parameters.
 */
public class PurchaseHelper {

    public interface PurchaseHelperListener {
        void onServiceConnected(int resultCode);

        void onSkuQueryResponse(List<SkuDetails> skuDetails);

        void onPurchasehistoryResponse(List<Purchase> purchasedItems);

        void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases, BillingClient billingClient);
    }

    private final Context context;
    private final PurchaseHelperListener listener;
    private BillingClient billingClient;

    public PurchaseHelper(Context context, PurchaseHelperListener listener) {
        this.context = context;
        this.listener = listener;
        // The update listener built here reads the billingClient field only when an update
        // arrives, by which time this assignment has stored it. It passes the client on, so the
        // listener can make further calls on it directly.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener((billingResult, purchases) -> {
                    // A null purchase list skips acknowledgement and still reaches the listener as
                    // null.
                    if (purchases != null) acknowledge(purchases);
                    listener.onPurchasesUpdated(billingResult, purchases, billingClient);
                })
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                // Posting rather than calling directly defers the callback to the main looper,
                // even when setup finishes on the calling thread. Only the int response code is
                // captured for the posted lambda.
                new Handler(Looper.getMainLooper()).post(() -> listener.onServiceConnected(responseCode));
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /** Reports the purchases of this type that the store holds; an empty list when there are none or on failure. */
    public void getPurchasedItems(String skuType) {
        // queryPurchases returns its result directly, so onPurchasehistoryResponse runs on the
        // caller's thread before this method returns.
        Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
        List<Purchase> purchases = result.getPurchasesList();
        // A null list becomes an empty one, so this callback never receives null.
        if (purchases == null) purchases = new ArrayList<>();
        acknowledge(purchases);
        listener.onPurchasehistoryResponse(purchases);
    }

    /** Reports the store's details of these products; an empty list on failure. */
    public void getSkuDetails(List<String> skuList, String skuType) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build();
        // Only the list reaches the listener; the response code in billingResult is not passed on.
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetails) ->
                listener.onSkuQueryResponse(skuDetails != null ? skuDetails : new ArrayList<>()));
    }

    /** Opens the store's purchase screen for this product; the outcome arrives in onPurchasesUpdated. */
    public void launchBillingFLow(String skuType, SkuDetails skuDetails) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        // The Context given to the constructor must be an Activity here; any other Context makes
        // this cast throw ClassCastException.
        billingClient.launchBillingFlow((Activity) context, params);
    }

    public void endConnection() {
        // Closes the client; nothing in this class reconnects it afterwards.
        billingClient.endConnection();
    }

    private void acknowledge(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Only completed purchases that are not yet acknowledged are sent. PENDING purchases
            // are left alone until a later update or query shows them as PURCHASED.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                // The acknowledge result is ignored. A purchase that is still unacknowledged is
                // sent again the next time it passes through this method.
                billingClient.acknowledgePurchase(params, billingResult -> { });
            }
        }
    }
}
