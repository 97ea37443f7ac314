package com.alvitia.guideunse.util;

/**
 * Base64 인코딩. 호출하는 쪽이 이 이름을 쓰므로 남겨 두고 Base64 를 그대로 쓴다.
 */
public class Base64Encoder {

	public static String encode(byte[] data) {
		return Base64.encode(data);
	}

}
