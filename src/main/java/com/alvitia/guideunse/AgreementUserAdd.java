/*
 * Loads a server page in a WebView, with a progress bar handed to the custom clients, and exposes
 * an AndroidBridge to the page's JavaScript. The page URL takes its query from the launching
 * intent's "mode" extra.
 */
package com.alvitia.guideunse;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.guideunse.util.CustomeWebChromeClient;
import com.alvitia.guideunse.util.CustomeWebView;
import com.alvitia.guideunse.util.CustomeWebViewClient;

/**
 * 처음 실행 때의 사용자 등록 페이지 (extra "mode" : 99&faq_project_num=..&user_key=..).
 * 페이지가 AndroidBridge.cmdSetAppUserAdd 로 첫 사용자를 등록하면 RESULT_OK 로 닫힌다.
 */
public class AgreementUserAdd extends AppCompatActivity {

	WebView mWeb;
	AppConfig aconfig;
	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_circle_webview);
		aconfig = AppConfig.getInstance();
		progressBar = (ProgressBar) findViewById(R.id.pb1);

		WebView webView = (WebView) findViewById(R.id.wv_webview1);

		webView.setWebChromeClient(new CustomeWebChromeClient(this, this, progressBar));
		webView.setWebViewClient(new CustomeWebViewClient(this, this, progressBar));

		CustomeWebView customeWebView = new CustomeWebView();
		customeWebView.setWebView(webView);
		mWeb = customeWebView.getWebView();

		// The interface is added before loadUrl so that the first page already sees AndroidBridge.
		// The fourth argument is null because this screen has no background WebView.
		mWeb.addJavascriptInterface(new AndroidBridge(mWeb, this, this, null), "AndroidBridge");

		Intent intent = getIntent();
		mWeb.loadUrl("https://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(6) + "?mode=" + intent.getStringExtra("mode"));
	}
}
