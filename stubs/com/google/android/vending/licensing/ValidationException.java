/* Replacement for the licensing library's obfuscator error (not served here). */
package com.google.android.vending.licensing;

public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
