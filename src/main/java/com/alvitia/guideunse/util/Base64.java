package com.alvitia.guideunse.util;

/**
 * Base64 인코딩 (줄바꿈 없는 한 줄 텍스트).
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

}
