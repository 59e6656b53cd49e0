/*
 * Turns a string into an encrypted form and back; either direction may throw.
 */
package com.pelnetro.ucap.encrypt;

public interface Encrypt {
	public String encrypt(String value) throws Exception;
	public String decrypt(String value) throws Exception;
}
