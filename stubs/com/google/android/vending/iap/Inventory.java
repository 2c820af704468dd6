/* Billing stand-in (the in-app billing helper is not served here): the user's purchases, none. */
package com.google.android.vending.iap;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    /** Null when the SKU was not bought, which is always the case with the stand-in. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
