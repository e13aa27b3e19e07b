/*
 * Converts config passwords to Base64 text and back using DES/ECB/PKCS5Padding. Each call builds
 * its own Cipher from the UTF-8 bytes of the key, and any crypto or Base64 failure prints a stack
 * trace and returns null.
 */
package com.zaltaren.common;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 配置文件中账号密码的加密：DES，Base64文本
 */
public class CyptoUtils {

	/**
	 * 加密
	 */
	public static String encode(String key, String data) {
		try {
			// Padding makes the ciphertext a whole number of 8-byte blocks: the 7 bytes of
			// "demo123" become one block, which Base64 writes as 12 characters.
			byte[] bytes = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(bytes);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解密
	 */
	public static String decode(String key, String data) {
		try {
			byte[] bytes = getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(data));
			return new String(bytes, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Cipher getCipher(int mode, String key) throws GeneralSecurityException {
		// DESKeySpec uses the first 8 key bytes and throws InvalidKeyException for a shorter key,
		// which callers see as a null result.
		DESKeySpec keySpec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
		return cipher;
	}
}
