/*
 * Replacement for the licensing library's AES obfuscator (not served here). Each value is
 * encrypted with AES/CBC under a key derived (PBKDF2) from the application id, the device id and
 * the salt, with a fresh IV in front; the preference key is sealed inside, so a value copied to
 * another key or another device does not read back.
 */
package com.google.android.vending.licensing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator implements Obfuscator {
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int IV_SIZE = 16;
    private final SecretKeySpec secret;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        try {
            char[] password = (applicationId + deviceId).toCharArray();
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // The key is 128 bits, where the licensing library derives a 256-bit key from the same
            // inputs, so values written by either do not read in the other.
            byte[] key = factory.generateSecret(new PBEKeySpec(password, salt, 1024, 128)).getEncoded();
            secret = new SecretKeySpec(key, "AES");
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    @Override
    public String obfuscate(String original, String key) {
        if (original == null) return null;
        try {
            // A random IV goes in front of each value, unlike the library, which uses one fixed
            // IV, so equal values encrypt differently every time.
            byte[] iv = new byte[IV_SIZE];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(iv));
            // The library seals a fixed class-name header, then the key and value, with no
            // separator; here only the key and a NUL byte precede the value.
            byte[] sealed = cipher.doFinal((key + "\0" + original).getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_SIZE + sealed.length);
            System.arraycopy(sealed, 0, out, IV_SIZE, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    @Override
    public String unobfuscate(String obfuscated, String key) throws ValidationException {
        if (obfuscated == null) return null;
        try {
            byte[] in = Base64.decode(obfuscated, Base64.DEFAULT);
            if (in.length <= IV_SIZE) throw new ValidationException("Value too short");
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(in, 0, IV_SIZE));
            String plain = new String(cipher.doFinal(in, IV_SIZE, in.length - IV_SIZE), StandardCharsets.UTF_8);
            String header = key + "\0";
            if (!plain.startsWith(header)) throw new ValidationException("Value belongs to another key");
            return plain.substring(header.length());
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ValidationException(e.getMessage());
        }
    }
}
