/* Stand-in for Google Analytics (not served here): builds a hit's fields from the values given. */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * Keys here lack the leading "&" that the library's builders put on every parameter name, so a
     * hit gives "t" and "cd1" where the library gives "&t" and "&cd1".
     */
    protected static class HitBuilder<T extends HitBuilder<T>> {
        final Map<String, String> fields = new LinkedHashMap<>();

        @SuppressWarnings("unchecked")
        T set(String name, Object value) {
            fields.put(name, String.valueOf(value));
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return set("cd" + index, dimension);
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(fields);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        private int products;

        public ScreenViewBuilder() {
            set("t", "screenview");
        }

        public ScreenViewBuilder addProduct(Product product) {
            products++;
            for (Map.Entry<String, String> field : product.fields.entrySet()) {
                set("pr" + products + field.getKey(), field.getValue());
            }
            return this;
        }

        public ScreenViewBuilder setProductAction(ProductAction action) {
            fields.putAll(action.fields);
            return this;
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("el", label);
        }

        public EventBuilder setValue(long value) {
            return set("ev", value);
        }
    }

    public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
        public ExceptionBuilder() {
            set("t", "exception");
        }

        public ExceptionBuilder setDescription(String description) {
            return set("exd", description);
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            return set("exf", fatal ? "1" : "0");
        }
    }
}
