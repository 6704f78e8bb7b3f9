/*
 * Stand-in for com.heqee.utils.DesUtils (served by no registry): real DES from javax.crypto, the
 * key made from the string's bytes, the cipher text written as hex.
 */
package com.heqee.utils;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtils {
	private final Cipher encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
	private final Cipher decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

	public DesUtils(String key) throws Exception {
		SecretKey secret = SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8)));
		encryptCipher.init(Cipher.ENCRYPT_MODE, secret);
		decryptCipher.init(Cipher.DECRYPT_MODE, secret);
	}

	public String encrypt(String text) throws Exception {
		return HexFormat.of().formatHex(encryptCipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** Throws on text that is not hex or not cipher text of this key. */
	public String decrypt(String hex) throws Exception {
		return new String(decryptCipher.doFinal(HexFormat.of().parseHex(hex)), StandardCharsets.UTF_8);
	}
}
