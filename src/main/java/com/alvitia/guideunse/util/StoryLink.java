package com.alvitia.guideunse.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 카카오스토리 앱의 글쓰기 URL 스킴(storylink://posting)으로 글과 링크 정보를 넘긴다.
 */
public class StoryLink {

	private static final String STORY_LINK_URL = "storylink://posting";
	private static final String API_VERSION = "1.0";

	private Context context;

	private StoryLink(Context context) {
		this.context = context;
	}

	public static StoryLink getLink(Activity activity) {
		return new StoryLink(activity);
	}

	/**
	 * 카카오스토리 글쓰기를 받을 앱이 설치되어 있는지 확인
	 */
	public boolean isAvailableIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(STORY_LINK_URL));
		// MATCH_DEFAULT_ONLY limits the result to activities whose filters include
		// CATEGORY_DEFAULT, which is what startActivity on an implicit intent also requires.
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list != null && list.size() > 0;
	}

	/**
	 * 카카오스토리 글쓰기 화면 열기
	 */
	public void openKakaoLink(Activity activity, String post, String appId, String appVer, String appName, String encoding, Map<String, Object> urlInfo) {

		StringBuilder sb = new StringBuilder(STORY_LINK_URL);
		sb.append("?post=").append(encode(post, encoding));
		sb.append("&appid=").append(encode(appId, encoding));
		sb.append("&appver=").append(encode(appVer, encoding));
		sb.append("&apiver=").append(encode(API_VERSION, encoding));
		sb.append("&appname=").append(encode(appName, encoding));
		// A null urlInfo leaves the urlinfo parameter out entirely, while null text values become
		// empty parameters through encode.
		if (urlInfo != null) {
			sb.append("&urlinfo=").append(encode(toJson(urlInfo), encoding));
		}

		Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(sb.toString()));
		activity.startActivity(intent);
	}

	/**
	 * Null becomes an empty string. An unknown charset name logs the error and returns the value
	 * unencoded.
	 */
	private static String encode(String value, String encoding) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return value;
		}
	}

	// 링크 정보(title, desc, imageurl 배열, type)를 JSON 으로
	private static String toJson(Map<String, Object> urlInfo) {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, Object> entry : urlInfo.entrySet()) {
				Object value = entry.getValue();
				// A String array becomes a JSON array, so an imageurl array holding one URL is
				// sent as a one-element array. Any other value is put as it is.
				if (value instanceof String[]) {
					JSONArray arr = new JSONArray();
					for (String item : (String[]) value) {
						arr.put(item);
					}
					json.put(entry.getKey(), arr);
				} else {
					json.put(entry.getKey(), value);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

}
