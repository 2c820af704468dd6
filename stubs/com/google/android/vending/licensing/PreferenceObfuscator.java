/*
 * Replacement for the licensing library's obfuscated preferences (not served here): values go
 * through the obfuscator on their way into and out of the SharedPreferences.
 */
package com.google.android.vending.licensing;

import android.content.SharedPreferences;

public class PreferenceObfuscator {
    private final SharedPreferences preferences;
    private final Obfuscator obfuscator;
    private SharedPreferences.Editor editor;

    public PreferenceObfuscator(SharedPreferences sp, Obfuscator o) {
        preferences = sp;
        obfuscator = o;
    }

    public void putString(String key, String value) {
        if (editor == null) editor = preferences.edit();
        editor.putString(key, obfuscator.obfuscate(value, key));
    }

    /** The default comes back when nothing is stored or the stored value does not decrypt. */
    public String getString(String key, String defValue) {
        String value = preferences.getString(key, null);
        if (value == null) return defValue;
        try {
            return obfuscator.unobfuscate(value, key);
        } catch (ValidationException e) {
            return defValue;
        }
    }

    public void commit() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }
}
