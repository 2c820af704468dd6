/* Billing stand-in (the in-app billing helper is not served here): one purchase; the stand-in makes none. */
package com.google.android.vending.iap;

public class Purchase {
    String sku;
    String orderId;
    String developerPayload;
    int purchaseState;

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
