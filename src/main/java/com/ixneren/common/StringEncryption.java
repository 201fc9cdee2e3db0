/*
 * Encrypts strings to Base64 text and decrypts them back with a password-based cipher derived from
 * the given key. The constructor derives one secret key and sets up an encrypting and a decrypting
 * Cipher with it. encrypt and decrypt reuse those two objects, converting between UTF-8 bytes and
 * Base64 around each doFinal call. The salt and iteration count are fixed, so instances built with
 * the same key can read each other's output.
 */
package com.ixneren.common;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class StringEncryption {
	Cipher ecipher;
	Cipher dcipher;

	public StringEncryption(String encryptionKey) throws Exception {
		// 8-byte Salt
		byte[] salt = { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 };

		// Iteration count
		int iterationCount = 19;

		try {
			KeySpec keySpec = new PBEKeySpec(encryptionKey.toCharArray(), salt, iterationCount);
			SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);

			ecipher = Cipher.getInstance(key.getAlgorithm());
			dcipher = Cipher.getInstance(key.getAlgorithm());

			// Prepare the parameters to the ciphers
			AlgorithmParameterSpec paramSpec = new PBEParameterSpec(salt, iterationCount);

			ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);

			dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
		} catch (java.lang.Exception e) {
			throw new Exception(e);
		}
	}

	public String encrypt(String str) throws Exception {
		try {
			// Encode the string into bytes using utf-8
			byte[] utf8 = str.getBytes("UTF8");

			// Encrypt
			byte[] enc = ecipher.doFinal(utf8);

			// Encode bytes to base64 to get a string
			return Base64.encode(enc);
		} catch (java.lang.Exception e) {
			throw new Exception(e);
		}
	}

	public String decrypt(String str) throws Exception {
		try {
			// Decode base64 to get bytes
			byte[] dec = Base64.decode(str);

			// Decrypt
			byte[] utf8 = dcipher.doFinal(dec);

			// Decode using utf-8
			return new String(utf8, "UTF8");
		} catch (java.lang.Exception e) {
			throw new Exception(e);
		}
	}

	/**
	 * Shadows java.lang.Exception inside this class, so the catch blocks name java.lang.Exception
	 * in full and the throws clauses refer to this type.
	 */
	public static class Exception extends java.lang.Exception {

		Exception(Throwable cause) {
			super(cause);
		}

	}
}
