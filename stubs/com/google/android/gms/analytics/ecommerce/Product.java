/* Stand-in for Google Analytics (not served here): the fields of one product in a hit. */
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each setter stores its value as a string under a short key in the public fields map, which the
 * library's Product does not expose.
 */
public class Product {
    public final Map<String, String> fields = new LinkedHashMap<>();

    private Product set(String name, Object value) {
        fields.put(name, String.valueOf(value));
        return this;
    }

    public Product setId(String id) {
        return set("id", id);
    }

    public Product setName(String name) {
        return set("nm", name);
    }

    public Product setCategory(String category) {
        return set("ca", category);
    }

    public Product setPrice(double price) {
        return set("pr", price);
    }

    public Product setBrand(String brand) {
        return set("br", brand);
    }

    public Product setQuantity(int quantity) {
        return set("qt", quantity);
    }
}
