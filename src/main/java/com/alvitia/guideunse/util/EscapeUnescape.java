/*
 * Converts strings the way JavaScript escape() and unescape() do. escape looks at each char and
 * chooses one of three output forms. unescape scans left to right and tries %uXXXX before %XX. Any
 * other character, including a % that begins neither form, is copied unchanged.
 */
package com.alvitia.guideunse.util;

/**
 * 자바스크립트의 escape() / unescape() 와 같은 인코딩.
 * 영문, 숫자와 @*_+-./ 는 그대로, 0xFF 이하 문자는 %XX, 그 밖의 문자는 %uXXXX.
 */
public class EscapeUnescape {

	private static final String UNESCAPED = "@*_+-./";
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public String escape(String src) {
		StringBuilder sb = new StringBuilder(src.length() * 3);
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || UNESCAPED.indexOf(c) >= 0) {
				sb.append(c);
			} else if (c < 256) {
				// Two hex digits come from the high and low nibble: a space (0x20) gives %20 and
				// '!' (0x21) gives %21.
				sb.append('%').append(HEX[(c >> 4) & 0xF]).append(HEX[c & 0xF]);
			} else {
				sb.append("%u")
					.append(HEX[(c >> 12) & 0xF]).append(HEX[(c >> 8) & 0xF])
					.append(HEX[(c >> 4) & 0xF]).append(HEX[c & 0xF]);
			}
		}
		return sb.toString();
	}

	public String unescape(String src) {
		StringBuilder sb = new StringBuilder(src.length());
		int i = 0;
		while (i < src.length()) {
			char c = src.charAt(i);
			if (c == '%') {
				// %uXXXX
				if (i + 5 < src.length() && src.charAt(i + 1) == 'u' && isHex(src, i + 2, 4)) {
					sb.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				}
				// %XX
				if (i + 2 < src.length() && isHex(src, i + 1, 2)) {
					sb.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
					i += 3;
					continue;
				}
			}
			// 잘못된 % 는 그대로 둔다
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	private static boolean isHex(String s, int start, int count) {
		for (int i = start; i < start + count; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

}
