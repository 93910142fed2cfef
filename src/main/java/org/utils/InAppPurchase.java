/*
 * Connects the game's native code to Google Play billing through a static BillingProcessor,
 * billing-ready flag and SKU list that are set from outside through the setters. purchase starts a
 * checkout on the current activity. getPurchaseDetailsAllProducts requests product details in
 * batches of 10, one batch after another, and sends one newline-separated text to native code. The
 * owned-products steps reload purchases from the store and report each owned product to native
 * code as a purchase success. The first currency seen in the details also decides how formatPrice
 * formats amounts.
 */
package org.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import app.GameApplication;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class InAppPurchase {

    /**
     * getPurchaseDetailsAllProducts sends "" to native code while this is false, even if a
     * processor is set.
     */
    static boolean isBillingInitialized = false;
    public static boolean getIsBillingInitialized() { return isBillingInitialized; }
    public static void setIsBillingInitialized(boolean value) { isBillingInitialized = value; }


    static BillingProcessor billingProcessor;
    public static BillingProcessor getBillingProcessor() { return billingProcessor; }
    /**
     * Calls initialize on the given processor at once, so passing null throws a
     * NullPointerException.
     */
    public static void setBillingProcessor(BillingProcessor billingProcessor) {
        InAppPurchase.billingProcessor = billingProcessor;
        InAppPurchase.billingProcessor.initialize();
    }

    static ArrayList<String> inAppSKUList;
    public static ArrayList<String> getInAppSKUList() { return inAppSKUList; }
    public static void setInAppSKUList(ArrayList<String> value) { inAppSKUList = value; }

    public static native void onAndroidInAppPurchaseError(int code);
    public static native void onAndroidInAppPurchaseSuccess(String productId, String purchaseData, String signature);
    public static native void nativeOnPurchaseDetailsAllProductsLoaded(String productDetails);

    /**
     * Needs billingProcessor to be set; it is used here without a null check.
     */
    public static void purchase(String ID) {
        GameLog.i("[Java][InAppPurchase] purchase:" + ID + " IsInitialized: " + isBillingInitialized);
        GameLog.i("The activity:" + GameApplication.getActivity() + " The id: " + ID);

        // Make sure the activity has an intent before starting the purchase
        Activity mainActivity = GameApplication.getActivity();
        // Gives the activity an empty intent when it has none, so the processor receives an
        // activity whose intent is not null.
        if (mainActivity.getIntent() == null)
            mainActivity.setIntent(new Intent());

        billingProcessor.purchase(mainActivity, ID);
    }

    public static boolean getIsInAppPurchaseAvailable()
    {
        // Needs both a processor and an available billing service on the device.
        if (billingProcessor != null && BillingProcessor.isIabServiceAvailable(GameApplication.getAppContext()))
            return true;
        return false;
    }

    public static void getPurchaseDetailsAllProducts(){
        GameLog.i("[getPurchaseDetailsAllProducts]");
        // Runs on a new thread. When the processor, the billing-ready flag or the SKU list is
        // missing, native code gets "" right away.
        Runnable purchaseDetailsNativeThread = new Runnable() {

            @Override
            public void run() {
                if (billingProcessor == null || !isBillingInitialized || inAppSKUList == null) {
                    nativeOnPurchaseDetailsAllProductsLoaded("");
                    return;
                }

                final StringBuffer sb = new StringBuffer();

                //Split into lists of 10 items
                final ArrayList<ArrayList<String>> arrayListOfItemIDOrderedIn10s = new ArrayList();
                {
                    // Splits the SKUs into batches of at most 10: 23 SKUs become batches of 10, 10
                    // and 3, so three requests are made.
                    int itemCounter = 0;
                    for (int loop = 0; loop < inAppSKUList.size(); ++loop) {
                        if (itemCounter == 0) {
                            //create a new list
                            arrayListOfItemIDOrderedIn10s.add(new ArrayList<>());
                        }

                        arrayListOfItemIDOrderedIn10s.get(arrayListOfItemIDOrderedIn10s.size()-1).add(inAppSKUList.get(loop));

                        if (++itemCounter >= 10) {
                            itemCounter = 0;
                        }
                    }
                }

                Log.d("getPurchaseProducts","SKU IN LIST:" + inAppSKUList.toString());

                // The index is an AtomicInteger because the local class below must capture a final
                // reference and still move the index forward on each response.
                final AtomicInteger currentListOfListIndex = new AtomicInteger(0);
                final int numberOfWorkStepsNecessary = arrayListOfItemIDOrderedIn10s.size();
                final List<SkuDetails> allProductsCombined = new ArrayList<>();
                // With an empty SKU list no request is made, and native code is not called at all.
                if(numberOfWorkStepsNecessary > 0){
                    class ResponseInternal implements BillingProcessor.ISkuDetailsResponseListener {
                        @Override
                        public void onSkuDetailsResponse(List<SkuDetails> products) {
                            //Collect the loaded products, then request the next list
                            allProductsCombined.addAll(products);

                            // Each response moves the index on and requests the next batch with a
                            // new listener, so batch n+1 is requested only after batch n has
                            // answered.
                            if(currentListOfListIndex.incrementAndGet() < numberOfWorkStepsNecessary){
                                ResponseInternal responseInternal = new ResponseInternal();
                                billingProcessor.getPurchaseListingDetailsAsync(arrayListOfItemIDOrderedIn10s.get(currentListOfListIndex.get()), responseInternal);
                            }else{
                                // Each product becomes eight lines: id, title, description,
                                // priceLong, priceValue, priceText, currency code and currency
                                // symbol. A blank line follows each product, so products are
                                // separated by blank lines.
                                for (SkuDetails details: allProductsCombined) {
                                    Log.d("getPurchaseProducts","DETAILS ID:" + details.productId);
                                    sb.append(details.productId);
                                    sb.append("\n");
                                    sb.append(details.title);
                                    sb.append("\n");
                                    sb.append(details.description);
                                    sb.append("\n");
                                    sb.append(details.priceLong);
                                    sb.append("\n");
                                    sb.append(details.priceValue);
                                    sb.append("\n");
                                    sb.append(details.priceText);
                                    sb.append("\n");
                                    sb.append(details.currency);
                                    sb.append("\n");
                                    sb.append(getCurrencySymbol(details.currency));
                                    sb.append("\n");
                                    sb.append("\n");

                                    // Keeps the first currency found across all loads. This field
                                    // is never reset, so later loads do not change it.
                                    if (currencyCodeNullable == null)
                                        currencyCodeNullable = details.currency;
                                }
                                // Removes one of the two trailing newlines, so the text ends with
                                // a single newline. If no products came back, sb stays empty and
                                // native code gets "".
                                if (sb.length() > 2)
                                {
                                    sb.setLength(sb.length()-1);
                                }
                                final String stringDetail = sb.toString();
                                nativeOnPurchaseDetailsAllProductsLoaded(stringDetail);
                            }
                        }

                        @Override
                        public void onSkuDetailsError(String error) {
                            GameLog.e("In App Purchase Details list is null, can not load in app products");
                            nativeOnPurchaseDetailsAllProductsLoaded("");
                        }
                    }
                    final ResponseInternal responseInternal = new ResponseInternal();
                    billingProcessor.getPurchaseListingDetailsAsync(arrayListOfItemIDOrderedIn10s.get(currentListOfListIndex.get()), responseInternal);
                }
            }
        };

        new Thread(purchaseDetailsNativeThread).start();
    }

    /**
     * Consumes the purchase on a new thread. Success and failure are only logged, and native code
     * is not told.
     */
    public static void consumeProduct(final String productID)
    {
        class InnerResponseClass implements BillingProcessor.IPurchasesResponseListener {

            @Override
            public void onPurchasesSuccess() {
                GameLog.i("PlayStore: consumeProduct success:" + productID);
            }

            @Override
            public void onPurchasesError() {
                GameLog.i("PlayStore: consumeProduct error:" + productID);
            }
        }

        final InnerResponseClass inner = new InnerResponseClass();

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                billingProcessor.consumePurchaseAsync(productID, inner);
            }
        };
        new Thread(runnable).start();
    }

    public static void processAllUnconsumedProducts(){
        final class ResponseClass implements BillingProcessor.IPurchasesResponseListener {

            @Override
            public void onPurchasesSuccess() {
                tidyUpOwnedProducts_SecondaryStep();
            }

            @Override
            public void onPurchasesError() {
                tidyUpOwnedProducts_SecondaryStep();
            }
        }

        // This starts one load of owned purchases, and tidyUpOwnedProducts below starts a second
        // one. The secondary step then runs once for each load that finishes.
        final ResponseClass listener = new ResponseClass();
        getBillingProcessor().loadOwnedPurchasesFromGoogleAsync(listener);
        tidyUpOwnedProducts();
    }

    public static void tidyUpOwnedProducts() {

        // Both callbacks run the secondary step, so owned products are reported even when
        // reloading from the store fails.
        final class ResponseClass implements BillingProcessor.IPurchasesResponseListener {

            @Override
            public void onPurchasesSuccess() {
                tidyUpOwnedProducts_SecondaryStep();
            }

            @Override
            public void onPurchasesError() {
                tidyUpOwnedProducts_SecondaryStep();
            }
        }

        final ResponseClass listener = new ResponseClass();
        getBillingProcessor().loadOwnedPurchasesFromGoogleAsync(listener);

    }

    /**
     * Reports each product the processor lists as owned to native code as a purchase success, with
     * its purchase data and signature. A product is reported again on every run while it stays
     * owned.
     */
    public static void tidyUpOwnedProducts_SecondaryStep(){
        final List productList = getBillingProcessor().listOwnedProducts();

        final Iterator iterator = productList.iterator();
        while (iterator.hasNext()) {
            final String ownedProductID = (String) iterator.next();
            GameLog.i("PlayStore: OwnedProduct:" + ownedProductID);

            PurchaseInfo details = getBillingProcessor().getPurchaseInfo(ownedProductID);
            GameLog.i("PurchaseDetails:" + details);

            onAndroidInAppPurchaseSuccess(ownedProductID, details.responseData, details.signature);
        }
    }

    /**
     * currency code detected by our get purchase details request
     */
    static String currencyCodeNullable;
    /**
     * Uses the default locale's currency format. Once a currency code has been found, that
     * currency is used with exactly two decimals, so 4.5 prints as 4.50 with the currency's
     * symbol. An unknown code makes Currency.getInstance throw, and the method then returns "".
     */
    public static String formatPrice(double price){
        NumberFormat format = null;
        try{
            if (currencyCodeNullable != null){
                format = NumberFormat.getCurrencyInstance();
                format.setMaximumFractionDigits(2);
                format.setMinimumFractionDigits(2);
                Currency c = Currency.getInstance(currencyCodeNullable);
                format.setCurrency(c);
            }
            else {
                format = NumberFormat.getCurrencyInstance();
            }
        }
        catch(Exception e){
            return "";
        }
        return format.format(price);
    }

    /**
     * The symbol is looked up for the default locale. If the code is null or unknown, getInstance
     * throws and the code itself is returned unchanged.
     */
    public static String getCurrencySymbol(String currencyCode){
        try {
            Currency c = Currency.getInstance(currencyCode);
            return c.getSymbol();
        }
        catch(Exception e){

        }
        return currencyCode;
    }
}
