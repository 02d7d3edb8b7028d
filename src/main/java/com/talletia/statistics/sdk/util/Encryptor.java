/*
 * The constructor derives the AES key once, and each encrypt call draws a fresh IV, so the same
 * text encrypts differently each time while decrypt with the same key text still recovers it.
 */
package com.talletia.statistics.sdk.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5Padding with the first 16 bytes of SHA-256(key as UTF-8) as the AES key.
 * encrypt gives Base64 (no line breaks) of a random 16-byte IV followed by the cipher text of the
 * UTF-8 text; decrypt reverses it.
 */
public class Encryptor
{
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private final SecretKeySpec keySpec;

	public Encryptor(String key)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
			// Only the first 16 of the 32 digest bytes are kept, giving a 128-bit AES key.
			this.keySpec = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String text) throws GeneralSecurityException
	{
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, this.keySpec, new IvParameterSpec(iv));
		byte[] sealed = cipher.doFinal(text.getBytes(UTF8));
		// Bytes 0 to 15 are the IV and the rest is cipher text in whole 16-byte blocks; for
		// example, a 20-byte text pads to 32, giving 48 bytes before Base64.
		byte[] out = new byte[iv.length + sealed.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(sealed, 0, out, iv.length, sealed.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	// Throws IllegalArgumentException on text that is not Base64
	public String decrypt(String text) throws GeneralSecurityException
	{
		byte[] in = Base64.decode(text, Base64.DEFAULT);
		// 32 bytes is the IV plus one cipher block, the least encrypt can produce, since PKCS5
		// padding always adds at least one byte.
		if (in.length < 32)
			throw new GeneralSecurityException("Too short for an encrypted text");
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, this.keySpec, new IvParameterSpec(in, 0, 16));
		// A wrong key or altered data usually fails the padding check here with
		// BadPaddingException.
		return new String(cipher.doFinal(in, 16, in.length - 16), UTF8);
	}
}
