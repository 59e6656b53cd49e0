/*
 * Each call to encrypt or decrypt builds a fresh cipher through getCipher, so calls share no
 * cipher state. encrypt turns the string's UTF-8 bytes into ciphertext and then into hex, and
 * decrypt runs the same path backwards.
 */
package com.pelnetro.ucap.encrypt;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密与解密（DES/ECB/PKCS5Padding，密钥内置）<br>
 * 加密结果为大写十六进制字符串，解密时不区分大小写
 */
public class DESEncrypt implements Encrypt {

	private static final String ALGORITHM = "DES";

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private static final String CHARSET = "UTF-8";

	/**
	 * 内置密钥（8个字节）
	 */
	private static final byte[] KEY = { (byte) 0xCA, (byte) 0x49, (byte) 0x9E, (byte) 0xDE, (byte) 0x22, (byte) 0xE5, (byte) 0xC2, (byte) 0x2F };

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * A null value fails on getBytes. PKCS5 padding always adds 1 to 8 bytes, so an empty string
	 * encrypts to 8 bytes, which is 16 hex characters.
	 */
	public String encrypt(String value) throws Exception {
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
		return toHex(cipher.doFinal(value.getBytes(CHARSET)));
	}

	public String decrypt(String value) throws Exception {
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
		return new String(cipher.doFinal(fromHex(value)), CHARSET);
	}

	/**
	 * The key and cipher are built anew on every call, so concurrent callers never share one
	 * Cipher instance.
	 */
	private Cipher getCipher(int mode) throws Exception {
		SecretKey key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESKeySpec(KEY));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, key);
		return cipher;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// The high nibble is shifted down four bits and masked to drop sign extension, e.g.
			// byte 0x3F gives '3' then 'F'.
			sb.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0F]).append(HEX_DIGITS[bytes[i] & 0x0F]);
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) {
		// An odd length cannot be split into two-character pairs, so it is rejected before
		// parsing. Non-hex characters surface as NumberFormatException from parseInt.
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("十六进制字符串长度应为偶数：" + hex.length());
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each pair is parsed as a value from 0 to 255 and narrowed to a signed byte, e.g.
			// "ff" becomes -1.
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
