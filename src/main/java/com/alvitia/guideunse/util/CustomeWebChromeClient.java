/*
 * Copies a WebView's loading progress (0 to 100) straight onto the given progress bar after the
 * default handling. When the bar is null, only the default handling runs.
 */
package com.alvitia.guideunse.util;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 페이지 로딩 진행률을 진행바에 보여준다.
 */
public class CustomeWebChromeClient extends WebChromeClient {

	Context context;
	Activity activity;
	ProgressBar progressBar;

	public CustomeWebChromeClient(Context context, Activity activity, ProgressBar progressBar) {
		this.context = context;
		this.activity = activity;
		this.progressBar = progressBar;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (progressBar != null) {
			progressBar.setProgress(newProgress);
		}
	}

}
