/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as hex.
 */
package com.pelnetro.ucap.encrypt;

import java.security.MessageDigest;

/**
 * MD5加密（不可逆），用于用户密码的保存与校验<br>
 * 结果为UTF-8编码字节的MD5摘要的32位大写十六进制字符串
 */
public class MD5Encrypt implements Encrypt {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	public String encrypt(String value) throws Exception {
		if (value == null) {
			return null;
		}
		// A new MessageDigest is obtained on each call, so the method keeps no shared state.
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] digest = md.digest(value.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder(digest.length * 2);
		// The 16 digest bytes each yield two characters, giving 32 in all.
		for (int i = 0; i < digest.length; i++) {
			sb.append(HEX_DIGITS[(digest[i] >> 4) & 0x0F]).append(HEX_DIGITS[digest[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * MD5不可解密
	 */
	public String decrypt(String value) throws Exception {
		throw new UnsupportedOperationException("MD5为不可逆加密，不能解密");
	}
}
