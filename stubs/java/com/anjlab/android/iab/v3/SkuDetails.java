/*
 * Built from plain fields, unlike the library, which parses the store's JSON.
 */
package com.anjlab.android.iab.v3;

/**
 * Stand-in for the billing library's product details.
 */
public class SkuDetails {

    public final String productId;
    public final String title;
    public final String description;
    public final Long priceLong;
    public final Double priceValue;
    public final String priceText;
    public final String currency;

    public SkuDetails(String productId, String title, String description, Long priceLong, Double priceValue, String priceText, String currency) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.priceLong = priceLong;
        this.priceValue = priceValue;
        this.priceText = priceText;
        this.currency = currency;
    }
}
