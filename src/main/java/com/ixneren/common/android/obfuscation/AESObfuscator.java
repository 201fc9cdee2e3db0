package com.ixneren.common.android.obfuscation;

import com.ixneren.common.Base64;
import com.ixneren.common.Base64DecoderException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An Obfuscator that encrypts with AES. The key is derived from the salt, the application id and
 * the device id, so a value reads back only with the same three. Each value carries a header that
 * unobfuscate checks: text it did not make (bad Base64, another key, damaged data) throws
 * {@link ValidationException}.
 */
public class AESObfuscator implements Obfuscator {
    private static final String KEYGEN_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final String HEADER = "com.ixneren.common.android.obfuscation.AESObfuscator-1|";
    private static final byte[] IV = new byte[16];

    private final SecretKey key;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        try {
            PBEKeySpec keySpec = new PBEKeySpec((applicationId + deviceId).toCharArray(), salt, 1024, 256);
            byte[] keyBytes = SecretKeyFactory.getInstance(KEYGEN_ALGORITHM).generateSecret(keySpec).getEncoded();
            key = new SecretKeySpec(keyBytes, "AES");
        } catch (GeneralSecurityException e) {
            // PBKDF2 and AES are on every platform
            throw new RuntimeException("Invalid environment", e);
        }
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(mode, key, new IvParameterSpec(IV));
        return cipher;
    }

    public String obfuscate(String original) {
        if (original == null) {
            return null;
        }
        try {
            return Base64.encode(cipher(Cipher.ENCRYPT_MODE).doFinal((HEADER + original).getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    public String unobfuscate(String obfuscated) throws ValidationException {
        if (obfuscated == null) {
            return null;
        }
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(obfuscated));
            String result = new String(plain, StandardCharsets.UTF_8);
            if (!result.startsWith(HEADER)) {
                throw new ValidationException("Header not found (invalid data or key): " + obfuscated);
            }
            return result.substring(HEADER.length());
        } catch (Base64DecoderException | GeneralSecurityException e) {
            throw new ValidationException(e.getMessage() + ": " + obfuscated);
        }
    }
}
