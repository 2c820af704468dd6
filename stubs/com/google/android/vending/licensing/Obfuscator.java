/* Replacement for the licensing library's obfuscator type (not served here). */
package com.google.android.vending.licensing;

public interface Obfuscator {

    /** Encrypts a value stored under the given preference key. */
    String obfuscate(String original, String key);

    /** Decrypts a value; throws when it was not made by this obfuscator for this key. */
    String unobfuscate(String obfuscated, String key) throws ValidationException;
}
