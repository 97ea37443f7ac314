package com.alvitia.guideunse.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 웹 화면용 WebView 설정.
 */
public class CustomeWebView {

	WebView webView;

	public void setWebView(WebView webView) {

		this.webView = webView;

		WebSettings settings = webView.getSettings();

		// 페이지의 자바스크립트와 AndroidBridge 사용
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		// 페이지가 쓰는 저장소
		settings.setDomStorageEnabled(true);

		// 화면 폭에 맞춤
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

	}

	public WebView getWebView() {
		return webView;
	}

}
