/*
 * Shows a server page chosen by the "noid" extra in a WebView with progress handling and a
 * JavaScript bridge, and offers two buttons: one calls the page's cmdRejectPopUp function, the
 * other closes the activity.
 */
package com.alvitia.guideunse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.guideunse.util.CustomeWebChromeClient;
import com.alvitia.guideunse.util.CustomeWebView;
import com.alvitia.guideunse.util.CustomeWebViewClient;
import com.alvitia.guideunse.util.EscapeUnescape;
import com.alvitia.guideunse.util.StringEncrypter;

public class PopUp extends AppCompatActivity implements View.OnClickListener {

	WebView mWeb;
	String noid;
	Button button1, button2;
	AppConfig aconfig;

	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup);
		aconfig = AppConfig.getInstance();
		progressBar = (ProgressBar) findViewById(R.id.pb1);

		WebView webView = (WebView) findViewById(R.id.wv_webview1);

		webView.setWebChromeClient(new CustomeWebChromeClient(this, this, progressBar));
		webView.setWebViewClient(new CustomeWebViewClient(this, this, progressBar));

		CustomeWebView customeWebView = new CustomeWebView();
		customeWebView.setWebView(webView);
		mWeb = customeWebView.getWebView();

		// Exposes the bridge to page scripts under the global name AndroidBridge, with this
		// activity passed in as both context arguments.
		mWeb.addJavascriptInterface(new AndroidBridge(mWeb, this, this, null), "AndroidBridge");

		Intent intent = getIntent();
		noid = intent.getStringExtra("noid");
		String urlTmp = "https://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(6) + "?mode=74&noid=" + noid;
		// The device id is encrypted with AppConfig's key and IV, then escaped for the URL; if
		// that throws, the page loads without user_key.
		try {
			String getEscapeEncodetmpKey = new EscapeUnescape().escape(
					new StringEncrypter(aconfig.getConKey(), aconfig.getConIV()).encrypt(aconfig.getUserInfoDeviceId()));
			urlTmp = urlTmp + "&user_key=" + getEscapeEncodetmpKey;
		} catch (Exception e) {
			e.printStackTrace();
		}
		mWeb.loadUrl(urlTmp);
		
		button1 = (Button) findViewById(R.id.popup_today_close_button);
		button1.setOnClickListener(this);
		button2 = (Button) findViewById(R.id.popup_close_button);
		button2.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popup_today_close_button:
			// Only runs the page function; the activity itself is not finished here.
			mWeb.loadUrl("javascript:cmdRejectPopUp()");
			break;
		case R.id.popup_close_button:
			finish();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

}
