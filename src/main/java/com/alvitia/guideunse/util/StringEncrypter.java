package com.alvitia.guideunse.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 서버와 주고받는 값(user_key 등)의 암호화.
 * AES/CBC/PKCS5Padding, 키와 IV 는 문자열의 바이트, 결과는 Base64 텍스트.
 */
public class StringEncrypter {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private final SecretKeySpec keySpec;
	private final IvParameterSpec ivSpec;

	public StringEncrypter(String key, String iv) throws Exception {
		keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
		ivSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
	}

	/**
	 * 문자열을 암호화해서 Base64 텍스트로 돌려준다.
	 */
	public String encrypt(String value) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		return Base64.encode(cipher.doFinal(value.getBytes("UTF-8")));
	}

}
