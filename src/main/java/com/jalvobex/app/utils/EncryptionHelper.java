/*
 * Encrypts request tokens with AES in CBC mode with PKCS5 padding, under a fixed key held by a
 * lazily created singleton. Each call draws a fresh random 16-byte IV, puts it in front of the
 * ciphertext, and returns the result as Base64 with no line breaks.
 */
package com.jalvobex.app.utils;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifra el token de las peticiones: AES/CBC con la clave compartida con el servidor,
 * el IV delante del texto cifrado, todo en Base64.
 */
public class EncryptionHelper {

	private static final String KEY = "Jalvobex#Token15";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static EncryptionHelper instance;

	private final SecretKeySpec key;
	private final SecureRandom random = new SecureRandom();

	private EncryptionHelper() {
		// AES accepts only 16, 24 or 32 key bytes. Any other length makes cipher.init throw, which
		// encrypt rethrows as IllegalStateException.
		key = new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES");
	}

	public static synchronized EncryptionHelper getInstance(Context ctx) {
		if (instance == null)
			instance = new EncryptionHelper();
		return instance;
	}

	public String encrypt(String text) {
		try {
			byte[] iv = new byte[16];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			// Layout is IV then ciphertext. For example, a 5-byte text pads to one 16-byte block,
			// giving 32 bytes, which is 44 Base64 characters.
			byte[] token = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, token, 0, iv.length);
			System.arraycopy(encrypted, 0, token, iv.length, encrypted.length);
			return Base64.encodeToString(token, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
