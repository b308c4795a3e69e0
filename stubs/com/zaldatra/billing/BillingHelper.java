/*
 * Stand-in for the in-app billing helper, which talks to the app store's billing service; that
 * service cannot be had here. Setup succeeds, the inventory holds no purchase and a purchase flow
 * ends unpaid. Only a test's own call to grantForTest puts a purchase in the inventory. Every
 * answer is posted to the main thread, as the store's answers arrive later. The key is not read.
 */
package com.zaldatra.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    private static final Set<String> ownedForTest = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public BillingHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the inventory holds a purchase of this product from now on. */
    public static void grantForTest(String sku) {
        ownedForTest.add(sku);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final InventoryListener listener) {
        final Inventory inventory = new Inventory();
        for (String sku : ownedForTest) {
            inventory.addPurchase(new Purchase(sku));
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public boolean subscriptionsSupported() {
        return true;
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String payload) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(new IabResult(IabResult.USER_CANCELED, "The purchase was not paid."), null);
            }
        });
    }

    /** No purchase flow waits for a result here, so no result is handled. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }

    private void post(final Runnable answer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    answer.run();
                }
            }
        });
    }
}
