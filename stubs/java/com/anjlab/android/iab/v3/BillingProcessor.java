/*
 * Unlike the anjlab library, which binds to the Play billing service, opens the purchase screen
 * and checks signatures with the license key, this stub answers every call at once from static
 * maps, succeeds a purchase only when storeSells is set and signs with a plain SHA-256 digest.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the anjlab billing library over the store's billing service, which is not rebuilt.
 * The store answers unpaid: a purchase is cancelled unless a test sets storeSells. Its catalogue is
 * empty until a test adds products, and owned holds what this device has bought. The license key
 * is only passed along.
 */
public class BillingProcessor {

    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    public static boolean storeSells;
    public static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    public static final Map<String, PurchaseInfo> owned = new LinkedHashMap<>();

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);
        void onPurchaseHistoryRestored();
        void onBillingError(int errorCode, Throwable error);
        void onBillingInitialized();
    }

    public interface ISkuDetailsResponseListener {
        void onSkuDetailsResponse(List<SkuDetails> products);
        void onSkuDetailsError(String error);
    }

    public interface IPurchasesResponseListener {
        void onPurchasesSuccess();
        void onPurchasesError();
    }

    private final IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    public static boolean isIabServiceAvailable(Context context) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        return !context.getPackageManager().queryIntentServices(intent, 0).isEmpty();
    }

    public void initialize() {
        handler.onBillingInitialized();
    }

    public boolean purchase(Activity activity, String productId) {
        if (!storeSells) {
            handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
            return false;
        }
        String responseData = "{\"productId\":\"" + productId + "\",\"packageName\":\"" + activity.getPackageName()
                + "\",\"purchaseTime\":" + System.currentTimeMillis() + "}";
        PurchaseInfo purchaseInfo = new PurchaseInfo(responseData, sign(responseData));
        owned.put(productId, purchaseInfo);
        handler.onProductPurchased(productId, purchaseInfo);
        return true;
    }

    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void getPurchaseListingDetailsAsync(ArrayList<String> productIdList, ISkuDetailsResponseListener listener) {
        List<SkuDetails> products = new ArrayList<>();
        for (String productId : productIdList) {
            if (catalogue.containsKey(productId)) {
                products.add(catalogue.get(productId));
            }
        }
        listener.onSkuDetailsResponse(products);
    }

    public void consumePurchaseAsync(String productId, IPurchasesResponseListener listener) {
        if (owned.remove(productId) != null) {
            listener.onPurchasesSuccess();
        } else {
            listener.onPurchasesError();
        }
    }

    public void loadOwnedPurchasesFromGoogleAsync(IPurchasesResponseListener listener) {
        listener.onPurchasesSuccess();
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>(owned.keySet());
    }

    public PurchaseInfo getPurchaseInfo(String productId) {
        return owned.get(productId);
    }
}
