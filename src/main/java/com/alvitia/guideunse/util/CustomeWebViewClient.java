/*
 * Keeps http and https pages inside the WebView and passes every other URL to another app through
 * startActivity. An intent: URL is parsed as a full intent URI; any other URL becomes an
 * ACTION_VIEW of that URL. The progress bar becomes visible when a page starts and GONE when it
 * finishes; a null bar is skipped.
 */
package com.alvitia.guideunse.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * 페이지 이동은 WebView 안에서, http 가 아닌 주소(market:, tel:, mailto:, intent: ...)는 다른 앱으로 넘긴다.
 * 페이지를 읽는 동안 진행바를 보여준다.
 */
public class CustomeWebViewClient extends WebViewClient {

	Context context;
	Activity activity;
	ProgressBar progressBar;

	public CustomeWebViewClient(Context context, Activity activity, ProgressBar progressBar) {
		this.context = context;
		this.activity = activity;
		this.progressBar = progressBar;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		if (url.startsWith("http://") || url.startsWith("https://")) {
			return false;
		}

		try {
			Intent intent;
			if (url.startsWith("intent:")) {
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			} else {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			}
			activity.startActivity(intent);
		} catch (Exception e) {
			// 받을 앱이 없으면 그냥 둔다
			e.printStackTrace();
		}

		// Returns true even when no app could take the intent and the exception was only logged,
		// so a non-http URL never loads in the WebView.
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

}
