package com.anjlab.android.iab.v3;

/**
 * Stand-in for the billing library's purchase: the store's purchase data and its signature.
 */
public class PurchaseInfo {

    public final String responseData;
    public final String signature;

    public PurchaseInfo(String responseData, String signature) {
        this.responseData = responseData;
        this.signature = signature;
    }
}
