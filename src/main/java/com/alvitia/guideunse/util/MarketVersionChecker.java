/*
 * Downloads the store detail page for a package within 5-second connect and read timeouts. It
 * returns the first version string that either pattern finds. It returns null when the connection
 * fails, the read fails or neither pattern matches.
 */
package com.alvitia.guideunse.util;

import com.alvitia.guideunse.AppConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 마켓(2: 구글 플레이) 상세 페이지에서 지금 올라가 있는 앱 버전을 읽는다.
 */
public class MarketVersionChecker {

	// 상세 페이지에 버전이 실리는 두 모양: itemprop="softwareVersion"> 1.5.6 <, 페이지 데이터의 [[["1.5.6"]]
	private static final Pattern[] VERSION = {
		Pattern.compile("itemprop=\"softwareVersion\"[^>]*>\\s*(\\d+(?:\\.\\d+)+)\\s*<"),
		Pattern.compile("\\[\\[\\[\"(\\d+(?:\\.\\d+)+)\"\\]\\]")
	};

	/** 마켓의 현재 버전, 읽지 못하면 null */
	public String getMarketVersionFast(String packageName) {
		String base = AppConfig.getInstance().getMarketUrl(1);
		// Keeps the configured store URL up to and including "id=" and appends the package name. A
		// URL without "id=" makes indexOf return -1, so only the first two characters would be
		// kept.
		String marketUrl = base.substring(0, base.indexOf("id=") + 3) + packageName;

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(marketUrl).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);

			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder page = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				page.append(line).append('\n');
			}
			br.close();

			// Patterns are tried in array order, so the softwareVersion attribute wins over the
			// page-data form when both are present.
			for (Pattern p : VERSION) {
				Matcher m = p.matcher(page);
				if (m.find()) {
					return m.group(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) conn.disconnect();
		}
		return null;
	}
}
