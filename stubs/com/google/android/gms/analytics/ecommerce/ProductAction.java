/* Stand-in for Google Analytics (not served here): the fields of a product action in a hit. */
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProductAction {
    public final Map<String, String> fields = new LinkedHashMap<>();

    public ProductAction(String action) {
        // The library's product action stores this as "&pa", and its other keys with a leading "&"
        // too; these plain keys differ.
        fields.put("pa", action);
    }

    private ProductAction set(String name, Object value) {
        fields.put(name, String.valueOf(value));
        return this;
    }

    public ProductAction setTransactionId(String id) {
        return set("ti", id);
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        return set("ta", affiliation);
    }

    public ProductAction setProductListSource(String source) {
        return set("pal", source);
    }

    public ProductAction setTransactionRevenue(double revenue) {
        return set("tr", revenue);
    }
}
